package com.ralrinor.antkiller;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The end of a level: shows its stars or that it failed; a win keeps the better star count and
 * opens the next level. Closes on a tap.
 */
public class EndLevel extends Activity {

	private static final int[] STARS = { R.drawable.lvl1star, R.drawable.lvl2star, R.drawable.lvl3star };

	protected MyApp appState;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.end_level);
		appState = ((MyApp) getApplicationContext());
		TextView text = (TextView) findViewById(R.id.end_level_text);
		ImageView stars = (ImageView) findViewById(R.id.end_level_stars);
		int level = appState.level;
		if (appState.result == GameActivity.FAIL) {
			text.setText("Level " + Integer.toString(level + 1) + "\nfailed");
		} else {
			text.setText("Level " + Integer.toString(level + 1) + "\ncompleted");
			stars.setImageResource(STARS[appState.result - 1]);
			ScoreboardAdapter scoreboardDb = appState.scoreboardDb;
			scoreboardDb.updateStarsNumber(level,
					Math.max(scoreboardDb.fetchStarsNumber(level), appState.result));
			// "levels" is the highest open level, as LevelsImagesAdapter reads it
			scoreboardDb.updateUniqueScore("levels",
					Math.max(scoreboardDb.fetchBestScore("levels"), level + 1));
		}
	}

	/* Set as the layout's onClick */
	public void close(View view) {
		setResult(RESULT_OK);
		finish();
	}
}
