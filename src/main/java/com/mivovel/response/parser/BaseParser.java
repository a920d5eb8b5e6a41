package com.mivovel.response.parser;

import com.mivovel.response.BaseResult;
import com.mivovel.xutils.http.app.ResponseParser;
import com.mivovel.xutils.http.request.UriRequest;

import java.lang.reflect.Type;

/**
 * Fills the one BaseResult this parser owns: checkResponse copies the request's cache key, length,
 * stream, modification time, parameters and status code into it, and parse adds the body text and
 * returns that same object.
 */
public class BaseParser implements ResponseParser {
	private BaseResult result = new BaseResult();

	@Override
	@Deprecated
	public void checkResponse(UriRequest request) throws Throwable {
		result.setCacheKey(request.getCacheKey());
		result.setContentLength(request.getContentLength());
		result.setCacheKey(request.getCacheKey());
		result.setInputStream(request.getInputStream());
		result.setLastModified(request.getLastModified());
		result.setParams(request.getParams());
		result.setResponseCode(request.getResponseCode());
	}

	@Override
	public Object parse(Type resultType, Class<?> resultClass, String result) throws Throwable {
		// A null body yields null; any requested type other than BaseResult throws
		// ClassCastException.
		if (result == null) {
			return null;
		} else {
			if (resultType == BaseResult.class) {
				this.result.setResult(result);
				return this.result;
			} else {
				throw new ClassCastException("resultType = " + resultType);
			}
		}
	}

}
