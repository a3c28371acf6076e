/*
 * Performs an HttpRequest synchronously over java.net connections and returns the status code and
 * body text as an HttpResponse. The query map is appended to the URL, then the method, headers and
 * any body from getContent are set on the connection. The response stream, or the error stream on
 * failure, is read, un-gzipped when the server reports gzip, and joined into one string. HTTPS and
 * plain HTTP URLs follow the same steps on HttpsURLConnection and HttpURLConnection; a URL with
 * any other prefix returns null.
 */
package com.alsalor.core.http;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;

public class HttpRequestManagement {

	private static final Logger logger = Logger.getLogger(HttpRequestManagement.class.getName());

	public static HttpResponse send(HttpRequest httpRequest) throws Exception {
		String fullUrl = httpRequest.getUrl();
		if (!httpRequest.getQueryParams().isEmpty()) {
			Map<String, String> queryParams = httpRequest.getQueryParams();
			for (Map.Entry<String, String> entry : queryParams.entrySet()) {
				fullUrl += (fullUrl.equals(httpRequest.getUrl()) ? "?" : "&") + entry.getKey() + "=" + URLEncoder.encode(entry.getValue(), "UTF-8");
			}
		}
		URL url = new URL(fullUrl);
		HttpResponse httpResponse = null;
		// Checked before the "http" branch because "https" also starts with "http"; the prefix
		// test is case-sensitive.
		if (fullUrl.startsWith("https")) {
			HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
			conn.setRequestMethod(httpRequest.getHttpMethod().toString());
			if (!httpRequest.getHeaderParams().isEmpty()) {
				Map<String, String> headerParams = httpRequest.getHeaderParams();
				headerParams.entrySet().stream().forEach(entry -> {
					conn.setRequestProperty(entry.getKey(), entry.getValue());
				});
			}
			// getContent recomputes the body on each of its three calls. A null or empty body
			// opens no output stream, and getBytes() encodes with the platform default charset.
			if (httpRequest.getContent() != null && !httpRequest.getContent().isEmpty()) {
				conn.setDoOutput(true);
				OutputStream outputStream = conn.getOutputStream();
				outputStream.write(httpRequest.getContent().getBytes());
				outputStream.flush();
			}
			BufferedReader in = null;
			// getResponseCode sends the request and waits for the status. Only exactly 200 reads
			// the normal stream, so 201 or 204 take the error branch.
			if (conn.getResponseCode() == 200) {
				if (conn.getHeaderField("Content-Encoding") != null && "gzip".equals(conn.getHeaderField("Content-Encoding"))) {
					// esto es gzip
					GZIPInputStream gzis = new GZIPInputStream(conn.getInputStream());
					java.io.InputStreamReader reader = new java.io.InputStreamReader(gzis);
					in = new BufferedReader(reader);
				} else {
					java.io.InputStreamReader reader = new java.io.InputStreamReader(conn.getInputStream());
					in = new BufferedReader(reader);
				}
			} else {
				// Every status other than 200 is logged as SEVERE, including redirects and other
				// 2xx codes.
				logger.log(Level.SEVERE, conn.toString() + " Status Code: " + conn.getResponseCode());
				if (conn.getHeaderField("Content-Encoding") != null && "gzip".equals(conn.getHeaderField("Content-Encoding"))) {
					// esto es gzip
					GZIPInputStream gzis = null;
					// When there is no error body, this HTTPS branch falls back to the input
					// stream; the plain HTTP branch below does not.
					if (conn.getErrorStream() != null) {
						gzis = new GZIPInputStream(conn.getErrorStream());
					} else if (conn.getInputStream() != null) {
						gzis = new GZIPInputStream(conn.getInputStream());
					}
					if (gzis != null) {
						java.io.InputStreamReader reader = new java.io.InputStreamReader(gzis);
						in = new BufferedReader(reader);
					}
				} else if (conn.getErrorStream() != null) {
					java.io.InputStreamReader reader = new java.io.InputStreamReader(conn.getErrorStream());
					in = new BufferedReader(reader);
				}
			}
			// If no reader was opened, the response text stays "".
			String response = "";
			String readed;
			if (in != null) {
				while ((readed = in.readLine()) != null) {
					// readLine strips line terminators, so a body "a\nb" is returned as "ab".
					response += readed;
				}
			}
			httpResponse = new HttpResponse(conn.getResponseCode(), response);
			conn.disconnect();
		} else if (fullUrl.startsWith("http")) {
			// Same sequence as the HTTPS branch, on a plain HttpURLConnection.
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod(httpRequest.getHttpMethod().toString());
			if (!httpRequest.getHeaderParams().isEmpty()) {
				Map<String, String> headerParams = httpRequest.getHeaderParams();
				headerParams.entrySet().stream().forEach(entry -> {
					conn.setRequestProperty(entry.getKey(), entry.getValue());
				});
			}
			if (httpRequest.getContent() != null && !httpRequest.getContent().isEmpty()) {
				conn.setDoOutput(true);
				OutputStream outputStream = conn.getOutputStream();
				outputStream.write(httpRequest.getContent().getBytes());
				outputStream.flush();
			}
			BufferedReader in = null;
			if (conn.getResponseCode() == 200) {
				if (conn.getHeaderField("Content-Encoding") != null && "gzip".equals(conn.getHeaderField("Content-Encoding"))) {
					// esto es gzip
					GZIPInputStream gzis = new GZIPInputStream(conn.getInputStream());
					java.io.InputStreamReader reader = new java.io.InputStreamReader(gzis);
					in = new BufferedReader(reader);
				} else {
					java.io.InputStreamReader reader = new java.io.InputStreamReader(conn.getInputStream());
					in = new BufferedReader(reader);
				}
			} else {
				logger.log(Level.SEVERE, conn.toString() + " Status Code: " + conn.getResponseCode());
				if (conn.getHeaderField("Content-Encoding") != null && "gzip".equals(conn.getHeaderField("Content-Encoding"))) {
					// esto es gzip
					GZIPInputStream gzis = null;
					if (conn.getErrorStream() != null) {
						gzis = new GZIPInputStream(conn.getErrorStream());
					}
					if (gzis != null) {
						java.io.InputStreamReader reader = new java.io.InputStreamReader(gzis);
						in = new BufferedReader(reader);
					}
				} else if (conn.getErrorStream() != null) {
					java.io.InputStreamReader reader = new java.io.InputStreamReader(conn.getErrorStream());
					in = new BufferedReader(reader);
				}
			}
			String response = "";
			String readed;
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
