/*
 * Extends BeanScan with a single flag that marks an item as a GIF.
 */
package com.mivovel.bean;

public class BeanScanImage extends BeanScan {
	
	private boolean isGif;

	public boolean isGif() {
		return isGif;
	}

	public void setGif(boolean isGif) {
		this.isGif = isGif;
	}
}
