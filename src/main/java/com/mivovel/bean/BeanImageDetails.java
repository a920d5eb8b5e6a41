/*
 * Carries display text for each row of an image's details. Every field is a String, so size,
 * resolution and coordinates arrive already formatted, and nothing here parses or checks them.
 */
package com.mivovel.bean;

/**
 * 图片详情（ImageDetailsDialog 显示的各项，null 表示不显示该行）
 */
@SuppressWarnings("serial")
public class BeanImageDetails extends BaseBean {

	private String name; // 文件名
	private String date; // 拍摄日期（HTML）
	private String pixel; // 分辨率，如 1080x1920
	private String source; // 来源
	private String path; // 路径
	/**
	 * Text, not a byte count, so it cannot be compared or summed without parsing.
	 */
	private String size; // 大小
	private String camera; // 相机
	private String location; // 经度,纬度

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getPixel() {
		return pixel;
	}

	public void setPixel(String pixel) {
		this.pixel = pixel;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getCamera() {
		return camera;
	}

	public void setCamera(String camera) {
		this.camera = camera;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}
}
