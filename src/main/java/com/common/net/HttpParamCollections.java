/*
 * Collects request parameters in a HashMap, where a repeated key replaces its earlier value, and
 * joins them into a key=value&key=value string whose order follows HashMap iteration, not
 * insertion order.
 */
package com.common.net;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class HttpParamCollections {
	Map<String, Object> params = new HashMap<String, Object>();

	public HttpParamCollections() {

	}

	public void addParams(String key, Object value) {
		params.put(key, value);
	}

	public String getParamsString() {
		StringBuilder paramsStrBuilder = new StringBuilder();
		Iterator<String> keys = params.keySet().iterator();
		int i = 0;
		String key;
		while (keys.hasNext()) {
			i++;
			key = keys.next();
			paramsStrBuilder.append(key);
			paramsStrBuilder.append("=");
			// Only values are URL-encoded, after toString; keys are appended as they are.
			paramsStrBuilder.append(URLEncoder.encode(params.get(key).toString()));
			if (params.size() > i) {
				paramsStrBuilder.append("&");
			}
		}
		return paramsStrBuilder.toString();
	}

}
