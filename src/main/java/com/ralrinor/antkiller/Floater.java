package com.ralrinor.antkiller;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.ImageView;

/**
 * A points or lives image on the play layer, drawn with its top left corner at its own x, y. It
 * drifts up on each game step and is finished after FLOATING_STEPS steps.
 */
public class Floater extends ImageView {
	private static int FLOATING_STEPS = 20;  //one second of game cycles
	private static int RISE = 2;             //pixels up per step

	private float x, y;
	private Bitmap bitmap;
	private int steps;

	public Floater(GameActivity parent, float xArg, float yArg, Bitmap bitmapArg) {
		super(parent);
		x = xArg;
		y = yArg;
		bitmap = bitmapArg;
		steps = 0;
	}

	void step() {
		steps++;
		y -= RISE;
		postInvalidate();
	}

	public boolean finished() {
		return steps >= FLOATING_STEPS;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawBitmap(bitmap, x, y, null);
	}
}
