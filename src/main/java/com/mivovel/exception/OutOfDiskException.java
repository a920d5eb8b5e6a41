/*
 * Unchecked exception for too little free disk space; the printStackTrace override only delegates
 * to the superclass.
 */
package com.mivovel.exception;

/**
 * 设备磁盘空间不足10MB
 * 
 *
 */
public class OutOfDiskException extends RuntimeException {
	public OutOfDiskException() {
		super("设备磁盘控件不足10MB");
	}

	public OutOfDiskException(String strMessage) {
		super(strMessage);
	}

	@Override
	public void printStackTrace() {
		super.printStackTrace();
	}
}
