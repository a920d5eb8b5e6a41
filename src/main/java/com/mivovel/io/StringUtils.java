/*
 * Static helpers for strings. They cover regex checks, path and URI parsing, time formatting,
 * Base64, coordinate conversion, localized weekday names and URL extraction from HTML. getName and
 * getSuffix share one pipeline: trim slashes and dots from both ends, drop any query after "?",
 * keep the text after the last "/", then split at the last ".". The is* validators all go through
 * matcher, which uses find rather than a full match. Weekday names come from string resources
 * through the shared BaseData context.
 */
package com.mivovel.io;

import android.content.Context;
import android.net.Uri;
import android.util.Base64;

import com.mivovel.R;
import com.mivovel.bean.BaseData;
import com.mivovel.bean.MimeType;
import com.mivovel.utils.Log;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

@SuppressWarnings("unused")
public class StringUtils {

	/**
	 * Matches one or more characters in the CJK unified ideograph range.
	 */
	public static final String PATTERN_CONTAIN_CHINESE_CHAR   = "[\\u4e00-\\u9fa5]+";

	/**
	 * Accepts 18 digits, 17 digits followed by X or x, or 15 digits.
	 */
	public static final String PATTERN_ID_CARD               = "(^\\d{18}$)|(^\\d{17}[Xx]$)|(^\\d{15}$)";

	// 发短信电话号码
	public static final String PATTERN_PHONE_NUMBER          = "^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$";

	public static final String PATTERN_EMAIL                 = "^([a-z0-9A-Z]+[-|\\\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";

	public static final String PATTERN_CAR_ID                = "^[\\u4e00-\\u9fa5|WJ]{1}[A-Z0-9]{6}$";

	/**
	 * Single-character patterns; with find they test whether the string contains at least one
	 * letter or one digit.
	 */
	public static final String PATTERN_CONTAIN_LETTER        = "[a-zA-Z]";

	public static final String PATTERN_CONTAIN_NUMBER        = "[0-9]";

	/**
	 * Has no anchors, so through matcher any string containing such a URL passes.
	 */
	public static final String PATTERN_URL                   = "(http|https)://(([a-zA-Z0-9]|-){1,}\\.){1,}[a-zA-Z0-9]{1,}-*";


	/**
	 * 获取文件协议
	 * @param url 文件路径
	 * @return 协议
	 */
	public static String getScheme(String url) {
		return getScheme(Uri.parse(url));
	}

	/**
	 * 获取文件协议
	 * @param uri 文件路径
	 * @return 协议
	 */
	public static String getScheme(Uri uri) {
		// Returned as-is when the URI has no scheme and no usable first path segment.
		String result = "unknown";
		String scheme = uri.getScheme();
		// With no scheme, the first path segment is used instead. For "/sdcard/DCIM/a.jpg",
		// trimming gives "sdcard/DCIM/a.jpg" and the first segment "sdcard" maps to "file". Any
		// other segment is returned lowercased and logged.
		if (scheme == null) {
			String path = uri.toString();
			if (path != null && !path.trim().equals("")) {
				path  = trim(path, "/");
				String[] parts = path.split("/");
				if (parts != null && parts.length > 0) {
					String part = parts[0];
					if (part != null && !part.trim().equals("")) {
						result = part.trim().toLowerCase();
						switch (result) {
							case "data":
							case "sdcard":
							case "mnt":
							case "storage":
								result = "file";
								break;

							default:
								Log.w("scheme = " + result +  " is unknown of scheme!");
								break;
						}
					}
				}
			}
		}
		else {
			result = scheme;
		}

		return result;
	}

	public static String getName(Uri uri) {
		return getName(uri.toString());
	}

