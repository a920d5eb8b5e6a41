/*
 * Carries one HTTP response as filled in by BaseParser, which the @HttpResponse annotation names
 * as the parser for this type. The response text and the request parameters have getters. The
 * other setters record the cache key, body length, raw input stream, last-modified time and status
 * code of the same response.
 */
package com.mivovel.response;

import com.mivovel.response.parser.BaseParser;
import com.mivovel.xutils.http.RequestParams;
import com.mivovel.xutils.http.annotation.HttpResponse;

import java.io.InputStream;

/**
 * Http请求的结果：响应文本和请求的参数。由 {@link BaseParser} 填充。
 */
@HttpResponse(parser = BaseParser.class)
public class BaseResult {
	private String result;
	private RequestParams params;
	private String cacheKey;
	private long contentLength;
	private InputStream inputStream;
	private long lastModified;
	private int responseCode;

	/** 服务器返回的文本 */
	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	/** 发出请求时的参数 */
	public RequestParams getParams() {
		return params;
	}

	public void setParams(RequestParams params) {
		this.params = params;
	}

	public void setCacheKey(String cacheKey) {
		this.cacheKey = cacheKey;
	}

	public void setContentLength(long contentLength) {
		this.contentLength = contentLength;
	}

	public void setInputStream(InputStream inputStream) {
		this.inputStream = inputStream;
	}

	public void setLastModified(long lastModified) {
		this.lastModified = lastModified;
	}

	public void setResponseCode(int responseCode) {
		this.responseCode = responseCode;
	}
}
