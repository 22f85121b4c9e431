/*
 * Sends a POST to a URL and returns the whole response body decoded as UTF-8, or throws when
 * connecting fails or the status is not 200. The one-argument form posts an empty body. Each call
 * opens its own connection and disconnects it in the finally block, even on an exception.
 */
package com.talraren.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 以POST方式请求考试服务器，返回应答内容
 */
public class HttpUtil {

	public static String postRequest(String url) throws Exception {
		return postRequest(url, null);
	}

	/**
	 * @param json 非空时作为请求体(UTF-8, application/json)发送
	 * @return 应答内容；连接失败或应答码不是200时抛出异常
	 */
	public static String postRequest(String url, String json) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setRequestMethod("POST");
			// A connect taking over 10 seconds or a read stalling over 30 seconds ends in a
			// SocketTimeoutException.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			if (json != null) {
				conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			}
			// Opened even without json, so the POST goes out with an empty body.
			OutputStream out = conn.getOutputStream();
			if (json != null) {
				out.write(json.getBytes("UTF-8"));
			}
			out.close();
			// getResponseCode sends the request and reads the status; for example a 404 becomes
			// IOException "HTTP 404: " followed by the url.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode() + ": " + url);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			// Copies in 4096-byte chunks until read returns -1.
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				body.write(buffer, 0, len);
			}
			in.close();
			// Decoding happens once over the full buffer, so a multibyte UTF-8 character split
			// across two chunks still decodes correctly.
			return body.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
