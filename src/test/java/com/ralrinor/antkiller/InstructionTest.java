/*
 * Checks the help screen reached from the menu. Each tap on its view moves the image through four
 * drawables, and a second tap made at once leaves the frame as it is. The tap on the last frame
 * finishes the activity with the result code RESULT_FIRST_USER + 5.
 */
package com.ralrinor.antkiller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 9: the four help frames, then back to the menu. */
@RunWith(RobolectricTestRunner.class)
public class InstructionTest {

	/**
	 * Returns the resource id that the help image's drawable was created from, read through its
	 * Robolectric shadow, so it can be compared directly with R.drawable ids.
	 */
	private static int frame(Instruction help) {
		ImageView image = (ImageView) help.findViewById(R.id.help_image);
		return shadowOf(image.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void tapsShowTheFramesAndTheLastReturns() throws Exception {
		BasicMenu menu = AppDriver.startMenu().get();
		Instruction help = AppDriver.click(menu, R.id.help, Instruction.class).get();
		View screen = help.findViewById(R.id.help_view);
		assertEquals(R.drawable.help1, frame(help));
		int[] frames = { R.drawable.help2, R.drawable.help3, R.drawable.help4 };
		for (int next : frames) {
			screen.performClick();
			assertEquals(next, frame(help));
			// a tap within 300 ms is ignored
			screen.performClick();
			assertEquals(next, frame(help));
			// Moves AppDriver on by 300 so that the first tap of the next pass falls outside the
			// 300 ms window and changes the frame.
			AppDriver.run(300);
		}
		assertFalse(help.isFinishing());
		screen.performClick();
		assertTrue(help.isFinishing());
		// RESULT_FIRST_USER is 1, so the menu must receive result code 6 from the help screen.
		assertEquals(Activity.RESULT_FIRST_USER + 5, shadowOf(help).getResultCode());
	}
}
