package com.alsalor.core.extras;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.logging.Logger;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;

public class HttpRequestManagement {

	private static final Logger LOG = Logger.getLogger(HttpRequestManagement.class.getName());

	public static HttpResponse send(HttpRequest httpRequest) throws Exception {
		String fullUrl = httpRequest.getUrl();
		if (!httpRequest.getQueryParams().isEmpty()) {
			Map<String, String> queryParams = httpRequest.getQueryParams();
			for (Map.Entry<String, String> entry : queryParams.entrySet()) {
				fullUrl += (fullUrl.equals(httpRequest.getUrl()) ? "?" : "&") + entry.getKey() + "="
						+ URLEncoder.encode(entry.getValue(), "UTF-8");
			}
		}

		URL url = new URL(fullUrl);

		HttpResponse httpResponse = null;

		if (fullUrl.startsWith("https")) {
			HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
			conn.setRequestMethod(httpRequest.getHttpMethod().toString());

			if (!httpRequest.getHeaderParams().isEmpty()) {
				Map<String, String> headerParams = httpRequest.getHeaderParams();
				headerParams.entrySet().stream()
						.forEach(headerEntry -> conn.setRequestProperty(headerEntry.getKey(), headerEntry.getValue()));
			}

			if (httpRequest.getContent() != null && !httpRequest.getContent().isEmpty()) {
				conn.setDoOutput(true);
				OutputStream outputStream = conn.getOutputStream();
				outputStream.write(httpRequest.getContent().getBytes());
				outputStream.flush();
			}

			BufferedReader in = null;

			if (conn.getResponseCode() == 200) {
				if (conn.getHeaderField("Content-Encoding") != null
						&& "gzip".equals(conn.getHeaderField("Content-Encoding"))) {
					GZIPInputStream gzis = new GZIPInputStream(conn.getInputStream());
					InputStreamReader reader = new InputStreamReader(gzis);
					in = new BufferedReader(reader);
				} else {
					InputStreamReader reader = new InputStreamReader(conn.getInputStream());
					in = new BufferedReader(reader);
				}
			} else {
				LOG.severe(conn.toString() + " Status Code: " + conn.getResponseCode());
				if (conn.getHeaderField("Content-Encoding") != null
						&& "gzip".equals(conn.getHeaderField("Content-Encoding"))) {
					GZIPInputStream gzis = null;
					if (conn.getErrorStream() != null) {
						gzis = new GZIPInputStream(conn.getErrorStream());
					} else if (conn.getInputStream() != null) {
						gzis = new GZIPInputStream(conn.getInputStream());
					}

					if (gzis != null) {
						InputStreamReader reader = new InputStreamReader(gzis);
						in = new BufferedReader(reader);
					}
				} else {
					if (conn.getErrorStream() != null) {
						InputStreamReader reader = new InputStreamReader(conn.getErrorStream());
						in = new BufferedReader(reader);
					}
				}
			}

			String readed = "";
			String response = "";
			if (in != null) {

				while ((readed = in.readLine()) != null) {
					response += readed;
				}
			}
			httpResponse = new HttpResponse(conn.getResponseCode(), response);
			conn.disconnect();
		} else if (fullUrl.startsWith("http")) {
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod(httpRequest.getHttpMethod().toString());

			if (!httpRequest.getHeaderParams().isEmpty()) {
				Map<String, String> headerParams = httpRequest.getHeaderParams();
				headerParams.entrySet().stream()
						.forEach(headerEntry -> conn.setRequestProperty(headerEntry.getKey(), headerEntry.getValue()));
			}

			if (httpRequest.getContent() != null && !httpRequest.getContent().isEmpty()) {
				conn.setDoOutput(true);
				OutputStream outputStream = conn.getOutputStream();
				outputStream.write(httpRequest.getContent().getBytes());
				outputStream.flush();
			}

			BufferedReader in = null;

			if (conn.getResponseCode() == 200) {
				if (conn.getHeaderField("Content-Encoding") != null
						&& "gzip".equals(conn.getHeaderField("Content-Encoding"))) {
					GZIPInputStream gzis = new GZIPInputStream(conn.getInputStream());
					InputStreamReader reader = new InputStreamReader(gzis);
					in = new BufferedReader(reader);
				} else {
					InputStreamReader reader = new InputStreamReader(conn.getInputStream());
					in = new BufferedReader(reader);
				}
			} else {

				LOG.severe(conn.toString() + " Status Code: " + conn.getResponseCode());
				if (conn.getHeaderField("Content-Encoding") != null
						&& "gzip".equals(conn.getHeaderField("Content-Encoding"))) {
					GZIPInputStream gzis = null;
					if (conn.getErrorStream() != null) {
						gzis = new GZIPInputStream(conn.getErrorStream());
					}

					if (gzis != null) {
						InputStreamReader reader = new InputStreamReader(gzis);
						in = new BufferedReader(reader);
					}
				} else {
					if (conn.getErrorStream() != null) {
						InputStreamReader reader = new InputStreamReader(conn.getErrorStream());
						in = new BufferedReader(reader);
					}
				}
			}

			String readed = "";
			String response = "";
			if (in != null) {
				while ((readed = in.readLine()) != null) {
					response += readed;
				}
			}

			httpResponse = new HttpResponse(conn.getResponseCode(), response);

			conn.disconnect();
		}

		return httpResponse;
	}

}
