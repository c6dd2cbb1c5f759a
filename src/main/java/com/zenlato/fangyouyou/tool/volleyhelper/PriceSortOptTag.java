/*
 * Plain holder pairing a display text with a parameter string, both as public mutable fields.
 */
package com.zenlato.fangyouyou.tool.volleyhelper;

public class PriceSortOptTag {
	public String text;
	public String param;
}
