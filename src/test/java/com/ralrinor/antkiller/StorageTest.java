/*
 * Checks what MyApp keeps through scoreboardDb and badges. A badge is awarded once in survival
 * with a toast naming it and showing its image, and never in training. Saved scores return in
 * saving order, and their total earns Ant Apocalypse. The sound choice made in the menu survives a
 * fresh MyApp.onCreate.
 */
package com.ralrinor.antkiller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Jobs 6 and 7: badges, scores and the sound setting are stored. */
@RunWith(RobolectricTestRunner.class)
public class StorageTest {

	@Test
	public void badgeIsAwardedOnceWithItsToastAndNeverInTraining() {
		MyApp app = AppDriver.app();
		// Survival mode is set first because in training mode badgeAwarded returns false and
		// stores nothing, as the second half of this test shows.
		app.gameMode = GameActivity.SURVIVAL_GAME;
		assertTrue(app.badgeAwarded("Sniper"));
		Toast toast = ShadowToast.getLatestToast();
		TextView text = (TextView) toast.getView().findViewById(R.id.badge_toast_text);
		assertEquals("Badge awarded:\n'Sniper'", text.getText().toString());
		ImageView image = (ImageView) toast.getView().findViewById(R.id.badge_toast_image);
		// The toast image must be the entry of mThumbIds at the badge's position.
		assertEquals(BadgesImagesAdapter.mThumbIds[app.badgePosition("Sniper")],
				shadowOf(image.getDrawable()).getCreatedFromResId());
		assertTrue(app.badges.isScore("Sniper"));
		// A badge that is already stored is not awarded again.
		assertFalse(app.badgeAwarded("Sniper"));

		app.gameMode = GameActivity.TRAINING_GAME;
		assertFalse(app.badgeAwarded("Lazy"));
		assertFalse(app.badges.isScore("Lazy"));
	}

	@Test
	public void everyBadgeHasItsImage() {
		String[] names = AppDriver.app().getResources().getStringArray(R.array.achievements);
		// Equal lengths give every badge name an image at the same index.
		assertEquals(names.length, BadgesImagesAdapter.mThumbIds.length);
	}

	@Test
	public void savedScoresComeBackAndTheirSumGivesAntApocalypse() {
		MyApp app = AppDriver.app();
		app.gameMode = GameActivity.SURVIVAL_GAME;
		int[] scores = { 5000, 20000, 100000 };
		for (int score : scores) {
			// None of the first saves earn the badge, which only appears once the three scores
			// total 125000.
			assertFalse(app.badges.isScore("Ant Apocalypse"));
			app.score = score;
			app.saveScore();
		}
		assertTrue(app.badges.isScore("Ant Apocalypse"));
		assertEquals(100000, app.scoreboardDb.fetchBestScore("scores"));
		assertEquals(125000, app.scoreboardDb.fetchSumOfAllScores(0));
		// With 20000 as the argument only 20000 and 100000 are summed, so scores equal to the
		// argument are counted and 5000 is left out.
		assertEquals(120000, app.scoreboardDb.fetchSumOfAllScores(20000));
		Cursor c = app.scoreboardDb.fetchAllScores("scores");
		int column = c.getColumnIndex("score");
		// The cursor must yield the scores in the order they were saved, then stop.
		for (int score : scores) {
			assertTrue(c.moveToNext());
			assertEquals(score, c.getInt(column));
		}
		assertFalse(c.moveToNext());
		c.close();
		// A name with no saved scores gives a best score of 0.
		assertEquals(0, app.scoreboardDb.fetchBestScore("wasps"));
	}

	@Test
	public void soundTurnedOffInTheMenuStaysOffAfterRestart() throws Exception {
		BasicMenu menu = AppDriver.startMenu().get();
		MyApp app = AppDriver.app();
		assertTrue(app.sound);
		menu.findViewById(R.id.sound).performClick();
		assertFalse(app.sound);
		// Running onCreate again reloads the sound setting from storage rather than keeping a
		// default.
		app.onCreate();
		assertFalse(app.sound);
		menu.findViewById(R.id.sound).performClick();
		app.onCreate();
		assertTrue(app.sound);
		Cursor c = app.scoreboardDb.fetchAllScores("sound");
		// Two toggles must leave a single stored "sound" row, not one row for each change.
		assertEquals(1, c.getCount());
		c.close();
	}
}