	/**
	 * 获取文件名.<br></br>
	 * 但需要注意：很多网络资源的路径不是文件的路径，所以返回的文件名可能不尽相同
	 * @param url 资源路径
	 * @return 文件名
	 */
	public static String getName(String url) {
		// The hash of the untouched input is kept for the case where trimming leaves nothing, such
		// as "//".
		int hash = url.hashCode();
		String result;
		String path = trim(url, "/", "."); // 去除两端 / 和 .
		if (path.length() > 0) {
			// 如果有参数
			int index = path.indexOf("?");
			if (index != -1) {
				path = path.substring(0, index);
			}

			// 文件路径
			index = path.lastIndexOf("/");
			if (index != -1) {
				path = path.substring(index + 1, path.length());
			}

			// 文件后缀
			index = path.lastIndexOf(".");
			if (index != -1) {
				path = path.substring(0, index);
			}
			// 如果文件路径大于256, 则转为文件路径的hash code, 防止创建文件时文件名超出了系统最大限制
			if (path.length() > 256) {
				path = String.valueOf(path.hashCode());
			}
			result = path;
		}
		else {
			result = String.valueOf(hash);
		}
		return result;
	}

	/**
	 * 获取文件的后缀名
	 * @param uri 统一资源标志符
	 * @return 后缀名
	 */
	public static String getSuffix(Uri uri) {
		return getSuffix(uri.toString());
	}

	/**
	 * 获取文件的后缀名
	 * @param url 统一资源标志符
	 * @return 后缀名
	 */
	public static String getSuffix(String url) {
		String suffix = null;
		// Example: "/sdcard/DCIM/pic.GIF" becomes "pic.GIF" after the last "/", and the suffix is
		// "gif". The result is null when the last segment has no dot.
		String path = trim(url, "/", "."); // 去除两端 / 和 .
		if (path.length() > 0) {
			// 如果有参数
			int index = path.indexOf("?");
			if (index != -1) {
				path = path.substring(0, index);
			}

			// 文件路径
			index = path.lastIndexOf("/");
			if (index != -1) {
				path = path.substring(index + 1, path.length());
			}

			// 文件后缀
			index = path.lastIndexOf(".");
			if (index != -1) {
				suffix = path.substring(index + 1, path.length()).trim().toLowerCase();
			}
		}

		return suffix;
	}


	/**
	 * 比较文件后缀名是否相同
	 */
	public static boolean suffixEquals(Uri url1, Uri url2) {
		boolean result;
		if (url1 == null || url2 == null) {
			result = false;
		}
		else {
			result = suffixEquals(url1.toString(), url2.toString());
		}
		return result;
	}

	/**
	 * 比较文件后缀名是否相同
	 */
	public static boolean suffixEquals(String url1, String url2) {
		boolean result = false;
		if (url1 == null || url2 == null) {
			result = false;
		}
		else {
			String suffix1 = getSuffix(url1);
			String suffix2 = getSuffix(url2);
			// A null suffix on either side gives false, so two paths without extensions never
			// count as equal.
			if (suffix1 != null && suffix2 != null) {
				result = suffix1.equals(suffix2);
			}
		}
		return result;
	}


	/**
	 * 可以去除任意数量的包含两端的符号.<br>
	 * 如：<br>
	 * <ui>str: /abc?/</ui>
	 *
	 * @param str    字符串
	 * @param trims  去除字符串两端的字符列表
	 * @return 返回剩余字符串
	 *
	 */
	public static String trim(String str, String... trims) {
		if (str == null || str.length() < 1 || trims == null || trims.length < 0) {
			return str;
		}
		else {
			boolean end = false;
			// Surrounding whitespace is removed once, before any trimming characters are stripped.
			str = str.trim();
			if (str.length() < 1) {
				return str;
			}

			Map<String, Boolean> states = new HashMap<>();
			// Each round strips at most one occurrence of each trim character from each end, in
			// argument order. Rounds repeat until one strips nothing. Example with "/" and ".":
			// "./a/." becomes "/a/" in round one, "a" in round two, and round three changes
			// nothing.
			do {
				for (int i = 0; i < trims.length; i++) {
					boolean valid = false;

					if (str.length() == 0) {
						return str;
					}

					String trim = trims[i];
					// Entries are compared with one-character strings, so a trim entry longer than
					// one character never matches.
					String start = String.valueOf(str.charAt(0));
					String last  = String.valueOf(str.charAt(str.length() - 1));

					if (str.length() > 1 && start.equals(trim) && last.equals(trim)) {
						valid = true;
						str = str.substring(1, str.length() - 1);
					}
					else if (start.equals(trim)) {
						valid = true;
						str = str.substring(1, str.length());
					}
					else if (last.equals(trim)) {
						valid = true;
						str = str.substring(0, str.length() - 1);
					}
					states.put(trim, valid);
				}

				end = true;
				for (Map.Entry<String, Boolean> entry : states.entrySet()) {
					if (entry.getValue()) {
						end = false;
						break;
					}
				}

			} while (!end);

			return str;
		}
	}

