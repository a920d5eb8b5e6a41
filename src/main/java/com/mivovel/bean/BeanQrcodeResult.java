/*
 * Copies the text, barcode format name and timestamp out of a ZXing Result into plain fields.
 */
package com.mivovel.bean;

import com.google.zxing.Result;

/**
 * 二维码识别结果：ZXing 的 Result 不能放进 Intent，这里保存其文字、码制和时间
 */
@SuppressWarnings("serial")
public class BeanQrcodeResult extends BaseBean {

	private String text;
	private String format;
	private long timestamp;

	public BeanQrcodeResult(Result result) {
		this.text = result.getText();
		// A missing format stays null instead of calling name() on null.
		this.format = result.getBarcodeFormat() == null ? null : result.getBarcodeFormat().name();
		this.timestamp = result.getTimestamp();
	}

	public String getText() {
		return text;
	}

	public String getFormat() {
		return format;
	}

	public long getTimestamp() {
		return timestamp;
	}

	@Override
	public String toString() {
		return text;
	}
}
