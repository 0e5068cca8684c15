package com.ralrinor.antkiller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;

/**
 * The level grid: a tap on an open level plays it.
 */
public class LevelChoice extends Activity {
	private static int COLUMNS = 5;

	protected MyApp appState;
	private GridView grid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.levels);
		appState = ((MyApp) getApplicationContext());
		grid = (GridView) findViewById(R.id.levels_grid);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Levels past the best "levels" score are locked, as LevelsImagesAdapter shows them.
				if (position <= appState.scoreboardDb.fetchBestScore("levels")) {
					appState.level = position;
					appState.gameMode = GameActivity.LEVELS_GAME;
					startActivityForResult(new Intent(LevelChoice.this, GameActivity.class), 0);
				}
			}
		});
	}

	/* A new adapter each time, so the grid shows the stars won since */
	@Override
	public void onResume() {
		super.onResume();
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		grid.setAdapter(new LevelsImagesAdapter(this, displaymetrics.widthPixels / COLUMNS,
				appState.scoreboardDb));
	}
}
