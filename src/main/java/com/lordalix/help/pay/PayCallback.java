/*
 * Receives payment outcomes: WxPayManager uses onWxPayResult and AliPayManager uses onFailure.
 */
package com.lordalix.help.pay;

import com.lordalix.help.bean.PayResult;

public interface PayCallback {

    void onWxPayResult(PayResult result);

    void onFailure(PayResult result);
}
