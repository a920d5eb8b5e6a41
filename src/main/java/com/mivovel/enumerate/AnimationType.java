/*
 * Two constants that choose a screen transition style by name only; they carry no data.
 */
package com.mivovel.enumerate;

/**
 * Activity跳转动画
 *
 */
public enum AnimationType {
	ANIMATION_ACTIVITY_HORIZONTAL_SIDE,
	ANIMATION_ACTIVITY_SCALE_FADE_IN
}
