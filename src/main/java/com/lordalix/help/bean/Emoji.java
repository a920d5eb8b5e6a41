/*
 * Immutable pair of an emoji's name and its drawable resource id.
 */
package com.lordalix.help.bean;

import android.support.annotation.DrawableRes;

/**
 * 一个表情: 名字和图标
 */
public class Emoji {
    private String name;
    /**
     * The annotation lets lint check that a drawable resource id is passed.
     */
    @DrawableRes
    private int drawable;

    public Emoji(String name, @DrawableRes int drawable) {
        this.name = name;
        this.drawable = drawable;
    }

    public String getName() {
        return name;
    }

    public int getDrawable() {
        return drawable;
    }
}
