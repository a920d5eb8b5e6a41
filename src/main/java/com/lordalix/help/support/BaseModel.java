/*
 * Holds the status and message fields shared by every server reply; reply classes such as UserInfo
 * extend it and add their own payload field.
 */
package com.lordalix.help.support;

import java.io.Serializable;

/**
 * 服务器返回结果的公共部分: status (1 成功, 0 失败) 和 msg.
 */
public class BaseModel implements Serializable {
    private int status;
    private String msg;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
