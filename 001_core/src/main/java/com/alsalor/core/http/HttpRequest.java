/*
 * Holds one outgoing HTTP call: its URL, method, headers, query parameters and a body. The body is
 * given either as one object or as key/value pairs, and is turned into a string on demand. The add
 * methods return the same instance so calls can be chained. Only the two argument constructors
 * create the maps, so an instance made with the no-argument constructor needs its maps set before
 * any add or getContent call. getContent chooses form encoding or JSON from the Content-Type
 * header, and HttpRequestManagement.send reads all of these parts to perform the call.
 */
package com.alsalor.core.http;

import com.alsalor.core.CoreGlobal;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

public class HttpRequest {

	public enum HttpMethod {
		GET, HEAD, POST, PUT, PATCH, DELETE, OPTIONS, TRACE
	};

	private static final Logger LOG = Logger.getLogger(HttpRequest.class.getName());

	private String url;

	private HttpMethod httpMethod;

	private Map<String, String> headerParams;

	private Map<String, String> queryParams;

	/**
	 * Key/value body used when content is null; values are typed Object so any JSON-serialisable
	 * value fits, although addContentParam only accepts strings.
	 */
	private Map<String, Object> contentParams;

	/**
	 * When set, this object takes precedence over contentParams for the JSON body, but form
	 * encoding ignores it.
	 */
	private Object content;

	public HttpRequest() {
	}

	/**
	 * Constructor
	 *
	 * @param url        dirección a la cual intentar conectar
	 * @param httpMethod metodo HTTP GET/POST/PUT
	 */
	public HttpRequest(String url, HttpMethod httpMethod) {
		this.url = url;
		this.httpMethod = httpMethod;
		this.headerParams = new HashMap<>();
		this.queryParams = new HashMap<>();
		this.contentParams = new HashMap<>();
	}

	/**
	 * Constructor por defecto con cabecera de tipo de contenido
	 *
	 * @param url         dirección a la cual intentar conectar
	 * @param httpMethod  metodo HTTP GET/POST/PUT
	 * @param contentType tipo de contenido en la cabecera
	 */
	public HttpRequest(String url, HttpMethod httpMethod, String contentType) {
		this.url = url;
		this.httpMethod = httpMethod;
		this.headerParams = new HashMap<>();
		// getContent compares this header with a case-sensitive equals, so only the exact value
		// "application/x-www-form-urlencoded" selects form encoding.
		this.headerParams.put("Content-Type", contentType);
		this.queryParams = new HashMap<>();
		this.contentParams = new HashMap<>();
	}

	/**
	 * Agregar parámetro de cabecera
	 *
	 * @param key   clave
	 * @param value valor
	 * @return HttpRequest
	 */
	public HttpRequest addHeaderParam(String key, String value) {
		// A repeated key replaces the earlier value, since the HashMap keeps one entry per key.
		this.headerParams.put(key, value);
		return this;
	}

	/**
	 * Agregar parámetro de consulta
	 *
	 * @param key   clave
	 * @param value valor
	 * @return HttpRequest
	 */
	public HttpRequest addQueryParam(String key, String value) {
		this.queryParams.put(key, value);
		return this;
	}

	/**
	 * @return the url
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * @param url the url to set
	 */
	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * @return the httpMethod
	 */
	public HttpMethod getHttpMethod() {
		return httpMethod;
	}

	/**
	 * @param httpMethod the httpMethod to set
	 */
	public void setHttpMethod(HttpMethod httpMethod) {
		this.httpMethod = httpMethod;
	}

	/**
	 * @return the headerParams
	 */
	public Map<String, String> getHeaderParams() {
		return headerParams;
	}

	/**
	 * @param headerParams the headerParams to set
	 */
	public void setHeaderParams(Map<String, String> headerParams) {
		// Replacing the map drops any Content-Type put there by the constructor unless the new map
		// holds it too.
		this.headerParams = headerParams;
	}

	/**
	 * @return the queryParams
	 */
	public Map<String, String> getQueryParams() {
		return queryParams;
	}

	/**
	 * @param queryParams the queryParams to set
	 */
	public void setQueryParams(Map<String, String> queryParams) {
		this.queryParams = queryParams;
	}

	public Map<String, Object> getContentParams() {
		return contentParams;
	}

	public void setContentParams(Map<String, Object> contentParams) {
		this.contentParams = contentParams;
	}

	/**
	 * Agregar parámetro de contenido
	 *
	 * @param key   clave
	 * @param value valor
	 * @return HttpRequest
	 */
	public HttpRequest addContentParam(String key, String value) {
		this.contentParams.put(key, value);
		return this;
	}

	/**
	 * @param obj el contenido a enviar
	 * @return HttpRequest
	 */
	public HttpRequest addContent(Object obj) {
		this.content = obj;
		return this;
	}

	/**
	 * Builds the body string on each call. With the form Content-Type it joins contentParams as
	 * key=value pairs in HashMap order, URL-encoded in UTF-8, so {a=1, b=x} gives "a=1&b=x" and an
	 * empty map gives "". Otherwise it returns the JSON of content, else the JSON of a non-empty
	 * contentParams, else null. HttpRequestManagement writes no body for both null and "".
	 */
	public String getContent() throws UnsupportedEncodingException {
		if ("application/x-www-form-urlencoded".equals(headerParams.get("Content-Type"))) {
			String content = "";
			for (Map.Entry<String, Object> entry : contentParams.entrySet()) {
				// The separator test looks at the string built so far, so the first pair gets no
				// leading "&".
				content += (content.equals("") ? "" : "&") + URLEncoder.encode(entry.getKey(), "UTF-8") + "="
						+ URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8");
			}
			return content;
		} else {
			String contenido = null;
			if (this.content != null) {
				// Serialised through the shared CoreGlobal.gson instance.
				contenido = CoreGlobal.gson.toJson(this.content);
			} else if (!this.contentParams.isEmpty()) {
				contenido = CoreGlobal.gson.toJson(this.contentParams);
			}
			return contenido;
		}
	}

	@Override
	public String toString() {
		return "HttpRequest{" + "url=" + url + ", httpMethod=" + httpMethod + ", headerParams=" + headerParams
				+ ", queryParams=" + queryParams + ", contentParams=" + contentParams + ", content=" + content + '}';
	}

}
