/*
 * Mirrors the nested reply shape as Row, Result and Location, with getters only except on
 * Location. Gson leaves a field null when its key is missing, so each step of
 * getRow().getResult().getLocation() can be null, and absent coordinates read as 0.
 */
package com.mivovel.bean;

/**
 * 根据经纬度查询地址的返回结果（Gson 解析）：
 * {"row":{"result":{"location":{"lng":..,"lat":..},"formatted_address":".."}}}
 */
public class BeanBaiduAddress {
	private Row row;

	public Row getRow() {
		return row;
	}

	public static class Row {
		private Result result;

		public Result getResult() {
			return result;
		}

		public static class Result {
			private Location location;
			private String formatted_address;

			public Location getLocation() {
				return location;
			}

			public String getFormatted_address() {
				return formatted_address;
			}

			/** 经纬度 */
			public static class Location {
				private double lng;
				private double lat;

				public double getLng() {
					return lng;
				}

				public void setLng(double lng) {
					this.lng = lng;
				}

				public double getLat() {
					return lat;
				}

				public void setLat(double lat) {
					this.lat = lat;
				}
			}
		}
	}
}
