/*
 * Single-method callback that hands its receiver one object of any type.
 */
package com.mivovel.view.pickerview.listener;

public interface OnDismissListener {
	
	public void onDismiss(Object o);
	
}
