package com.zenlato.fangyouyou.tool.volleyhelper;

import java.util.Map;

/**
 * One request for VollyRequestManager: a Volley method, the url and its parameters.
 */
public class VollyBean {

	private int method;
	private String url;
	private Map<String, String> params;

	public VollyBean(int method, String url, Map<String, String> params) {
		this.method = method;
		this.url = url;
		this.params = params;
	}

	public int getMethod() {
		return method;
	}

	public String getUrl() {
		return url;
	}

	public Map<String, String> getParams() {
		return params;
	}
}
