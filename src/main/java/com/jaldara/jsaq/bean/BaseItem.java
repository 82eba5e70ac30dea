/*
 * Contract for items that expose their values as a String array, in an order each implementation
 * fixes.
 */
package com.jaldara.jsaq.bean;

public interface BaseItem {
	public String[] get();
}
