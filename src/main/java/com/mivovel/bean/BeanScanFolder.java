/*
 * Describes one scanned media folder: its resource type, id, path, first item's path, total size,
 * processing flags, and its BeanScan items. getName and getDate derive values from the file system
 * on each call instead of storing them. copy and set duplicate each item through BeanScan.copy, so
 * the new folder does not share item objects with the source. Equality and hash code depend only
 * on the folder path, so two instances with the same path match in lists and sets even when their
 * ids or contents differ.
 */
package com.mivovel.bean;

import java.io.File;
import java.util.ArrayList;

@SuppressWarnings("serial")
public class BeanScanFolder extends BaseBean{
	public enum ResType {IMAGE, VIDEO, AUDIO, IMAGE_AND_VIDEO};

	private ResType resType = ResType.IMAGE; // 资源类型
	private int id; // 文件夹ID
	private String topPath; // 文件夹第一个路径
	private String folder; // 文件夹路径
	private long size; // 文件夹大小
	
	private ArrayList<BeanScan> datas = new ArrayList<BeanScan>();
	
	/**
	 * isCustom and isCompress are package-private, so other classes in this package can set them
	 * directly without the setters.
	 */
	boolean isCustom; // 支不支持自定义操作
	boolean isCompress; // 图片是否压缩
	private boolean isOriginalImage; // 图片是否原图
	
	public boolean isOriginalImage() {
		return isOriginalImage;
	}

	public void setOriginalImage(boolean isOriginalImage) {
		this.isOriginalImage = isOriginalImage;
	}
	
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
	
	public boolean isCustom() {
		return isCustom;
	}
	
	public void setCustom(boolean isCustom) {
		this.isCustom = isCustom;
	}

	public String getName() {
		if (folder==null) {
			return null;
		}
		// Takes the last path segment, so a folder of "/a/b/Camera" gives "Camera".
		return new File(folder).getName();
	}
	
	public long getDate() {
		if (topPath==null) {
			return 0;
		}
		// File.lastModified returns 0 when the file is missing, the same value as when topPath is
		// null.
		return new File(topPath).lastModified();
	}

	public long getSize() {
		return size;
	}

	public boolean isCompress() {
		return isCompress;
	}

	public void setCompress(boolean isCompress) {
		this.isCompress = isCompress;
	}

	public void setSize(long size) {
		this.size = size;
	}
	
	public ResType getResType() {
		return resType;
	}
	
	public void setResType(ResType resType) {
		this.resType = resType;
	}

	public String getTopPath() {
		return topPath;
	}

	public void setTopPath(String topPath) {
		this.topPath = topPath;
	}
	
	public String getFolder() {
		return folder;
	}

	public void setFolder(String folder) {
		this.folder = folder;
	}
	
	public int getCount() {
		return datas.size();
	}
	
	public ArrayList<BeanScan> getDatas() {
		return datas;
	}

	public void setDatas(ArrayList<BeanScan> datas) {
		this.datas = datas;
	}
	
	/**
	 * Clears the type and the items but keeps the id, folder and topPath.
	 */
	public void clearAll(){
		setResType(null);
		clearData();
	}
	
	public void clearData(){
		setOriginalImage(false);
		datas.clear();
		setSize(0);
	}
	
	/**
	 * Appends copies of the other folder's items to the existing list without clearing it first.
	 * Call clearData beforehand to avoid duplicates.
	 */
	public void set(BeanScanFolder other){
		setResType(other.getResType());
		setSize(other.getSize());
		setId(other.getId());
		setCustom(other.isCustom());
		setFolder(other.getFolder());
		setCompress(other.isCompress());
		setOriginalImage(other.isOriginalImage());
		setTopPath(other.getTopPath());
		for (int i = 0; i < other.getDatas().size(); i++) {
			getDatas().add(other.getDatas().get(i).copy());
		}
	}
	
	public BeanScanFolder copy(){
		BeanScanFolder other=new BeanScanFolder();
		other.setResType(getResType());
		other.setSize(getSize());
		other.setId(getId());
		other.setCustom(isCustom());
		other.setFolder(getFolder());
		other.setCompress(isCompress());
		other.setOriginalImage(isOriginalImage());
		other.setTopPath(getTopPath());
		for (int i = 0; i < getDatas().size(); i++) {
			other.getDatas().add(getDatas().get(i).copy());
		}
		return other;
	}
	
	@Override
	public boolean equals(Object o) {
		if (o!=null&&o instanceof BeanScanFolder) {
			BeanScanFolder bean=(BeanScanFolder) o;
			String thisFolder=this.getFolder();
			String otherFolder=bean.getFolder();
			// Compares only the folder paths. Two null paths count as equal.
			return thisFolder==null ? otherFolder==null : thisFolder.equals(otherFolder);
		}
		// For any object that is not a BeanScanFolder, this falls back to Object identity, which
		// is false.
		return super.equals(o);
	}

	@Override
	public int hashCode() {
		// Hashes the same field that equals compares, so equal folders share a hash.
		return folder==null ? 0 : folder.hashCode();
	}

	@Override
	public String toString() {
		return "BeanScanFolder{" +
				"resType=" + resType +
				", topPath='" + topPath + '\'' +
				", folder='" + folder + '\'' +
				", size=" + size +
				", count=" + datas.size() +
				'}';
	}
}
