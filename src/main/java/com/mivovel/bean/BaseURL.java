/*
 * Eagerly created singleton that holds two public, mutable endpoint strings: one for coordinate
 * conversion and one for looking up an address from coordinates.
 */
package com.mivovel.bean;

public class BaseURL {

	private static BaseURL mBaseURL = new BaseURL();
	
	private BaseURL() {}
	
	public static BaseURL get(){
		return mBaseURL;
	}
	
    //百度坐标转换
	public String GET_LOCATION_FROM_BAIDU = "http://api.map.baidu.com/ag/coord/convert";
	
	//根据百度坐标获取地址
	public String GET_FROM_LOCATION_TO_ADDRESS_FOR_BAIDU = "http://lbs.juhe.cn/api/getaddressbylngb";
}
