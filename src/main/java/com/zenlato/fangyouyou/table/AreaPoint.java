package com.zenlato.fangyouyou.table;

/**
 * A district with its listing count; type 1 is sale, anything else rent.
 */
public class AreaPoint {

	private String name;
	private double lat;
	private double lon;
	private int num;
	private int type;

	public String getName() {
		return name;
	}

	public double getLat() {
		return lat;
	}

	public double getLon() {
		return lon;
	}

	public int getNum() {
		return num;
	}

	public int getType() {
		return type;
	}
}