	/**
	 * 时间格式化
	 */
	public static String formatTime(int second) {
		// Example: 3725 seconds gives h=1, m=2, s=5, so the result is "01:02:05". 125 seconds
		// gives "02:05". Hours are not wrapped at 24.
		int s = second % 60;
		int m = (second / 60) % 60;
		int h = (second / 60) / 60;
		if (h > 0) {
			return String.format("%02d:%02d:%02d", h, m, s);
		}
		else {
			return String.format("%02d:%02d", m, s);
		}
	}

	/**
	 * 编码字符串
	 * @param content 加密内容
	 * @return Base64 编码
	 */
	public static String encodeBase64(String content) {
		// getBytes uses the platform default charset. Base64.DEFAULT inserts line breaks into the
		// output.
		return Base64.encodeToString(content.getBytes(), Base64.DEFAULT);
	}

	/**
	 * 解码字符串
	 * @param base64 编码tex
	 * @return 本来字符串
	 */
	public static String decodeBase64(String base64) {
		return new String(Base64.decode(base64.getBytes(), Base64.DEFAULT));
	}

	/**
	 * 转换图片坐标值
	 * @param coordValue 坐标值
	 * @return 坐标
	 */
	public static double convertImageCoord(String coordValue) {
		// Expects "deg/1,min/1,sec/div". For example, "30/1,45/1,1234/100" splits on "/" into
		// "30", "1,45", "1,1234" and "100". Only the numerator after each comma is used for
		// minutes and seconds, so the minute denominator is taken as 1.
		String[] parts = coordValue.split("/");

		double second, second1, divider;
		String pointAfter;

		double degree = Double.parseDouble(parts[0].trim());
		second1 = Double.parseDouble(parts[1].split(",")[1].trim()) / 60.0;

		String[] second2Parts = parts[2].split(",");
		divider  = Double.parseDouble(parts[3]);
		pointAfter = second2Parts[1].trim();
		if (pointAfter.length() > 6) {
			pointAfter.substring(0, 6);
		}

		// Continuing the example: 1234/100/3600 + 30 + 45/60 = 30.7534277…, which rounds half-up
		// to 30.753428.
		second = Double.parseDouble(pointAfter) / divider / 3600.0 + (degree + second1);
		BigDecimal b = new BigDecimal(second);
		second = b.setScale(6, BigDecimal.ROUND_HALF_UP).doubleValue();

		return second;
	}

	/**
	 * 根据时间判断当前周
	 * @param time 示例，如1444287656473
	 * @return 周几
	 */
	public static String getCurrentWeek(long time) {
		Context context = BaseData.get().getContext();
		String currentWeek;
		Calendar mCal = Calendar.getInstance();
		mCal.setTimeInMillis(time);
		int week = mCal.get(Calendar.DAY_OF_WEEK);
		switch (week) {
			case Calendar.SUNDAY:
				currentWeek = context.getString(R.string.sunday);
				break;
			case Calendar.MONDAY:
				currentWeek = context.getString(R.string.monday);
				break;
			case Calendar.TUESDAY:
				currentWeek = context.getString(R.string.tuesday);
				break;
			case Calendar.WEDNESDAY:
				currentWeek = context.getString(R.string.wednesday);
				break;
			case Calendar.THURSDAY:
				currentWeek = context.getString(R.string.thursday);
				break;
			case Calendar.FRIDAY:
				currentWeek = context.getString(R.string.friday);
				break;
			// The default branch covers Saturday, the only DAY_OF_WEEK value not matched above.
			default:
				currentWeek = context.getString(R.string.saturday);
				break;
		}
		return currentWeek;
	}

