/*
 * Wraps two HTTP lookups behind one shared instance: converting a coordinate pair between the
 * systems numbered in LocationType, and turning a coordinate pair into a BeanBaiduAddress. Every
 * public overload funnels into either the four-number convertCoordForBaidu or the two-number
 * getAddressFromLocationForBaidu. The from/to address variants chain the two, so the converted x
 * and y become the lngx and lngy of the address request. Results reach the caller only through its
 * listener.
 */
package com.mivovel.net;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.mivovel.bean.BaseURL;
import com.mivovel.bean.BeanBaiduAddress;
import com.mivovel.io.StringUtils;
import com.mivovel.xutils.common.Callback;
import com.mivovel.xutils.http.RequestParams;
import com.mivovel.xutils.x;

import org.json.JSONObject;

/** 获取数据的项目具体实现类 */
public class GetData {
	/**
	 * Created eagerly when the class loads; the private constructor leaves get() as the only way
	 * to reach it, and it holds no state of its own.
	 */
	private static GetData mGetData = new GetData();
	private GetData(){}
	
	public static GetData get(){
		return mGetData;
	}
	
	/** 定位的类型 */
	public static class LocationType{
		/**
		 * These values are sent as the from and to request parameters; the address helpers default
		 * to GPS (0) as source and BAIDU (4) as target.
		 */
		public static final int GPS = 0;
		public static final int GOOGLE = 2;
		public static final int BAIDU = 4;
	}
	
	/** 定位转换出来后的监听 */
	public interface OnLocationConvertListener{
		void onLoactionConvertFinish(double x,double y);
		void onFailure();
	}
	
	/** 将GPS的经纬度转换到指定点的经纬度 */
	public void convertCoordForBaidu(
			int fromType,int toType,double[] location,OnLocationConvertListener listener){
		// location[0] is taken as x and location[1] as y, so the array needs at least two entries.
		convertCoordForBaidu(fromType, toType, location[0], location[1], listener);
	}
	
