/*
 * A lazily created singleton that validates arguments by throwing NullPointerException for null
 * values and EmptyTextException for whitespace-only strings. Each message is the caller-supplied
 * name followed by a localized resource string. The Resources object is taken from the BaseData
 * context once, when the first getInstance call builds the instance.
 */
package com.mivovel.io;

import android.content.res.Resources;

import com.mivovel.R;
import com.mivovel.bean.BaseData;
import com.mivovel.exception.EmptyTextException;

/**
 * 参数校验类
 * 
 */
public class Check {

    private Resources mResources;
    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    private static volatile Check mCheckObject = null;

    private Check() {
        mResources = BaseData.get().getContext().getResources();
    }

    public static Check getInstance() {
        if (mCheckObject == null) {
            synchronized (Check.class) {
                if (mCheckObject == null) {
                    mCheckObject = new Check();
                }
            }
        }
        return mCheckObject;
    }

    public void checkString(String name, String content) {
        if (content == null) {
            throw new NullPointerException(name + mResources.getString(R.string.check_exp_null));
        }
        // The check runs after trim, so "  " fails here while " a " passes.
        if (content.trim().equals("")) {
            throw new EmptyTextException(name + mResources.getString(R.string.text_check_exp_empty));
        }
    }

    public void checkObject(String name, Object object) {
        if (object == null) {
            throw new NullPointerException(name + mResources.getString(R.string.check_exp_null));
        }
    }
}
