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
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;

import org.apache.commons.io.IOUtils;

public class HttpRequestManagement {

	private static final Logger logger = Logger.getLogger(HttpRequestManagement.class.getName());

	public static HttpResponse send(HttpRequest httpRequest) throws Exception {
		String fullUrl = httpRequest.getUrl();
		if (!httpRequest.getQueryParams().isEmpty()) {
			Map<String, String> queryParams = httpRequest.getQueryParams();
			for (Map.Entry<String, String> entry : queryParams.entrySet()) {
				fullUrl += (fullUrl.indexOf('?') < 0 ? "?" : "&") + entry.getKey() + "=" + URLEncoder.encode(entry.getValue(), "UTF-8");
			}
		}
		URL url = new URL(fullUrl);
		HttpResponse httpResponse = null;
		// Checked before the "http" branch because "https" also starts with "http"; the prefix
		// test is case-sensitive.
		if (fullUrl.startsWith("https")) {
			HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
			try {
				conn.setRequestMethod(httpRequest.getHttpMethod().toString());
				if (!httpRequest.getHeaderParams().isEmpty()) {
					Map<String, String> headerParams = httpRequest.getHeaderParams();
					headerParams.entrySet().stream().forEach(entry -> {
						conn.setRequestProperty(entry.getKey(), entry.getValue());
					});
				}
				// getContent recomputes the body on each of its three calls. A null or empty body
				// opens no output stream, and the body is encoded in UTF-8.
				if (httpRequest.getContent() != null && !httpRequest.getContent().isEmpty()) {
					conn.setDoOutput(true);
					try (OutputStream outputStream = conn.getOutputStream()) {
						outputStream.write(httpRequest.getContent().getBytes(StandardCharsets.UTF_8));
						outputStream.flush();
					}
				}
				BufferedReader in = null;
				// getResponseCode sends the request and waits for the status. Only 2xx codes read
				// the normal stream; the others take the error branch.
				if (conn.getResponseCode() < 300) {
					if (conn.getHeaderField("Content-Encoding") != null && "gzip".equals(conn.getHeaderField("Content-Encoding"))) {
						// esto es gzip
						GZIPInputStream gzis = new GZIPInputStream(conn.getInputStream());
						java.io.InputStreamReader reader = new java.io.InputStreamReader(gzis, StandardCharsets.UTF_8);
						in = new BufferedReader(reader);
					} else {
						java.io.InputStreamReader reader = new java.io.InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8);
						in = new BufferedReader(reader);
					}
				} else {
					// Every status from 300 up is logged as SEVERE, including redirects.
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
							java.io.InputStreamReader reader = new java.io.InputStreamReader(gzis, StandardCharsets.UTF_8);
							in = new BufferedReader(reader);
						}
					} else if (conn.getErrorStream() != null) {
						java.io.InputStreamReader reader = new java.io.InputStreamReader(conn.getErrorStream(), StandardCharsets.UTF_8);
						in = new BufferedReader(reader);
					}
				}
				// If no reader was opened, the response text stays "".
				String response = "";
				if (in != null) {
					try (BufferedReader reader = in) {
						response = IOUtils.toString(reader);
					}
				}
				httpResponse = new HttpResponse(conn.getResponseCode(), response);
			} finally {
				conn.disconnect();
			}
		} else if (fullUrl.startsWith("http")) {
			// Same sequence as the HTTPS branch, on a plain HttpURLConnection.
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			try {
				conn.setRequestMethod(httpRequest.getHttpMethod().toString());
				if (!httpRequest.getHeaderParams().isEmpty()) {
					Map<String, String> headerParams = httpRequest.getHeaderParams();
					headerParams.entrySet().stream().forEach(entry -> {
						conn.setRequestProperty(entry.getKey(), entry.getValue());
					});
				}
				if (httpRequest.getContent() != null && !httpRequest.getContent().isEmpty()) {
					conn.setDoOutput(true);
					try (OutputStream outputStream = conn.getOutputStream()) {
						outputStream.write(httpRequest.getContent().getBytes(StandardCharsets.UTF_8));
						outputStream.flush();
					}
				}
				BufferedReader in = null;
				if (conn.getResponseCode() < 300) {
					if (conn.getHeaderField("Content-Encoding") != null && "gzip".equals(conn.getHeaderField("Content-Encoding"))) {
						// esto es gzip
						GZIPInputStream gzis = new GZIPInputStream(conn.getInputStream());
						java.io.InputStreamReader reader = new java.io.InputStreamReader(gzis, StandardCharsets.UTF_8);
						in = new BufferedReader(reader);
					} else {
						java.io.InputStreamReader reader = new java.io.InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8);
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
							java.io.InputStreamReader reader = new java.io.InputStreamReader(gzis, StandardCharsets.UTF_8);
							in = new BufferedReader(reader);
						}
					} else if (conn.getErrorStream() != null) {
						java.io.InputStreamReader reader = new java.io.InputStreamReader(conn.getErrorStream(), StandardCharsets.UTF_8);
						in = new BufferedReader(reader);
					}
				}
				String response = "";
				if (in != null) {
					try (BufferedReader reader = in) {
						response = IOUtils.toString(reader);
					}
				}
				httpResponse = new HttpResponse(conn.getResponseCode(), response);
			} finally {
				conn.disconnect();
			}
		}
		return httpResponse;
	}

}
