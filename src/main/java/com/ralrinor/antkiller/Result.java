package com.ralrinor.antkiller;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * The end of a survival game: shows the final score, which is saved here, and closes on a tap.
 */
public class Result extends Activity {

	protected MyApp appState;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.result);
		appState = ((MyApp) getApplicationContext());
		TextView scoreView = (TextView) findViewById(R.id.result_score);
		scoreView.setText("Game over\nScore: " + Integer.toString(appState.score));
		appState.saveScore();
	}

	/* Set as the layout's onClick */
	public void close(View view) {
		setResult(RESULT_OK);
		finish();
	}
}