	public static ArrayList<String> findImageUrlFromHtml(String html) {
		return findImageUrlFromHtml(html, null);
	}

	public static ArrayList<String> findImageUrlFromHtml(String html, String baseUrl) {
		// Limits the search to img tags and keeps only sources that contain one of the image
		// extensions known to MimeType.
		return findUrlFromHtml(html, "img", baseUrl, MimeType.get().getExts("image/"));
	}

	/**
	 * 解析Html找到所有url
	 *
	 * @param html    网页超文本
	 * @param tag     需要解析的标签，为null时，为所有标签
	 * @param baseUrl 基础路径
	 * @param filters 过滤条件：url需包含其中之一
	 * @return 网页资源列表。带上选项中的过滤条件
	 */
	public static ArrayList<String> findUrlFromHtml(String html, String tag, String baseUrl, String... filters) {
		ArrayList<String> urls = new ArrayList<>();

		// 解析HTML
		Document document = Jsoup.parse(html);

		Elements elements;
		if (tag == null) {
			// A null tag selects every element in the document, so src or href is read from all of
			// them.
			elements = document.getAllElements();
		}
		else {
			elements = document.select(tag);  // 获取所有标签
		}

		String src;
		Element element;

		if (filters == null) {
			filters = new String[0];
		}

		for (int i = 0; i < elements.size(); i++) {
			element = elements.get(i);
			// The src attribute is preferred; href is used when src is empty.
			src = element.attr("src");
			if (src == null || src.length() == 0) {
				src = element.attr("href");
			}
			if (src == null) {
				continue;
			}
			else {
				// An empty filter list accepts every source. Otherwise a plain substring match
				// against any filter is enough, such as ".jpg" anywhere in the URL.
				boolean inFilter = filters.length == 0; // 是否在过滤条件内
				for (int j = 0; j < filters.length; j++) {
					if (src.contains(filters[j])) {
						inFilter = true;
						break;
					}
				}
				if (inFilter) {
					// 如果是完整的路径，直接使用，否则使用默认路径
					if (baseUrl == null ||
							src.contains("http:") ||
							src.contains("https:") ||
							src.contains("ftp:") ||
							src.contains("file:") ||
							src.contains("/storage/")) {
						urls.add(src);
					}
					else {
						urls.add(baseUrl + "/" + src);
					}
				}
			}
		}

		return urls;
	}

	public static boolean matcher(String str, String pattern) {
		// The pattern is compiled again on every call. Because find is used, unanchored patterns
		// match anywhere in the string.
		Pattern pa = Pattern.compile(pattern);
		Matcher ma = pa.matcher(str);

		return ma.find();
	}

	public static boolean isUrl(String url) {
		return matcher(url, PATTERN_URL);
	}

	public static boolean isPhoneNumber(String phoneNumber) {
		return matcher(phoneNumber, PATTERN_PHONE_NUMBER);
	}

	public static boolean isEmail(String email) {
		return matcher(email, PATTERN_EMAIL);
	}

	public static boolean isIDCard(String idCard) {
		return matcher(idCard, PATTERN_ID_CARD);
	}

	public static boolean isCarId(String carId) {
		return matcher(carId, PATTERN_CAR_ID);
	}

	public static boolean isContainLetterAndNumber(String pass) {
		// Both checks must pass: "abc1" is true, while "abc" or "123" is false.
		return matcher(pass, PATTERN_CONTAIN_LETTER) && matcher(pass, PATTERN_CONTAIN_NUMBER);
	}
}
