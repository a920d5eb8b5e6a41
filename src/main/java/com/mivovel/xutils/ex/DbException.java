/*
 * Checked exception that DbManagerImpl raises with a message or wrapping a cause.
 */
package com.mivovel.xutils.ex;

/** 数据库操作异常 */
public class DbException extends Exception {

    public DbException(String detailMessage) {
        super(detailMessage);
    }

    public DbException(Throwable cause) {
        super(cause);
    }
}
