/*
 * Name/value pairs are collected with addParam; syncConnectNew then encodes them in the order
 * added and sends them over a new HttpURLConnection. The reply is read fully into memory as UTF-8
 * text. A non-200 answer returns its HTTP code as the status with no body, and any exception
 * returns -1. The connection is disconnected in every case.
 */
package com.melmevia.util;

import com.melmevia.pojo.X2HttpResultVo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * A blocking HTTP call: GET sends the params in the query string, POST as a form body. Run it on
 * a worker thread. The result is never null; status 1 means the server answered 200 with the body
 * in responseString, anything else a transport failure.
 */
public class HttpClientUtil {

	public static final String METHOD_POST = "POST";
	public static final String METHOD_GET = "GET";

	private final String url;
	private final String method;
	private final List<String[]> params = new ArrayList<String[]>();

	public HttpClientUtil(String url, String method) {
		this.url = url;
		this.method = method;
	}

	public void addParam(String name, String value) {
		// A null value is sent as an empty string, so the pair still appears as name= in the
		// request.
		params.add(new String[] { name, value == null ? "" : value });
	}

	public X2HttpResultVo syncConnectNew(Object unused) {
		X2HttpResultVo result = new X2HttpResultVo();
		HttpURLConnection conn = null;
		try {
			StringBuilder query = new StringBuilder();
			for (String[] p : params) {
				if (query.length() > 0) {
					query.append('&');
				}
				// Both name and value are UTF-8 url-encoded and pairs are joined with &; for
				// example, the value "a b" is sent as a+b.
				query.append(URLEncoder.encode(p[0], "UTF-8")).append('=').append(URLEncoder.encode(p[1], "UTF-8"));
			}
			boolean get = METHOD_GET.equals(method);
			// For GET, the query is added after ?, or after & when the url already has a ?; an
			// empty query leaves the url as it is.
			String target = get && query.length() > 0 ? url + (url.contains("?") ? "&" : "?") + query : url;
			conn = (HttpURLConnection) new URL(target).openConnection();
			// Connecting may take up to 10 s and each read up to 30 s; a timeout goes to the
			// exception path and gives status -1.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			conn.setRequestMethod(method);
			if (!get) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(query.toString().getBytes("UTF-8"));
				out.close();
			}
			int code = conn.getResponseCode();
			// Any answer other than 200 returns its HTTP code as the status, which callers
			// checking for 1 treat as a failure.
			if (code != HttpURLConnection.HTTP_OK) {
				result.setStatus(code);
				return result;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				body.write(buf, 0, n);
			}
			in.close();
			result.setResponseString(body.toString("UTF-8"));
			result.setStatus(1);
			LogUtil.e(target + " -> " + result.getResponseString());
		} catch (Exception e) {
			LogUtil.e(url + " failed: " + e);
			result.setStatus(-1);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return result;
	}
}
