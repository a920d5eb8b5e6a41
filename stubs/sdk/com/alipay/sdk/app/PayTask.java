// Stand-in for Alipay's com.alipay.sdk.app.PayTask (Alipay SDK): pays a signed order. There is no
// Alipay here and no key, so no payment can be made: every order ends as if the user backed out,
// with Alipay's result string for that, "resultStatus={6001};memo={...};result={}".
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    /** Alipay's status for "the user cancelled". */
    private static final String USER_CANCELLED = "6001";

    public PayTask(Activity activity) {
    }

    /** Blocks until the payment ends (at once here); call it off the main thread. */
    public String pay(String orderInfo, boolean showLoading) {
        return "resultStatus={" + USER_CANCELLED + "};memo={用户取消};result={}";
    }
}
