/*
 * A Volley request that passes the raw response body to its listener as a String, decoded with the
 * charset named in the response headers and cached according to those headers. The constructors
 * choose either GET with no body or POST with form parameters. Every constructor path ends in the
 * three-argument-plus form, which sets a 40-second timeout with one retry.
 */
package com.lanlera.android.request;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public class NormalRequest<T> extends Request<T> {

	private final Map<String, String> mPostParams;
	private final Response.Listener<T> mListener;
	private static final int SOCKET_TIMEOUT = 40000;

	public NormalRequest(String url, Response.Listener<T> listener, Response.ErrorListener errorListener) {
		// Passing null params makes getParams fall back to the base class, so a GET request
		// carries no body.
		this(Method.GET, url, null, listener, errorListener);
	}

	public NormalRequest(String url, Map<String, String> postParams, Response.Listener<T> listener, Response.ErrorListener errorListener) {
		this(Method.POST, url, postParams, listener, errorListener);
	}

	public NormalRequest(int method, String url, Map<String, String> postParams, Response.Listener<T> listener, Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		this.mPostParams = postParams;
		this.mListener = listener;
		// DefaultRetryPolicy(40000 ms, 1 retry, multiplier 1.0), so the retry also waits 40
		// seconds rather than a longer backed-off time.
		this.setRetryPolicy(getMyRetryPolicy());
	}

	public Map<String, String> getHeaders() throws AuthFailureError {
		return super.getHeaders();
	}

	protected Map<String, String> getParams() throws AuthFailureError {
		// Volley form-encodes this map as the POST body; when it is null, the base implementation
		// is used.
		return mPostParams != null ? mPostParams : super.getParams();
	}

	public Map<String, String> getParamsMap() {
		return mPostParams;
	}
	

	private RetryPolicy getMyRetryPolicy() {
		return new DefaultRetryPolicy(SOCKET_TIMEOUT, 1, 1.0f);
	}

	@Override
	protected void deliverResponse(T response) {
		// Volley calls this after a successful parse; the listener passed to the constructor must
		// not be null.
		mListener.onResponse(response);
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		try {
			String str = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			// The body is always parsed as a String, so T is expected to be String for the
			// listener's type to match.
			return (Response<T>) Response.success(str, HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			// Raised when the response headers name a charset that this runtime does not support;
			// Volley routes the ParseError to the error listener.
			return Response.error(new ParseError(e));
		} catch (JsonSyntaxException e) {
			return Response.error(new ParseError(e));
		}
	}

}
