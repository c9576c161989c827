package com.lanlera.android.request;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * Volley request whose JSON answer is parsed by Gson into the TypeToken's type. Built without
 * params it is a GET; with params it is a POST of those form params.
 */
public class GsonRequest<T> extends Request<T> {

	private final Gson mGson = new Gson();
	private final TypeToken<T> mTypeToken;
	private final Map<String, String> mPostParams;
	private final Response.Listener<T> mListener;
	/**
	 * Initial socket timeout in milliseconds, 40 s.
	 */
	private static final int SOCKET_TIMEOUT = 40000;
	/**
	 * The server's JSON is UTF-8 when its Content-Type names no charset.
	 */
	private static final String DEFAULT_CHARSET = "utf-8";

	public GsonRequest(String url, TypeToken<T> typeToken, Response.Listener<T> listener, Response.ErrorListener errorListener) {
		this(Method.GET, url, typeToken, null, listener, errorListener);
	}

	public GsonRequest(String url, TypeToken<T> typeToken, Map<String, String> postParams, Response.Listener<T> listener, Response.ErrorListener errorListener) {
		this(Method.POST, url, typeToken, postParams, listener, errorListener);
	}

	private GsonRequest(int method, String url, TypeToken<T> typeToken, Map<String, String> postParams, Response.Listener<T> listener, Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		this.mTypeToken = typeToken;
		this.mPostParams = postParams;
		this.mListener = listener;
		this.setRetryPolicy(getMyRetryPolicy());
	}

	protected Map<String, String> getParams() throws AuthFailureError {
		// Null params (a GET) fall back to Volley's default, which sends no body params.
		return mPostParams != null ? mPostParams : super.getParams();
	}

	private RetryPolicy getMyRetryPolicy() {
		// One retry with backoff 1.0, as in NormalRequest.
		return new DefaultRetryPolicy(SOCKET_TIMEOUT, 1, 1.0f);
	}

	@Override
	protected void deliverResponse(T response) {
		mListener.onResponse(response);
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
