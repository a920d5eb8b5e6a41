/*
 * Brings a payment outcome from two sources into one code, message and result type. copyWXPay
 * takes errCode and errStr from a WeChat BaseResp, while copyAliPay parses a semicolon-separated
 * result string for its resultStatus and memo values. getResultType maps the code to a
 * WxPayManager.PayResultCode on its first call and caches it, unless a type was already given to
 * the constructor.
 */
package com.lordalix.help.bean;

import com.mivovel.bean.BaseBean;
import com.lordalix.help.pay.WxPayManager;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class PayResult extends BaseBean {
    /**
     * 支付结果码,默认为-1
     */
    private int code = -1;
    /**
     * 支付结果描述及原始结果,默认为null
     */
    private String msg, result;
    /**
     * 支付结果类型
     */
    private WxPayManager.PayResultCode resultType;

    public PayResult() {
    }

    public PayResult(WxPayManager.PayResultCode resultType) {
        this.resultType = resultType;
    }

    public void copyWXPay(BaseResp resp) {
        this.code = resp.errCode;
        this.msg = resp.errStr;
    }

    public void copyAliPay(String result) throws Exception {
        this.result = result;
        String[] results = result.split(";");
        for (String item : results) {
            // Stops once both are filled; a parsed code of 0 or less does not count, so scanning
            // goes on to later items.
            if (code > 0 && msg != null) break;
            if (item.startsWith("resultStatus")) {
                // For the item resultStatus={9000} this yields "9000" and code 9000; a non-numeric
                // value makes parseInt throw NumberFormatException, which leaves the method.
                String val = gatValue(item, "resultStatus");
                this.code = Integer.parseInt(val);
            }
            if (item.startsWith("memo")) {
                this.msg = gatValue(item, "memo");
            }
        }
    }

    private String gatValue(String content, String key) {
        String prefix = key + "={";
        // Takes the text between the first "key={" and the last "}", so memo={ok} gives "ok".
        return content.substring(content.indexOf(prefix) + prefix.length(), content.lastIndexOf("}"));
    }

    public String getResult() {
        return result;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public WxPayManager.PayResultCode getResultType() {
        // Caches the result, so setCode or a copy method called after the first call no longer
        // changes the returned type.
        if (resultType == null) {
            switch (code) {
                case 9000:
                    resultType = WxPayManager.PayResultCode.TYPE_SUCCESS;
                    break;
                case 8000:
                case 4000:
                case 5000:
                case 6002:
                case 6004:
                    resultType = WxPayManager.PayResultCode.TYPE_PAY_ERROR;
                    break;
                case 6001:
                    resultType = WxPayManager.PayResultCode.TYPE_CANCEL;
                    break;
                case 0:
                    resultType = WxPayManager.PayResultCode.TYPE_SUCCESS;
                    break;
                case -2:
                    resultType = WxPayManager.PayResultCode.TYPE_CANCEL;
                    break;
                // Any unlisted code lands here, including the initial -1 when nothing was copied.
                default:
                    resultType = WxPayManager.PayResultCode.TYPE_PAY_ERROR;
                    break;
            }
        }
        return resultType;
    }
}
