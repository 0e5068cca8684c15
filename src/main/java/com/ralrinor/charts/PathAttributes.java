package com.ralrinor.charts;

/**
 * How a path is drawn: colours as "#RRGGBB", the line's width, and the names written by the
 * line and by its highest point (none when null).
 */
public class PathAttributes {
	String pointColor = "#FFFFFF";
	String pathColor = "#FFFFFF";
	int strokeWidthOfPath = 1;
	String peakName;
	String pathName;

	public void setPointColor(String color) {
		pointColor = color;
	}

	public void setPathColor(String color) {
		pathColor = color;
	}

	public void setStrokeWidthOfPath(int width) {
		strokeWidthOfPath = width;
	}

	public void setPeakName(String name) {
		peakName = name;
	}

	public void setPathName(String name) {
		pathName = name;
	}
}
