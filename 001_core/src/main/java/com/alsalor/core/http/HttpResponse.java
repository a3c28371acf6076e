package com.alsalor.core.http;

/**
 * Respuesta de un HttpRequest: código de estado y cuerpo en texto.
 */
public class HttpResponse {

	private int code;

	private String response;

	public HttpResponse(int code, String response) {
		this.code = code;
		this.response = response;
	}

	public int getCode() {
		return code;
	}

	public String getResponse() {
		return response;
	}

}
