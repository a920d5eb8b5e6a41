/*
 * Picks a slide animation resource for a gravity. Bottom gravity gets the slide-in or slide-out
 * animation, and any other gravity gets -1.
 */
package com.mivovel.view.pickerview.utils;

import android.view.Gravity;

import com.mivovel.R;

public class PickerViewAnimateUtil {
	
	private static final int INVALID = -1;
	
	public static int getAnimationResource(int gravity, boolean isInAnimation) {
		switch (gravity){
			case Gravity.BOTTOM:
				return isInAnimation ? R.anim.slide_in_bottom : R.anim.slide_out_bottom;
		}
		return INVALID;
	}
	
	
}
