package com.ralrinor.charts;

import java.util.ArrayList;

/**
 * A line through points, in order, drawn with its attributes.
 */
public class PathOnChart {
	ArrayList<PointOnChart> points;
	PathAttributes attributes;

	public PathOnChart(ArrayList<PointOnChart> pointsArg, PathAttributes attributesArg) {
		points = pointsArg;
		attributes = attributesArg;
	}
}