	/** 将GPS的经纬度转换到指定点的经纬度 */
	public void convertCoordForBaidu(
			int fromType,int toType,double coordX,double coordY,final OnLocationConvertListener listener){
		RequestParams params = new RequestParams(BaseURL.get().GET_LOCATION_FROM_BAIDU);
		params.addBodyParameter("from", String.valueOf(fromType));
		params.addBodyParameter("to", String.valueOf(toType));
		params.addBodyParameter("x", String.valueOf(coordX));
		params.addBodyParameter("y", String.valueOf(coordY));
		params.setCacheMaxAge(1000 * 60 * 60 * 24);// 缓存保存1天
		x.http().get(params, new Callback.CacheCallback<String>() {
			@Override
			public void onSuccess(String result) {
				if(result != null){
					try {
						// An exception thrown by the listener's own onLoactionConvertFinish is
						// caught here as well, so onFailure can follow a finished call; a null
						// body calls neither method.
						convertFinish(result, listener);
					} catch (Exception e) {
						if(listener != null){
							listener.onFailure();
						}
						e.printStackTrace();
					}
				}
			}
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				if(listener != null){
					listener.onFailure();
				}
			}
			@Override
			public void onCancelled(Callback.CancelledException cex) {
				if(listener != null){
					listener.onFailure();
				}
			}
			@Override
			public void onFinished() {}
			@Override
			public boolean onCache(String result) {
				// Returning true accepts the cached answer, which has already been delivered to
				// the listener; false, for a null or unparsable cache, lets the network request go
				// ahead.
				if(result != null){
					try {
						convertFinish(result, listener);
					} catch (Exception e) {
						e.printStackTrace();
						// 缓存无法解析时不使用缓存，改为发起网络请求
						return false;
					}
					return true;
				}
				return false;
			}
		});
	}
	
	/** 将返回的Bast64解码换成double的经纬度并返回 */
	private double[] convertFinish(String result,OnLocationConvertListener listener
			)throws Exception{
		// x and y arrive as Base64 text; a missing key or decoded text that is not a number throws
		// out of here, which onSuccess turns into onFailure and onCache into a network retry, e.g.
		// x decoding to "116.4" gives 116.4.
		JSONObject obj = new JSONObject(result);
		String x = StringUtils.decodeBase64(obj.getString("x").trim());
		double lng_x = Double.parseDouble(x);// 经度
		String y = StringUtils.decodeBase64(obj.getString("y").trim());
		double lng_y = Double.parseDouble(y);// 纬度
		if(listener != null){
			listener.onLoactionConvertFinish(lng_x, lng_y);
		}
		return new double[]{lng_x,lng_y};
	}
	
	/** 将百度的经纬度转换成地址 */
	public interface OnLocationGetAddressListener{
		void onLoactionGetFinish(BeanBaiduAddress result);
		void onFailure();
	}
	
	/** 将百度的经纬度转换成地址 */
	public void getAddressFromLocationForBaiduDefault(
			double[] location,
			OnLocationGetAddressListener listener){
		getAddressFromLocationForBaidu(LocationType.GPS, 
				LocationType.BAIDU, location, listener);
	}
	
	/** 将百度的经纬度转换成地址 */
	public void getAddressFromLocationForBaiduDefault(
			double x,double y,
			OnLocationGetAddressListener listener){
		getAddressFromLocationForBaidu(LocationType.GPS, 
				LocationType.BAIDU, x, y, listener);
	}
	
	/** 将百度的经纬度转换成地址 */
	public void getAddressFromLocationForBaidu(
			int fromType,int toType,
			double[] location,
			OnLocationGetAddressListener listener){
		getAddressFromLocationForBaidu(fromType, toType,
				location[0], location[1], listener);
	}
	
	/** 将百度的经纬度转换成地址 */
	public void getAddressFromLocationForBaidu(
			int fromType,int toType,
			final double x,final double y,
			final OnLocationGetAddressListener listener){
		// The address lookup starts only after the conversion reports success, and a conversion
		// failure goes straight to the address listener's onFailure.
		convertCoordForBaidu(fromType, toType, 
				x, y, new OnLocationConvertListener() {
			@Override
			public void onLoactionConvertFinish(double x, double y) {
				// Here x and y are the converted values, shadowing the method's own parameters.
				getAddressFromLocationForBaidu(x, y, listener);
			}
			@Override
			public void onFailure() {
				if(listener != null){
					listener.onFailure();
				}
			}
		});
	}
	
	/** 将百度的经纬度转换成地址 */
	public void getAddressFromLocationForBaidu(
			double[] location,
			OnLocationGetAddressListener listener){
		getAddressFromLocationForBaidu(location[0], location[1], listener);
	}
	
	public void getAddressFromLocationForBaidu(
			double lngX,double lngY,
			final OnLocationGetAddressListener listener){
		RequestParams params = new RequestParams(
				BaseURL.get().GET_FROM_LOCATION_TO_ADDRESS_FOR_BAIDU);
		// No conversion happens on this path, so callers holding raw GPS values use the from/to
		// overloads, which convert first.
		params.addBodyParameter("lngx", String.valueOf(lngX));
		params.addBodyParameter("lngy",String.valueOf(lngY));
		params.setCacheMaxAge(1000 * 60 * 60 * 24);// 缓存保存1天
		x.http().get(params, new Callback.CacheCallback<String>() {
			@Override
			public void onSuccess(String result) {
				if(result != null){
					try {
						// Only exceptions of type JsonSyntaxException are caught; any other exception thrown here
						// leaves the callback.
						BeanBaiduAddress bean = new Gson().fromJson(result, BeanBaiduAddress.class);
						if(listener != null){
							listener.onLoactionGetFinish(bean);
						}
					} catch (JsonSyntaxException e) {
						if(listener != null){
							listener.onFailure();
						}
						e.printStackTrace();
					}
				}
			}
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				if(listener != null){
					listener.onFailure();
				}
			}
			@Override
			public void onCancelled(Callback.CancelledException cex) {
				if(listener != null){
					listener.onFailure();
				}
			}
			@Override
			public void onFinished() {}
			@Override
			public boolean onCache(String result) {
				// Same cache rule as the conversion request: a cached body that parses is
				// delivered and accepted, otherwise the network request runs.
				if(result != null){
					try {
						BeanBaiduAddress bean = new Gson().fromJson(result, BeanBaiduAddress.class);
						if(listener != null){
							listener.onLoactionGetFinish(bean);
						}
					} catch (JsonSyntaxException e) {
						e.printStackTrace();
						// 缓存无法解析时不使用缓存，改为发起网络请求
						return false;
					}
					return true;
				}
				return false;
			}
		});
	}
}
