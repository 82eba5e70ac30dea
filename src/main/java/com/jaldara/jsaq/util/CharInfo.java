/*
 * Holds a chart's title, how many marks its x and y scales have, and the label arrays for the
 * bottom x scale and the left and right y scales. The setters store each array as given, without
 * copying it.
 */
package com.jaldara.jsaq.util;

/**
 * The chart's title and scale labels.
 */
public class CharInfo {
	private String title;
	/**
	 * The number of x-scale marks; nothing here ties it to the length of the label arrays.
	 */
	private int xScaleNum;
	private int yScaleNum;
	private String[] xScaleDownLable;
	private String[] yScaleLeftLable;
	private String[] yScaleRightLable;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setxScaleNum(int xScaleNum) {
		this.xScaleNum = xScaleNum;
	}

	public void setyScaleNum(int yScaleNum) {
		this.yScaleNum = yScaleNum;
	}

	public String[] getxScaleDownLable() {
		return xScaleDownLable;
	}

	public void setxScaleDownLable(String[] xScaleDownLable) {
		this.xScaleDownLable = xScaleDownLable;
	}

	public void setyScaleLeftLable(String[] yScaleLeftLable) {
		this.yScaleLeftLable = yScaleLeftLable;
	}

	public void setyScaleRightLable(String[] yScaleRightLable) {
		this.yScaleRightLable = yScaleRightLable;
	}
}
