/*
 * Shows a full-screen line chart of past scores from the scoreboard database, with a flat
 * reference line at 10000, and any touch on the chart closes the screen with RESULT_OK. onCreate
 * draws the chart once through drawProgress. drawProgress builds the score path first and the
 * reference line second, because the reference line's length comes from numberOfGames, which only
 * the score pass sets.
 */
package com.ralrinor.antkiller;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralrinor.charts.LineChartAttributes;
import com.ralrinor.charts.LineChartView;
import com.ralrinor.charts.PathAttributes;
import com.ralrinor.charts.PathOnChart;
import com.ralrinor.charts.PointOnChart;

import java.util.ArrayList;

public class HistoryGraph extends Activity {

	protected MyApp appState;
	private TextView header;
	private FrameLayout graph_layout;
	private int numberOfGames;
	public String[] resultNames = new String[] { "scores", "wasps" };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.history_graph);

		appState = ((MyApp) getApplicationContext());
		header = (TextView) findViewById(R.id.graph_title);
		graph_layout = (FrameLayout) findViewById(R.id.graph);
		graph_layout.setOnTouchListener(new Button.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent m) {
				setResult(RESULT_OK);
				finish();
				return true;
			}
		});

		drawProgress(1);
	}

	public void drawProgress(int gameType) {
		String[] headers = getResources()
				.getStringArray(R.array.scoreboard_headers);
		// gameType indexes the scoreboard_headers string array, so it must lie within that array's
		// bounds.
		header.setText(headers[gameType]);

		ArrayList<PathOnChart> paths = new ArrayList<PathOnChart>();
		// Order matters: getScoresToDraw sets numberOfGames, and getEinsteinLine and the x-axis
		// maximum below both read it.
		paths.add(getScoresToDraw(gameType));
		paths.add(getEinsteinLine());

		LineChartAttributes lineChartAttributes = new LineChartAttributes();
		lineChartAttributes.setBackgroundColor("#000000");
		lineChartAttributes.set_max_x_value(Integer.toString(numberOfGames));
		lineChartAttributes.setGridVisible(false);

		// Clearing first means a repeated call replaces the chart instead of stacking a second one
		// in the frame.
		graph_layout.removeAllViews();
		graph_layout.addView(new LineChartView(HistoryGraph.this, paths,
				lineChartAttributes));
	}

	private PathOnChart getScoresToDraw(int gametype) {
		// Reads every row of the "scores" table in cursor order. A score is kept only if it is at
		// least half the highest score seen before it, and kept points get consecutive x
		// positions, so dropped games leave no gaps. E.g. scores 100, 40, 300: 100 is kept (200 >=
		// 0), 40 is dropped (80 < 100) and 300 is kept, giving x 0 and 1 and a peak label of 300.
		Cursor c = appState.scoreboardDb.fetchAllScores("scores");

		ArrayList<PointOnChart> points1 = new ArrayList<PointOnChart>();

		PathAttributes pathAttributes1 = new PathAttributes();

		// With no rows, the path is empty with default attributes, and numberOfGames keeps its
		// previous value (0 on the first draw).
		if (c.getCount() != 0) {
			int iScore = c.getColumnIndex("score");
			float maxScore = 0;

			c.moveToFirst();
			int i = 0;
			while (c.isAfterLast() == false) {
				float value = c.getFloat(iScore);
				if (2 * value >= maxScore) {
					points1.add(new PointOnChart(i, value));
					i++;
				}
				if (value > maxScore)
					maxScore = value;

				c.moveToNext();
			}
			numberOfGames = i;

			pathAttributes1.setPointColor("#00FF00");
			pathAttributes1.setPathColor("#00FF00");
			pathAttributes1.setStrokeWidthOfPath(3);
			// The peak label is the highest score truncated to an int.
			pathAttributes1.setPeakName(Integer.toString((int) maxScore));

		}
		c.close();
		return new PathOnChart(points1, pathAttributes1);
	}

	private PathOnChart getEinsteinLine() {

		ArrayList<PointOnChart> points = new ArrayList<PointOnChart>();

		// Horizontal line at y 10000 from x 0 to the last kept game. The end is clamped to at
		// least 1 so the line still has length when fewer than two games were kept.
		points.add(new PointOnChart(0, 10000));
		points.add(new PointOnChart(
				Math.max(numberOfGames - 1, 1), 10000));

		PathAttributes pathAttributes1 = new PathAttributes();

		pathAttributes1.setPointColor("#999999");
		pathAttributes1.setPathColor("#999999");
		pathAttributes1.setStrokeWidthOfPath(3);
		pathAttributes1.setPathName("10000");

		return new PathOnChart(points, pathAttributes1);
	}
}
