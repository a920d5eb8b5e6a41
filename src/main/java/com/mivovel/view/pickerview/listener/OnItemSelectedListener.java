/*
 * Callback carrying a selected row index; WheelOptions installs instances of it on its wheels.
 */
package com.mivovel.view.pickerview.listener;

public interface OnItemSelectedListener {
	
	public void onItemSelected(int index);
	
}
