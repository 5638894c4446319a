package com.mob.tools.network;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;

/**
 * Stand-in for the maker's HTTP tool: real requests through HttpURLConnection, each returning the
 * response body as text. With the system property renren.server set, what goes to Renren's hosts
 * goes to that base address instead.
 */
public class NetworkHelper {
	/** Timeouts of a request, in milliseconds. */
	public static class NetworkTimeOut {
		public int connectionTimeout;
		public int readTimeout;
	}

	/** Where the renren.server setting sends an address of Renren's hosts. */
	public static String address(String url) {
		String server = System.getProperty("renren.server");
		return server == null ? url : url.replaceFirst("^https?://(graph|api)\\.renren\\.com", server);
	}

	public String httpGet(String url, ArrayList<KVPair<String>> values, ArrayList<KVPair<String>> headers,
			NetworkTimeOut timeout) throws Throwable {
		String query = encode(values);
		if (query.length() > 0) {
			url += (url.contains("?") ? "&" : "?") + query;
		}
		return read(open(url, headers, timeout));
	}

	/** A form post, or multipart/form-data with the file as the part that file names. */
	public String httpPost(String url, ArrayList<KVPair<String>> values, KVPair<String> file,
			ArrayList<KVPair<String>> headers, NetworkTimeOut timeout) throws Throwable {
		HttpURLConnection conn = open(url, headers, timeout);
		conn.setDoOutput(true);
		if (file == null) {
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			conn.getOutputStream().write(encode(values).getBytes("UTF-8"));
		} else {
			String boundary = "----" + System.nanoTime();
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			OutputStream out = conn.getOutputStream();
			StringBuilder head = new StringBuilder();
			for (KVPair<String> value : values) {
				head.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"")
						.append(value.name).append("\"\r\n\r\n").append(value.value).append("\r\n");
			}
			File data = new File(file.value);
			head.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"").append(file.name)
					.append("\"; filename=\"").append(data.getName()).append("\"\r\nContent-Type: application/octet-stream\r\n\r\n");
			out.write(head.toString().getBytes("UTF-8"));
			Files.copy(data.toPath(), out);
			out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
		}
		return read(conn);
	}

	private HttpURLConnection open(String url, ArrayList<KVPair<String>> headers, NetworkTimeOut timeout) throws Throwable {
		HttpURLConnection conn = (HttpURLConnection) new URL(address(url)).openConnection();
		if (timeout != null) {
			conn.setConnectTimeout(timeout.connectionTimeout);
			conn.setReadTimeout(timeout.readTimeout);
		}
		if (headers != null) {
			for (KVPair<String> header : headers) {
				conn.setRequestProperty(header.name, header.value);
			}
		}
		return conn;
	}

	private String encode(ArrayList<KVPair<String>> values) throws Throwable {
		StringBuilder sb = new StringBuilder();
		if (values != null) {
			for (KVPair<String> value : values) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				// A null value is sent empty.
				sb.append(URLEncoder.encode(value.name, "UTF-8")).append('=')
						.append(value.value == null ? "" : URLEncoder.encode(value.value, "UTF-8"));
			}
		}
		return sb.toString();
	}

	/** The body as text, an error status's included. */
	private String read(HttpURLConnection conn) throws Throwable {
		InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
		String body = "";
		if (in != null) {
			body = new String(in.readAllBytes(), "UTF-8");
			in.close();
		}
		conn.disconnect();
		return body;
	}
}
