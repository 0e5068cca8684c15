package com.ralrinor.antkiller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/** Drives the app as a phone would: the launcher from the manifest, clicks, taps and time. */
class AppDriver {

	static MyApp app() {
		return (MyApp) RuntimeEnvironment.getApplication();
	}

	/* The manifest's MAIN/LAUNCHER activity, set up and waited for until loadingDone has run */
	@SuppressWarnings("unchecked")
	static ActivityController<BasicMenu> startMenu() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app().getPackageName());
		ResolveInfo info = app().getPackageManager().resolveActivity(launch, 0);
		assertNotNull("no launcher activity", info);
		Class<? extends Activity> launcher =
				(Class<? extends Activity>) Class.forName(info.activityInfo.name);
		ActivityController<BasicMenu> menu =
				(ActivityController<BasicMenu>) Robolectric.buildActivity(launcher, launch).setup();
		View loading = menu.get().findViewById(R.id.loading);
		for (int i = 0; i < 2000 && loading.getVisibility() == View.VISIBLE; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return menu;
	}

	/* Clicks the view, then sets up the activity that this started */
	static <T extends Activity> ActivityController<T> click(Activity from, int id, Class<T> expected) {
		from.findViewById(id).performClick();
		return next(from, expected);
	}

	static <T extends Activity> ActivityController<T> next(Activity from, Class<T> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing was started", intent);
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		ActivityController<T> started = Robolectric.buildActivity(expected, intent).setup();
		/* A game gets a fixed seed before its first cycle (due 50 ms after setup), so its spawns and
		   moves repeat on each run: exactly while one insect is out, as in a first stage */
		if (started.get() instanceof GameActivity)
			((GameActivity) started.get()).rand = new Random(0);
		return started;
	}

	static void run(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	static void tap(View view, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
	}

	/* The views of the given type on the play layer */
	static <T extends View> List<T> onPlayLayer(GameActivity game, Class<T> type) {
		List<T> found = new ArrayList<T>();
		ViewGroup layout = (ViewGroup) game.findViewById(R.id.game_inside);
		for (int i = 0; i < layout.getChildCount(); i++)
			if (type.isInstance(layout.getChildAt(i)))
				found.add(type.cast(layout.getChildAt(i)));
		return found;
	}

	/* The living insects on the play layer */
	static List<Insect> insects(GameActivity game) {
		List<Insect> found = new ArrayList<Insect>();
		for (Insect insect : onPlayLayer(game, Insect.class))
			if (insect.alive && !insect.removed)
				found.add(insect);
		return found;
	}

	/* The texts of the visible views, one a line, "(off)" after a disabled one */
	static String screen(View view) {
		if (view.getVisibility() != View.VISIBLE)
			return "";
		StringBuilder text = new StringBuilder();
		if (view instanceof TextView)
			text.append(((TextView) view).getText()).append(view.isEnabled() ? "" : " (off)").append('\n');
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				text.append(screen(((ViewGroup) view).getChildAt(i)));
		return text.toString();
	}
}
