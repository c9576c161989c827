package com.lanlera.android.request;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * NormalRequest whose JSON answer is parsed by Gson into the TypeToken's type. Built without
 * params it is a GET; with params it is a POST of those form params.
 */
public class GsonRequest<T> extends NormalRequest<T> {

	private final Gson mGson = new Gson();
	private final TypeToken<T> mTypeToken;
	/**
	 * The server's JSON is UTF-8 when its Content-Type names no charset.
	 */
	private static final String DEFAULT_CHARSET = "utf-8";

	public GsonRequest(String url, TypeToken<T> typeToken, Response.Listener<T> listener, Response.ErrorListener errorListener) {
		super(url, listener, errorListener);
		this.mTypeToken = typeToken;
	}

	public GsonRequest(String url, TypeToken<T> typeToken, Map<String, String> postParams, Response.Listener<T> listener, Response.ErrorListener errorListener) {
		super(url, postParams, listener, errorListener);
		this.mTypeToken = typeToken;
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		try {
			String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, DEFAULT_CHARSET));
			T result = mGson.fromJson(json, mTypeToken.getType());
			return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			return Response.error(new ParseError(e));
		} catch (JsonSyntaxException e) {
			return Response.error(new ParseError(e));
		}
	}

}
