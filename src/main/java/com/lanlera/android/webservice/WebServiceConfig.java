/*
 * Holds the fixed production and test host URLs that UriBuilder reads to form request addresses.
 */
package com.lanlera.android.webservice;

public class WebServiceConfig {
	private static final boolean TEST = false;

	private static final String HOST = "http://127.0.0.1:18765/analysis";

	private static final String TEST_HOST = "";

	public String getHost() {
		return HOST;
	}

	public String getTestHost() {
		return TEST_HOST;
	}

}
