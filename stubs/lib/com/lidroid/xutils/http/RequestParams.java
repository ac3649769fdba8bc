// Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: headers, query and form-body parameters of a request.
package com.lidroid.xutils.http;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {
	final List<String[]> headers = new ArrayList<String[]>();
	final List<String[]> query = new ArrayList<String[]>();
	final List<String[]> body = new ArrayList<String[]>();

	public void addHeader(String name, String value) {
		headers.add(new String[] { name, value });
	}

	public void addQueryStringParameter(String name, String value) {
		query.add(new String[] { name, value });
	}

	/**
	 * Only text values are taken here; xUtils 2 also accepts File and stream body parameters and
	 * sends them as multipart.
	 */
	public void addBodyParameter(String name, String value) {
		body.add(new String[] { name, value });
	}

	static String encode(List<String[]> pairs) {
		StringBuilder sb = new StringBuilder();
		for (String[] p : pairs) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(p[0], StandardCharsets.UTF_8)).append('=');
			if (p[1] != null) {
				sb.append(URLEncoder.encode(p[1], StandardCharsets.UTF_8));
			}
		}
		return sb.toString();
	}
}
