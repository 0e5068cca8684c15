package com.ralrinor.charts;

/**
 * The chart's background colour ("#RRGGBB"), the x value at its right edge, and whether a grid
 * is drawn.
 */
public class LineChartAttributes {
	String backgroundColor = "#FFFFFF";
	String maxXValue = "1";
	boolean gridVisible = true;

	public void setBackgroundColor(String color) {
		backgroundColor = color;
	}

	public void set_max_x_value(String value) {
		maxXValue = value;
	}

	public void setGridVisible(boolean visible) {
		gridVisible = visible;
	}
}
