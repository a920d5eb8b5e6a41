package com.mivovel.bean;

/**
 * 扫描到的媒体文件（图片、视频、音频）
 * Two entries are equal when path, name, size and date are equal, so an entry built again from
 * the same file finds the one already in a list.
 */
@SuppressWarnings("serial")
public class BeanScan extends BaseBean {

	private int id; // MediaStore _ID
	private String name; // 文件名
	private String path; // 文件路径
	private long size; // 文件大小
	private long date; // 修改时间
	private int width;
	private int height;
	private BeanScanFolder.ResType resType; // 资源类型

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public BeanScanFolder.ResType getResType() {
		return resType;
	}

	public void setResType(BeanScanFolder.ResType resType) {
		this.resType = resType;
	}

	/**
	 * Copies the common fields into a new BeanScan (subclass fields are not kept).
	 */
	public BeanScan copy() {
		BeanScan other = new BeanScan();
		other.setId(id);
		other.setName(name);
		other.setPath(path);
		other.setSize(size);
		other.setDate(date);
		other.setWidth(width);
		other.setHeight(height);
		other.setResType(resType);
		return other;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof BeanScan)) {
			return false;
		}
		BeanScan bean = (BeanScan) o;
		return size == bean.size && date == bean.date
				&& (path == null ? bean.path == null : path.equals(bean.path))
				&& (name == null ? bean.name == null : name.equals(bean.name));
	}

	@Override
	public int hashCode() {
		return path == null ? 0 : path.hashCode();
	}
}
