package com.zenlato.fangyouyou.tool.volleyhelper;

import com.google.gson.JsonElement;

/**
 * The server's usual answer: a state (-1 when nothing matched) and its data.
 */
public class VollyResponse {

	private int state;
	private JsonElement data;

	public int getState() {
		return state;
	}

	public JsonElement getData() {
		return data;
	}
}
