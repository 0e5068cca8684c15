/*
 * Drives the level grid from the menu. playFirstLevel checks that level 2 is locked and starts
 * nothing when clicked. It then starts level 1 and steps the game until it opens EndLevel, with or
 * without tapping every insect, closes EndLevel, and hands its RESULT_OK back to the game. Finally
 * it brings the grid back to the foreground so that each test can read the stored stars and lock
 * states from the cell backgrounds. The last test creates EndLevel directly with preset MyApp
 * fields to check what is stored.
 */
package com.ralrinor.antkiller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Job 3: the level grid, a level played to its end, and what EndLevel keeps. */
@RunWith(RobolectricTestRunner.class)
public class LevelsTest {
	/**
	 * Indexed by star count minus one, so a result of 1 to 3 maps to its image.
	 */
	private static final int[] STARS = { R.drawable.lvl1star, R.drawable.lvl2star, R.drawable.lvl3star };

	/**
	 * Asks the adapter for a view at the position with no view to reuse, so the cell reflects the
	 * adapter's current data.
	 */
	private static View cell(GridView grid, int position) {
		return grid.getAdapter().getView(position, null, grid);
	}

	private static int image(GridView grid, int position) {
		return shadowOf(cell(grid, position).getBackground()).getCreatedFromResId();
	}

	/* Opens the level grid from the menu and plays level 1 until EndLevel opens */
	private EndLevel playFirstLevel(ActivityController<LevelChoice> choice, boolean killAll) {
		GridView grid = (GridView) choice.get().findViewById(R.id.levels_grid);
		assertEquals(R.drawable.lock, image(grid, 1));
		grid.performItemClick(null, 1, 0);
		// A locked cell must start no activity, and this call also consumes any intent that was
		// started.
		assertNull(shadowOf(choice.get()).getNextStartedActivity());
		grid.performItemClick(null, 0, 0);
		GameActivity game = AppDriver.next(choice.get(), GameActivity.class).get();
		// Moves the grid to the background while the game runs. The call at the end of the method
		// restarts and resumes it so that later grid reads come after a resume.
		choice.pause().stop();
		View layout = game.findViewById(R.id.game_inside);
		// Stops after at most 1200 steps of 100, or earlier once the game has started an activity.
		// The peek leaves that intent in place for AppDriver.next below.
		for (int i = 0; i < 1200 && shadowOf(game).peekNextStartedActivity() == null; i++) {
			AppDriver.run(100);
			if (killAll)
				for (Insect insect : AppDriver.insects(game))
					AppDriver.tap(layout, insect.x, insect.y);
		}
		EndLevel end = AppDriver.next(game, EndLevel.class).get();
		((View) end.findViewById(R.id.end_level_text).getParent()).performClick();
		assertTrue(end.isFinishing());
		// Delivers EndLevel's RESULT_OK to the game, which must then be finishing.
		shadowOf(game).receiveResult(new Intent(game, EndLevel.class), Activity.RESULT_OK, null);
		assertTrue(game.isFinishing());
		choice.restart().start().resume();
		return end;
	}

	@Test
	public void levelWonFromTheGridShowsItsStarsAndOpensTheNext() throws Exception {
		BasicMenu menu = AppDriver.startMenu().get();
		ActivityController<LevelChoice> choice = AppDriver.click(menu, R.id.levels, LevelChoice.class);
		MyApp app = AppDriver.app();
		EndLevel end = playFirstLevel(choice, true);
		// Tapping every insect must win, so the stored result is a star count from 1 to 3.
		int stars = app.result;
		assertTrue(stars >= 1 && stars <= 3);
		assertEquals("Level 1\ncompleted\n", AppDriver.screen(end.getWindow().getDecorView()));
		ImageView starsView = (ImageView) end.findViewById(R.id.end_level_stars);
		assertEquals(STARS[stars - 1], shadowOf(starsView.getDrawable()).getCreatedFromResId());

		GridView grid = (GridView) choice.get().findViewById(R.id.levels_grid);
		assertEquals(STARS[stars - 1], image(grid, 0));
		// Winning level 1 unlocks level 2, shown empty with its number "2", while level 3 stays
		// locked.
		assertEquals(R.drawable.lvlempty, image(grid, 1));
		assertEquals("2", ((TextView) cell(grid, 1)).getText().toString());
		assertEquals(R.drawable.lock, image(grid, 2));
	}

	@Test
	public void lostLevelOpensNothingAndKeepsNoStars() throws Exception {
		BasicMenu menu = AppDriver.startMenu().get();
		ActivityController<LevelChoice> choice = AppDriver.click(menu, R.id.levels, LevelChoice.class);
		EndLevel end = playFirstLevel(choice, false);
		// With no taps the game must end as GameActivity.FAIL, and level 1 keeps the empty image
		// while level 2 stays locked.
		assertEquals(GameActivity.FAIL, AppDriver.app().result);
		assertEquals("Level 1\nfailed\n", AppDriver.screen(end.getWindow().getDecorView()));
		GridView grid = (GridView) choice.get().findViewById(R.id.levels_grid);
		assertEquals(R.drawable.lvlempty, image(grid, 0));
		assertEquals(R.drawable.lock, image(grid, 1));
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void levelNumbersAreAThirdOfTheCellOnADenseScreen() throws Exception {
		BasicMenu menu = AppDriver.startMenu().get();
		GridView grid = (GridView) AppDriver.click(menu, R.id.levels, LevelChoice.class).get()
				.findViewById(R.id.levels_grid);
		TextView level = (TextView) cell(grid, 0);
		// The text size must be exactly the cell's width divided by three in integer arithmetic,
		// for example 100 for a 300 wide cell.
		assertEquals(level.getLayoutParams().width / 3, level.getTextSize(), 0);
	}

	@Test
	public void worseResultLaterKeepsTheBetterStars() {
		MyApp app = AppDriver.app();
		app.level = 4;
		app.result = 3;
		Robolectric.buildActivity(EndLevel.class).setup();
		// The second EndLevel for level 4 reports 1 star, but the stored count must stay 3.
		app.result = 1;
		Robolectric.buildActivity(EndLevel.class).setup();
		assertEquals(3, app.scoreboardDb.fetchStarsNumber(4));
		// After level 4 the "levels" best score reads 5, and ending level 2 later must not lower
		// it.
		assertEquals(5, app.scoreboardDb.fetchBestScore("levels"));
		app.level = 2;
		Robolectric.buildActivity(EndLevel.class).setup();
		assertEquals(5, app.scoreboardDb.fetchBestScore("levels"));
	}
}
