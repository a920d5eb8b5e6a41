/*
 * Singleton that answers the current user's id by reading it from UserSession.
 */
package com.lordalix.help.account;

import com.lordalix.help.user.UserSession;

/**
 * 当前账号
 */
public class UserManager {
    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static UserManager instance = new UserManager();

    public static UserManager getInstance() {
        return instance;
    }

    /**
     * 当前登录用户的ID, 未登录时为 null
     */
    public String getUserId() {
        return UserSession.getInstance().getUserId();
    }
}
