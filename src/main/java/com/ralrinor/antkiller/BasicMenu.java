package com.ralrinor.antkiller;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

/**
 * The launcher menu: loads the images and sounds, then starts the games and the other screens.
 */
public class BasicMenu extends BaseActivity {

	protected MyApp appState;
	private Button resumeButton;
	private Button soundButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.menu);
		appState = ((MyApp) getApplicationContext());
		resumeButton = (Button) findViewById(R.id.resume);
		soundButton = (Button) findViewById(R.id.sound);

		if (appState.imagesInitialized) {
			showGameButtons();
		} else {
			// Images and sounds load off the UI thread; the game buttons wait for loadingDone.
			new Thread(new Runnable() {
				@Override
				public void run() {
					appState.initializeAll(BasicMenu.this);
				}
			}).start();
		}
	}

	@Override
	public void loadingDone() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showGameButtons();
			}
		});
	}

	private void showGameButtons() {
		findViewById(R.id.loading).setVisibility(View.GONE);
		findViewById(R.id.survival).setEnabled(true);
		findViewById(R.id.levels).setEnabled(true);
		findViewById(R.id.training).setEnabled(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Resume is offered only while a game is paused.
		resumeButton.setVisibility(appState.gamePaused != 0 ? View.VISIBLE : View.GONE);
		showSound();
	}

	public void survival(View view) {
		startGame(GameActivity.SURVIVAL_GAME);
	}

	public void training(View view) {
		startGame(GameActivity.TRAINING_GAME);
	}

	private void startGame(int gameMode) {
		appState.gameMode = gameMode;
		startActivityForResult(new Intent(this, GameActivity.class), 0);
	}

	public void levels(View view) {
		startActivityForResult(new Intent(this, LevelChoice.class), 0);
	}

	/* Brings the paused game back; gamePaused holds its game mode */
	public void resume(View view) {
		appState.gameMode = appState.gamePaused;
		Intent i = new Intent(this, GameActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(i);
	}

	public void progress(View view) {
		startActivityForResult(new Intent(this, HistoryGraph.class), 0);
	}

	public void help(View view) {
		startActivityForResult(new Intent(this, Instruction.class), 0);
	}

	public void sound(View view) {
		appState.sound = !appState.sound;
		// Kept in the scoreboard under "sound"; 0 means on, as MyApp.onCreate reads it.
		appState.scoreboardDb.updateUniqueScore("sound", appState.sound ? 0 : 1);
		showSound();
	}

	private void showSound() {
		soundButton.setText(appState.sound ? "Sound: on" : "Sound: off");
	}
}
