/*
 * Saves scores through MyApp.saveScore, opens HistoryGraph from the menu, and draws its
 * LineChartView into a bitmap with native graphics, so the score line can be found by counting its
 * pixels. One test checks that stored scores are drawn and that a tap closes the chart; the other
 * that with no scores the chart still opens and draws no score line.
 */
package com.ralrinor.antkiller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralrinor.charts.LineChartView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Job 8: the progress chart of the stored scores. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HistoryGraphTest {
	/**
	 * Opaque pure green; a pixel counts only on an exact match, so blended anti-aliased edge
	 * pixels are left out.
	 */
	private static final int SCORE_LINE = 0xFF00FF00;

	/* Opens the chart from the menu and draws it into a bitmap; returns the score line's pixels */
	private int drawnScorePixels(HistoryGraph graph) {
		assertEquals("Survival", ((TextView) graph.findViewById(R.id.graph_title)).getText().toString());
		View chart = ((ViewGroup) graph.findViewById(R.id.graph)).getChildAt(0);
		assertTrue(chart instanceof LineChartView);
		Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
		// At 300 by 200 with a 30 pixel margin, the chart area is 240 by 140.
		chart.layout(0, 0, 300, 200);
		chart.draw(new Canvas(bitmap));
		int pixels = 0;
		for (int x = 0; x < 300; x++)
			for (int y = 0; y < 200; y++)
				if (bitmap.getPixel(x, y) == SCORE_LINE)
					pixels++;
		return pixels;
	}

	@Test
	public void storedScoresAreDrawnAndATouchCloses() throws Exception {
		MyApp app = AppDriver.app();
		// Three scores, saved oldest first; 12000 sets the chart's top.
		for (int score : new int[] { 4000, 12000, 9000 }) {
			app.score = score;
			app.saveScore();
		}
		BasicMenu menu = AppDriver.startMenu().get();
		HistoryGraph graph = AppDriver.click(menu, R.id.progress, HistoryGraph.class).get();
		// More than 100 matching pixels means the lines between the points were drawn, not only
		// the points.
		assertTrue(drawnScorePixels(graph) > 100);

		// A tap anywhere on the graph closes it with RESULT_OK.
		AppDriver.tap(graph.findViewById(R.id.graph), 10, 10);
		assertTrue(graph.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(graph).getResultCode());
	}

	@Test
	public void noScoresStillOpens() throws Exception {
		BasicMenu menu = AppDriver.startMenu().get();
		HistoryGraph graph = AppDriver.click(menu, R.id.progress, HistoryGraph.class).get();
		// With no scores nothing is drawn in the score line's colour.
		assertEquals(0, drawnScorePixels(graph));
	}
}
