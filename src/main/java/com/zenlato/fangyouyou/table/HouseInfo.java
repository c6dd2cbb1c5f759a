/*
 * Exposes one listing's fields through getters only. The class has no setters or constructor
 * arguments, so an instance's values come from whatever fills its private fields directly.
 */
package com.zenlato.fangyouyou.table;

/**
 * One listing; zufang_price is 0 for a sale listing.
 */
public class HouseInfo {

	private int id;
	private String name;
	private String pic;
	private float zufang_price;
	private float ershou_sprice;
	/**
	 * The type is a String here, unlike AreaPoint, whose type is an int.
	 */
	private String type;
	private float area;
	private String floor;
	private String time;
	private int has_video;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPic() {
		return pic;
	}

	public float getZufang_price() {
		return zufang_price;
	}

	public float getErshou_sprice() {
		return ershou_sprice;
	}

	public String getType() {
		return type;
	}

	public float getArea() {
		return area;
	}

	public String getFloor() {
		return floor;
	}

	public String getTime() {
		return time;
	}

	public int getHas_video() {
		return has_video;
	}
}
