/*
 * Holds one chart line: its point values as an int array stored as given, the colour ints of its
 * points and of the line, and its name.
 */
package com.jaldara.jsaq.util;

/**
 * One line of the chart: its points, colours and name.
 */
public class LineInfo {
	private int[] points;
	private int pointColor;
	private int lineColor;
	private String name;

	public int[] getPoints() {
		return points;
	}

	public void setPoints(int[] points) {
		this.points = points;
	}

	public int getPointColor() {
		return pointColor;
	}

	public void setPointColor(int pointColor) {
		this.pointColor = pointColor;
	}

	public int getLineColor() {
		return lineColor;
	}

	public void setLineColor(int lineColor) {
		this.lineColor = lineColor;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
