/*
 * Declares a get/set contract for holding one untyped Object value.
 */
package com.zenlato.fangyouyou.tool;

public interface Value {

	public void SetValue(Object value);
	
	public Object GetValue();
}
