/*
 * Forms a tree of picker choices: each node has a name, a code and a child list for the next
 * level, and toString returns its name.
 */
package com.mivovel.bean;

import java.util.ArrayList;

/**
 * 选择器的一项（如省、市、县），带下一级选项
 */
@SuppressWarnings("serial")
public class BeanOptions extends BaseBean {

	private String name;
	private String code;
	private boolean isEmpty; // 占位项
	/**
	 * Initialised here, so getOptions never returns null and children can be added directly.
	 */
	private ArrayList<BeanOptions> options = new ArrayList<BeanOptions>();

	public BeanOptions() {
	}

	public BeanOptions(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public boolean isEmpty() {
		return isEmpty;
	}

	/**
	 * Returns this for chaining, as in new BeanOptions(name).setEmpty(true).
	 */
	public BeanOptions setEmpty(boolean isEmpty) {
		this.isEmpty = isEmpty;
		return this;
	}

	public ArrayList<BeanOptions> getOptions() {
		return options;
	}

	/**
	 * The wheel shows and the pickers join this text.
	 */
	@Override
	public String toString() {
		return name;
	}
}
