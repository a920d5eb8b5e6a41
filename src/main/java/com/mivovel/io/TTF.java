/*
 * Lazily created singleton that loads a typeface from the app's assets once and hands out the
 * shared instance.
 */
package com.mivovel.io;

import android.graphics.Typeface;

import com.mivovel.bean.BaseData;

/**
 * TTF Shared
 */
public class TTF {

    private Typeface miuiLt;
    private Typeface iosPf;

    private static volatile TTF ttf;

    private TTF() {
        try {
            // If the asset cannot be loaded, the exception is swallowed and miuiLt stays null, so
            // getDefaultFont can return null.
            miuiLt = Typeface.createFromAsset(BaseData.get().getContext().getAssets(), "fonts/miui_lt.ttf");
        } catch (Exception e) {
        }
    }

    public Typeface getDefaultFont() {
        return getMiuiLt();
    }

    public Typeface getIosPf() {
        return iosPf;
    }

    public Typeface getMiuiLt() {
        return miuiLt;
    }

    /**
     * Double-checked locking on the class object, with the volatile field, builds the instance
     * only once.
     */
    public static TTF get() {
        if (ttf == null) {
            synchronized (TTF.class) {
                if (ttf == null) {
                    ttf = new TTF();
                }
            }
        }
        return ttf;
    }
}
