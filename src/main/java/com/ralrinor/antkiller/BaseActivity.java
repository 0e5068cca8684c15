package com.ralrinor.antkiller;

import android.app.Activity;

/**
 * An Activity that loads the images and sounds through MyApp.initializeAll, which calls
 * loadingDone when it is finished.
 */
public abstract class BaseActivity extends Activity {

	/* Called on the loading thread once MyApp.initializeAll is done */
	public abstract void loadingDone();
}
