/*
 * IOException carrying an HTTP status code and, when set afterwards, the response body.
 */
package com.mivovel.xutils.ex;

import java.io.IOException;

/** 服务器返回错误状态码（非 2xx）时的异常 */
public class HttpException extends IOException {

    private final int code;
    /**
     * Not final, unlike code: it is filled in after construction through setResult.
     */
    private String result;

    public HttpException(int code, String detailMessage) {
        super(detailMessage);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /** 服务器返回的错误内容 */
    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    @Override
    public String toString() {
        // Example: code 404 with message Not Found and no result gives errorCode: 404, msg: Not
        // Found, result: null.
        return "errorCode: " + code + ", msg: " + getMessage() + ", result: " + result;
    }
}
