/*
 * Sends one HTTP or HTTPS request described by an HttpRequest and returns its status code and body
 * text. The static send method builds the final URL from the query parameters and opens a
 * connection based on the URL scheme. It then applies the method and headers, writes any body, and
 * reads the response. Codes under 300 are read from the input stream and other codes from the
 * error stream, with gzip bodies decompressed. Both scheme branches run the same steps and
 * disconnect in a finally block.
 */
package com.alsalor.core.extras;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.logging.Logger;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;

import org.apache.commons.io.IOUtils;

public class HttpRequestManagement {

	private static final Logger LOG = Logger.getLogger(HttpRequestManagement.class.getName());

	/**
	 * Returns null when the final URL starts with neither "https" nor "http"; URL and I/O errors
	 * propagate to the caller.
	 */
	public static HttpResponse send(HttpRequest httpRequest) throws Exception {
		String fullUrl = httpRequest.getUrl();
		if (!httpRequest.getQueryParams().isEmpty()) {
			Map<String, String> queryParams = httpRequest.getQueryParams();
			for (Map.Entry<String, String> entry : queryParams.entrySet()) {
				fullUrl += (fullUrl.indexOf('?') < 0 ? "?" : "&") + entry.getKey() + "="
						+ URLEncoder.encode(entry.getValue(), "UTF-8");
			}
		}

		URL url = new URL(fullUrl);

		HttpResponse httpResponse = null;

		// The https test must come first, because every https URL also starts with http.
		if (fullUrl.startsWith("https")) {
			HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
			try {
				conn.setRequestMethod(httpRequest.getHttpMethod().toString());

				// Headers are set before the body is written or the status is read, since either
				// of those opens the connection.
				if (!httpRequest.getHeaderParams().isEmpty()) {
					Map<String, String> headerParams = httpRequest.getHeaderParams();
					headerParams.entrySet().stream()
							.forEach(headerEntry -> conn.setRequestProperty(headerEntry.getKey(), headerEntry.getValue()));
				}

				// A body is sent only for non-empty content; setDoOutput must precede
				// getOutputStream, and the stream is closed before the response is read.
				if (httpRequest.getContent() != null && !httpRequest.getContent().isEmpty()) {
					conn.setDoOutput(true);
					try (OutputStream outputStream = conn.getOutputStream()) {
						outputStream.write(httpRequest.getContent().getBytes(StandardCharsets.UTF_8));
						outputStream.flush();
					}
				}

				BufferedReader in = null;

				// Reading the status code completes the request; codes below 300 take the normal
				// input stream.
				if (conn.getResponseCode() < 300) {
					// Decompression applies only when Content-Encoding is exactly gzip; any other
					// value is read as plain UTF-8 text.
					if (conn.getHeaderField("Content-Encoding") != null
							&& "gzip".equals(conn.getHeaderField("Content-Encoding"))) {
						GZIPInputStream gzis = new GZIPInputStream(conn.getInputStream());
						InputStreamReader reader = new InputStreamReader(gzis, StandardCharsets.UTF_8);
						in = new BufferedReader(reader);
					} else {
						InputStreamReader reader = new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8);
						in = new BufferedReader(reader);
					}
				} else {
					// Codes of 300 and above are logged at severe level before any error body is
					// read.
					LOG.severe(conn.toString() + " Status Code: " + conn.getResponseCode());
					if (conn.getHeaderField("Content-Encoding") != null
							&& "gzip".equals(conn.getHeaderField("Content-Encoding"))) {
						GZIPInputStream gzis = null;
						// Prefers the error stream and falls back to the input stream when there
						// is none.
						if (conn.getErrorStream() != null) {
							gzis = new GZIPInputStream(conn.getErrorStream());
						} else if (conn.getInputStream() != null) {
							gzis = new GZIPInputStream(conn.getInputStream());
						}

						if (gzis != null) {
							InputStreamReader reader = new InputStreamReader(gzis, StandardCharsets.UTF_8);
							in = new BufferedReader(reader);
						}
					} else {
						if (conn.getErrorStream() != null) {
							InputStreamReader reader = new InputStreamReader(conn.getErrorStream(), StandardCharsets.UTF_8);
							in = new BufferedReader(reader);
						}
					}
				}

				// Stays empty when no stream was available, so the result still carries the status
				// code.
				String response = "";
				if (in != null) {
					// Try-with-resources closes the reader chain and its underlying stream once
					// the whole body is read into one string.
					try (BufferedReader reader = in) {
						response = IOUtils.toString(reader);
					}
				}
				httpResponse = new HttpResponse(conn.getResponseCode(), response);
			} finally {
				// Runs even when writing or reading throws.
				conn.disconnect();
			}
		} else if (fullUrl.startsWith("http")) {
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			try {
				conn.setRequestMethod(httpRequest.getHttpMethod().toString());

				if (!httpRequest.getHeaderParams().isEmpty()) {
					Map<String, String> headerParams = httpRequest.getHeaderParams();
					headerParams.entrySet().stream()
							.forEach(headerEntry -> conn.setRequestProperty(headerEntry.getKey(), headerEntry.getValue()));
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
					if (conn.getHeaderField("Content-Encoding") != null
							&& "gzip".equals(conn.getHeaderField("Content-Encoding"))) {
						GZIPInputStream gzis = new GZIPInputStream(conn.getInputStream());
						InputStreamReader reader = new InputStreamReader(gzis, StandardCharsets.UTF_8);
						in = new BufferedReader(reader);
					} else {
						InputStreamReader reader = new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8);
						in = new BufferedReader(reader);
					}
				} else {

					LOG.severe(conn.toString() + " Status Code: " + conn.getResponseCode());
					if (conn.getHeaderField("Content-Encoding") != null
							&& "gzip".equals(conn.getHeaderField("Content-Encoding"))) {
						GZIPInputStream gzis = null;
						// For gzip error bodies this branch tries only the error stream; without
						// one the body stays empty.
						if (conn.getErrorStream() != null) {
							gzis = new GZIPInputStream(conn.getErrorStream());
						}

						if (gzis != null) {
							InputStreamReader reader = new InputStreamReader(gzis, StandardCharsets.UTF_8);
							in = new BufferedReader(reader);
						}
					} else {
						if (conn.getErrorStream() != null) {
							InputStreamReader reader = new InputStreamReader(conn.getErrorStream(), StandardCharsets.UTF_8);
							in = new BufferedReader(reader);
						}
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
