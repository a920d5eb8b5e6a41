package com.mivovel.bean;

/**
 * Scanned audio entry that adds the duration (milliseconds) to BeanScan.
 */
@SuppressWarnings("serial")
public class BeanScanAudio extends BeanScan {

	private long duration;

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}
}
