/*
 * Robolectric tests that play survival and training games through the menu with AppDriver, moving
 * game time by running the main looper, then check score, lives, floaters, the Result screen and
 * the pause and resume path. The later tests build a survival GameActivity directly and call its
 * scoring, sword, edge and badge methods. All of them share the MyApp object, whose score,
 * gamePaused and scoreboardDb they read and change.
 */
package com.ralrinor.antkiller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** Jobs 2, 4 and 5: survival and training games, pause and back, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {

	/**
	 * Waits for the menu's loading to finish, then clicks a game button; AppDriver.next seeds the
	 * new game's Random with 0, so its insects repeat on each run.
	 */
	private GameActivity startGame(int button) throws Exception {
		BasicMenu menu = AppDriver.startMenu().get();
		return AppDriver.click(menu, button, GameActivity.class).get();
	}

	@Test
	public void survivalGameEndsInResultWhichSavesTheScore() throws Exception {
		GameActivity game = startGame(R.id.survival);
		MyApp app = AppDriver.app();
		// At 50 ms a cycle this is 10 cycles, in which the seeded game has put out at least one
		// insect.
		AppDriver.run(500);
		List<Insect> ants = AppDriver.insects(game);
		assertFalse(ants.isEmpty());
		Insect ant = ants.get(0);
		// A tap at the insect's own x, y on the play layer kills it, and the dead insect is moved
		// into the cementary view.
		AppDriver.tap(game.findViewById(R.id.game_inside), ant.x, ant.y);
		assertFalse(ant.alive);
		assertSame(game.findViewById(R.id.cementary), ant.getParent());
		assertTrue(app.score > 0);
		int score = app.score;
		// A kill shows exactly one points floater.
		assertEquals(1, AppDriver.onPlayLayer(game, Floater.class).size());
		// 1500 ms is 30 cycles, past the 20 steps after which a floater is finished and gone.
		AppDriver.run(1500);
		assertEquals(0, AppDriver.onPlayLayer(game, Floater.class).size());

		// Up to 600 runs of 100 ms, that is 60 s, stopping once the game starts its next activity;
		// the insects nobody taps cost its lives.
		for (int i = 0; i < 600 && shadowOf(game).peekNextStartedActivity() == null; i++)
			AppDriver.run(100);
		assertEquals(0, game.lives);
		assertEquals(View.INVISIBLE, game.findViewById(R.id.life3).getVisibility());
		Result result = AppDriver.next(game, Result.class).get();
		assertTrue(AppDriver.screen(result.getWindow().getDecorView()).contains("Score: " + score));
		// Result.onCreate saved the score, and it is the only score stored, so it is the best.
		assertEquals(score, app.scoreboardDb.fetchBestScore("scores"));

		((View) result.findViewById(R.id.result_score).getParent()).performClick();
		assertTrue(result.isFinishing());
		// The game is handed Result's RESULT_OK and finishes in response.
		shadowOf(game).receiveResult(new Intent(game, Result.class), Activity.RESULT_OK, null);
		assertTrue(game.isFinishing());
		AppDriver.run(100);
		// a posted Runnable is a message of what 0: no sword step stays queued after the game
		assertFalse(game.swordHandler.hasMessages(0));
	}

	@Test
	public void trainingCostsNoLifeAndBackEndsIt() throws Exception {
		GameActivity game = startGame(R.id.training);
		Insect left = null;
		// one cycle a step, so an insect is seen between reaching the bottom and its removal
		for (int i = 0; i < 400 && left == null; i++) {
			// One 50 ms cycle per step.
			AppDriver.run(50);
			for (Insect insect : AppDriver.onPlayLayer(game, Insect.class))
				if (insect.removed)
					left = insect;
		}
		assertNotNull(left);
		// An insect reached the bottom, yet training keeps all 3 lives.
		assertEquals(3, game.lives);
		AppDriver.run(500);
		assertNull(left.getParent());
		game.onBackPressed();
		assertTrue(game.isFinishing());
		// Back ends training without starting Result or the menu.
		assertNull(shadowOf(game).getNextStartedActivity());
	}

	@Test
	public void backPausesTheGameAndResumeBringsItBack() throws Exception {
		ActivityController<BasicMenu> menuController = AppDriver.startMenu();
		BasicMenu menu = menuController.get();
		assertEquals(View.GONE, menu.findViewById(R.id.resume).getVisibility());
		ActivityController<GameActivity> gameController = AppDriver.click(menu, R.id.survival, GameActivity.class);
		GameActivity game = gameController.get();
		// Stopped as the game now covers the menu.
		menuController.pause().stop();
		AppDriver.run(1000);
		ViewGroup layout = (ViewGroup) game.findViewById(R.id.game_inside);
		int views = layout.getChildCount();

		game.onBackPressed();
		assertEquals(GameActivity.SURVIVAL_GAME, AppDriver.app().gamePaused);
		// Back adds one view to the play layer; the tap after resume removes it again.
		assertEquals(views + 1, layout.getChildCount());
		Intent toMenu = shadowOf(game).getNextStartedActivity();
		assertEquals(BasicMenu.class.getName(), toMenu.getComponent().getClassName());
		// Back brings the existing menu forward instead of finishing the game.
		assertTrue((toMenu.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
		gameController.pause().stop();
		menuController.restart().start().resume();
		int time = game.time;
		AppDriver.run(1000);
		// While paused the game's time counter does not move over 1000 ms.
		assertEquals(time, game.time);

		// gamePaused is non-zero, so the menu's onResume shows the resume button.
		assertEquals(View.VISIBLE, menu.findViewById(R.id.resume).getVisibility());
		menu.findViewById(R.id.resume).performClick();
		Intent back = shadowOf(menu).getNextStartedActivity();
		assertEquals(GameActivity.class.getName(), back.getComponent().getClassName());
		assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
		menuController.pause().stop();
		gameController.restart().start().resume();
		AppDriver.run(1000);
		// Even when in front again, time stays put until the play layer is tapped.
		assertEquals(time, game.time);
		AppDriver.tap(layout, 1, 1);
		assertEquals(views, layout.getChildCount());
		// one sword loop after the resume: a new sword ends after 11 steps of 25 ms, not in 200 ms
		game.moveSword(1, 1);
		AppDriver.run(200);
		assertNotNull(game.sword);
		AppDriver.run(1000);
		// After the tap, time runs again.
		assertTrue(game.time > time);
	}

	private GameActivity survival() {
		// The mode is set before the build, since the game reads it when created; this game gets
		// no fixed seed.
		AppDriver.app().gameMode = GameActivity.SURVIVAL_GAME;
		return Robolectric.buildActivity(GameActivity.class).setup().get();
	}

	private int height(GameActivity game) {
		DisplayMetrics metrics = new DisplayMetrics();
		game.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics.heightPixels;
	}

	@Test
	public void killsPayMoreNearTheBottom() {
		GameActivity game = survival();
		MyApp app = AppDriver.app();
		// At 0.9, 0.6 and 0.3 of the display height a kill pays 200, 100 and 60 points.
		float[] heights = { 0.9f, 0.6f, 0.3f };
		int[] points = { 200, 100, 60 };
		for (int i = 0; i < heights.length; i++) {
			Insect ant = new Insect(game, game, Insect.ANT, 50, 100, heights[i] * height(game), 0, 10, 1);
			ant.setAnimation(app.scaledAnts[0]);
			int before = app.score;
			// false makes this a plain kill, not a sword hit as in the megaant test.
			game.tryToKillInsect(ant, false);
			assertEquals(points[i], app.score - before);
		}
	}

	@Test
	public void swordHitOnMegaantGivesABonusAndALife() {
		GameActivity game = survival();
		MyApp app = AppDriver.app();
		// Puts one HUGE_ANT with 4 lives on the play layer.
		game.addHugeAntOnEdge(1);
		Insect megaant = AppDriver.insects(game).get(0);
		assertEquals(Insect.HUGE_ANT, megaant.type);
		assertEquals(4, megaant.lives);
		// The sword is moved onto the megaant, so the next hit is a sword hit.
		game.moveSword(megaant.x, megaant.y);
		int before = app.score;
		game.tryToKillInsect(megaant, true);
		assertEquals(4, megaant.lives);
		assertEquals(1, megaant.bonusHits);
		// The first sword hit takes no life, counts one bonus hit and pays 60 points.
		assertEquals(60, app.score - before);
		// right after a bonus hit the sword gives none
		game.tryToKillInsect(megaant, true);
		// The second hit takes a life, 4 to 3, and adds no bonus hit.
		assertEquals(3, megaant.lives);
		assertEquals(1, megaant.bonusHits);
	}

	@Test
	public void newBadgeGivesThreeSecondsWithoutLosingLives() {
		GameActivity game = survival();
		int bottom = height(game) - 10;
		game.badgeAwarded("Amateur");
		// 60 cycles of 50 ms make the three seconds.
		assertEquals(game.time + 60, game.immortalityTime);
		Insect ant = new Insect(game, game, Insect.ANT, 50, 100, bottom, 0, 10, 1);
		game.reflectOnEdge(ant);
		assertFalse(ant.removed);
		// At the bottom during immortality the ant is not removed and no life is lost.
		assertEquals(3, game.lives);

		game.time = game.immortalityTime + 1;
		game.badgeAwarded("Amateur");
		// Once that time has passed, the same badge again does not renew it.
		assertTrue(game.immortalityTime < game.time);
		Insect another = new Insect(game, game, Insect.ANT, 50, 100, bottom, 0, 10, 1);
		game.reflectOnEdge(another);
		assertTrue(another.removed);
		// Now an ant reaching the bottom is removed and costs a life, 3 to 2.
		assertEquals(2, game.lives);
	}
}
