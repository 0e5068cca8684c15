package com.ralrinor.charts;

/**
 * A point of a path, in the chart's own units.
 */
public class PointOnChart {
	public float x, y;

	public PointOnChart(float xArg, float yArg) {
		x = xArg;
		y = yArg;
	}
}
