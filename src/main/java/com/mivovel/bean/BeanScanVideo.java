package com.mivovel.bean;

/**
 * Scanned video entry that adds the duration (milliseconds) to BeanScan.
 */
@SuppressWarnings("serial")
public class BeanScanVideo extends BeanScan {

	private long duration;

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}
}
