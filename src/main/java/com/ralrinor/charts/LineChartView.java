package com.ralrinor.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import java.util.ArrayList;

/**
 * Draws paths scaled to the view: x from 0 at the left to the max x value at the right, y from 0
 * at the bottom to the highest point of all paths at the top.
 */
public class LineChartView extends View {
	private static int MARGIN = 30;      //pixels kept free around the chart for the names
	private static int GRID_LINES = 10;  //grid cells each way
	private static int POINT_RADIUS = 3;
	private static int TEXT_SIZE = 20;

	private ArrayList<PathOnChart> paths;
	private LineChartAttributes attributes;
	private Paint paint;
	private float maxX, maxY, chartWidth, chartHeight;

	public LineChartView(Context context, ArrayList<PathOnChart> pathsArg,
			LineChartAttributes attributesArg) {
		super(context);
		paths = pathsArg;
		attributes = attributesArg;
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(TEXT_SIZE);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(Color.parseColor(attributes.backgroundColor));
		// At least 1 each way, so 0 games or no points still scale.
		maxX = Math.max(Float.parseFloat(attributes.maxXValue), 1);
		maxY = 1;
		for (PathOnChart path : paths) {
			for (PointOnChart point : path.points) {
				maxY = Math.max(maxY, point.y);
			}
		}
		chartWidth = getWidth() - 2 * MARGIN;
		chartHeight = getHeight() - 2 * MARGIN;

		if (attributes.gridVisible) {
			paint.setColor(Color.DKGRAY);
			paint.setStrokeWidth(1);
			for (int i = 0; i <= GRID_LINES; i++) {
				float x = MARGIN + chartWidth * i / GRID_LINES;
				float y = MARGIN + chartHeight * i / GRID_LINES;
				canvas.drawLine(x, MARGIN, x, MARGIN + chartHeight, paint);
				canvas.drawLine(MARGIN, y, MARGIN + chartWidth, y, paint);
			}
		}

		for (PathOnChart path : paths) {
			drawPath(canvas, path);
		}
	}

	private void drawPath(Canvas canvas, PathOnChart path) {
		PathAttributes pathAttributes = path.attributes;
		int pathColor = Color.parseColor(pathAttributes.pathColor);
		int pointColor = Color.parseColor(pathAttributes.pointColor);
		paint.setStrokeWidth(pathAttributes.strokeWidthOfPath);
		PointOnChart previous = null;
		PointOnChart peak = null;
		for (PointOnChart point : path.points) {
			if (previous != null) {
				paint.setColor(pathColor);
				canvas.drawLine(chartX(previous), chartY(previous), chartX(point), chartY(point), paint);
			}
			paint.setColor(pointColor);
			canvas.drawCircle(chartX(point), chartY(point), POINT_RADIUS, paint);
			if (peak == null || point.y > peak.y)
				peak = point;
			previous = point;
		}
		if (previous == null)
			return;
		paint.setColor(pathColor);
		// The path's name by its last point, the peak's name above the highest point.
		if (pathAttributes.pathName != null)
			canvas.drawText(pathAttributes.pathName, chartX(previous) - MARGIN, chartY(previous) - POINT_RADIUS, paint);
		if (pathAttributes.peakName != null)
			canvas.drawText(pathAttributes.peakName, chartX(peak), chartY(peak) - POINT_RADIUS, paint);
	}

	private float chartX(PointOnChart point) {
		return MARGIN + point.x * chartWidth / maxX;
	}

	private float chartY(PointOnChart point) {
		return MARGIN + chartHeight - point.y * chartHeight / maxY;
	}
}
