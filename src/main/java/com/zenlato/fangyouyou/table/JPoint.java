/*
 * Holds a community's ids, name, count and coordinates, with a getter and a setter for each field.
 * As a LitePal DataSupport subclass, its fields are what LitePal stores and reads back as a table
 * row.
 */
package com.zenlato.fangyouyou.table;

import org.litepal.crud.DataSupport;

/**
 * A community on the map, as the server lists it; also a search history row (LitePal).
 */
public class JPoint extends DataSupport {

	private int id;
	/**
	 * A second integer kept beside id. Nothing in this class ties the two together.
	 */
	private int id2;
	private String name;
	private int num;
	private double lat;
	private double lon;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getId2() {
		return id2;
	}

	public void setId2(int id2) {
		this.id2 = id2;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLon() {
		return lon;
	}

	public void setLon(double lon) {
		this.lon = lon;
	}
}
