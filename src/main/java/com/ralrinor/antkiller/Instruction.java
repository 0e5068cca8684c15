/*
 * Steps through four full-screen help pages, each an image plus a text image. The screen closes
 * with result RESULT_FIRST_USER + 5 after the last page, when memory looks too low, when loading a
 * page throws, or when any activity it started returns. frame picks the page, and nextFrame
 * advances it. touched blocks further advances for 300 ms so that one tap cannot skip pages.
 */
package com.ralrinor.antkiller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class Instruction extends Activity {

	protected MyApp appState;
	private LinearLayout layout;
	private ImageView text, image;
	private int frame;
	private boolean touched;
	Handler cycleHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.instruction);
		layout = (LinearLayout) findViewById(R.id.help_view);
		text = (ImageView) findViewById(R.id.help_txt);
		image = (ImageView) findViewById(R.id.help_image);
		appState = ((MyApp) getApplicationContext());
		frame = 0;
		touched = false;
		cycleHandler = new Handler();
		showFrame();
	}

	public void nextFrame(View view) {
		// Taps are ignored while touched is set, until the delayed runnable clears it.
		if (!touched) {
			frame++;
			touched = true;
			// A tap on the last page (frame 3) pushes frame to 4 and leaves; touched stays true,
			// so no further taps count.
			if (frame > 3) {
				returnToMenu();
			} else {
				showFrame();
				cycleHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						touched = false;
					}
				}, 300);

			}
		}
	}

	public void returnToMenu() {
		setResult(Activity.RESULT_FIRST_USER + 5);
		finish();
	}

	public void showFrame() {

		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		// Estimates one screen-sized bitmap at 4 bytes per pixel, e.g. 480x800 needs 1,536,000
		// bytes. If that plus the native heap already allocated exceeds the VM heap limit, it
		// leaves instead of loading the page.
		long mMaxVmHeap = Runtime.getRuntime().maxMemory();
		long allocNativeHeap = Debug.getNativeHeapAllocatedSize();
		long sizeReqd = displaymetrics.widthPixels * displaymetrics.heightPixels * 4;
		if (allocNativeHeap + sizeReqd > mMaxVmHeap) {
			returnToMenu();
		} else {
			try {
				switch (frame) {
				case 0:
					image.setImageResource(R.drawable.help1);
					text.setImageResource(R.drawable.helptext1);
					break;
				case 1:
					image.setImageResource(R.drawable.help2);
					text.setImageResource(R.drawable.helptext2);
					break;
				case 2:
					image.setImageResource(R.drawable.help3);
					text.setImageResource(R.drawable.helptext3);
					break;
				case 3:
					image.setImageResource(R.drawable.help4);
					text.setImageResource(R.drawable.helptext4);
					break;
				}
				layout.invalidate();
			} catch (Throwable e) {
				e.printStackTrace();
				returnToMenu();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Whatever the request or result code, a returning activity sends this screen back to the
		// menu.
		returnToMenu();

	}
}
