// Stand-in for Rong IM's io.rong.imkit.RongContext (Rong IM kit): the kit's context, holding the
// user info cache that RongIM.refreshUserInfoCache fills.
package io.rong.imkit;

import android.content.Context;
import android.content.ContextWrapper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import io.rong.imlib.model.UserInfo;

public class RongContext extends ContextWrapper {
    private static RongContext instance;

    private final Map<String, UserInfo> userInfoCache = new ConcurrentHashMap<>();

    private RongContext(Context base) {
        super(base);
    }

    /** Made by RongIM.init around the application context; before that, without a base context. */
    public static synchronized RongContext getInstance() {
        if (instance == null) instance = new RongContext(null);
        return instance;
    }

    static synchronized void init(Context context) {
        RongContext old = getInstance();
        instance = new RongContext(context.getApplicationContext());
        instance.userInfoCache.putAll(old.userInfoCache);
    }

    /** The cached info of a user, or null when none is cached. */
    public UserInfo getUserInfoFromCache(String userId) {
        return userId == null ? null : userInfoCache.get(userId);
    }

    void putUserInfo(UserInfo userInfo) {
        userInfoCache.put(userInfo.getUserId(), userInfo);
    }
}
