/*
 * Draws one animated, rotating insect and moves it on each game tick. The owning GameActivity
 * calls step to advance its position, random course changes and animation stage. step then
 * invalidates only the region around the insect, and onDraw picks a frame by type and stage and
 * draws it rotated about its centre at (x, y). Hits go through tryToKillInsect and isWithin, which
 * use killSize, a fraction of size for wasps and huge ants. setAnimation must run before a living,
 * non-dummy insect is drawn, because onDraw and redrawImage rely on the frames and their
 * dimensions.
 */
package com.ralrinor.antkiller;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.widget.ImageView;

public class Insect extends ImageView {

	public static final int DUMMY = 0;
	public static final int ANT = 1;
	public static final int WASP = 2;
	public static final int HUGE_ANT = 3;
	public static final int MUTANT = 4;
	public static final int SMALL = 5;

	public int type, size, killSize;
	public float x, y;
	public int width = 0;
	public int height = 0;
	public float direction, speed;
	public boolean alive, removed;
	GameActivity parent;
	private Matrix matrix;
	public int lives;
	public boolean bonusFinished;
	public int bonusHits;
	public int stage;
	/**
	 * Counts steps taken since death, used to decide when the insect is removed.
	 */
	private int deadcycles = 0;
	/**
	 * Radians added to direction on every step; reverse circling flips its sign.
	 */
	private float circle;
	/**
	 * These three values are percent chances per step, compared against rand.nextInt(100).
	 */
	private int reverseCirclingProb = 0;
	private int wanderingProb = 0;
	private int speedingProb = 0;
	private Bitmap[] animation;

	/**
	 * Produces an inert insect whose type defaults to 0 (DUMMY), with no matrix or animation;
	 * onDraw returns before touching either.
	 */
	public Insect(Context context) {
		super(context);
		alive = false;
		removed = false;
	}

	public Insect(Context context, GameActivity parentArg, int typeArg,
			int sizeArg, float xArg, float yArg, float directionArg,
			float speedArg, int livesArg) {
		super(context);
		parent = parentArg;
		type = typeArg;
		size = sizeArg;
		killSize = size;
		// killSize is the hit radius: half of size for a wasp and a quarter for a huge ant, e.g.
		// size 80 gives 40 and 20.
		if (type == WASP)
			killSize = sizeArg / 2;
		if (type == HUGE_ANT)
			killSize = sizeArg / 4;
		x = xArg;
		y = yArg;
		direction = directionArg;
		speed = speedArg;
		lives = livesArg;
		alive = true;
		removed = false;
		bonusFinished = false;
		bonusHits = 0;
		stage = 0;
		matrix = new Matrix();
	}

	public void copy(Insect another) {
		type = another.type;
		size = another.size;
		killSize = another.killSize;
		x = another.x;
		y = another.y;
		width = another.width;
		height = another.height;
		direction = another.direction;
		speed = another.speed;
		parent = another.parent;
		alive = another.alive;
		removed = another.removed;
		bonusFinished = another.bonusFinished;
		bonusHits = another.bonusHits;
		stage = another.stage;
		deadcycles = another.deadcycles;
		animation = another.animation;
		// A new Matrix keeps the two insects from sharing one mutable transform, while the
		// animation array is shared by reference.
		matrix = new Matrix();
		lives = another.lives;
		circle = another.circle;
		reverseCirclingProb = another.reverseCirclingProb;
		wanderingProb = another.wanderingProb;
		speedingProb = another.speedingProb;
	}

	public void setType(int arg) {
		type = arg;
	}

	@Override
	public void setX(float arg) {
		// Only the game coordinate changes; super is not called, so the View's own position is
		// left alone and placement comes solely from onDraw's matrix.
		x = arg;
	}

	@Override
	public void setY(float arg) {
		y = arg;
	}

	public void setCircle(float arg) {
		circle = arg;
	}

	public void setSpeed(float arg) {
		speed = arg;
	}

	public void setDirection(float arg) {
		direction = arg;
	}

	public void setReverseCircling(int arg) {
		reverseCirclingProb = arg;
	}

	public void setWandering(int arg) {
		wanderingProb = arg;
	}

	public void setSpeeding(int arg) {
		speedingProb = arg;
	}

	public void setSize(int arg) {
		size = arg;
	}

	public void setLives(int arg) {
		lives = arg;
	}

	void step() {
		// stage advances even after death, although dead insects always draw the last frame.
		stage++;
		if (alive) {
			// direction is in radians with 0 pointing along +y, so sin gives the x step and cos
			// gives the y step.
			x += speed * Math.sin(direction);
			y += speed * Math.cos(direction);
			if (parent.rand.nextInt(100) < reverseCirclingProb)
				circle = -circle;
			if (parent.rand.nextInt(100) < wanderingProb)
				direction += Math.toRadians(parent.rand.nextInt(7) * 30 - 90);
			if (parent.rand.nextInt(100) < speedingProb) {
				speed += 5;
				// The speed burst happens at most once, because its chance is cleared after
				// firing.
				speedingProb = 0;
			}
			if (bonusHits > 0) {
				bonusFinished = true;
				// Bonus hits cost lives but never the last one, e.g. 3 lives and 5 hits leaves 1.
				lives = Math.max(1, lives - bonusHits);
			}
			direction += circle;

			redrawImage();
		} else {
			deadcycles++;
			// The insect is removed after 201 dead steps, and onDraw then draws nothing.
			if (deadcycles > 200)
				removed = true;
		}
	}

	public void redrawImage() {
		// Bounding box of the bitmap rotated by direction, padded by 2 * speed + 5 so the
		// invalidated area also reaches back over one step's movement. E.g. width 40, height 20,
		// direction 0 and speed 5 give 55 by 35, so dx is 28 and dy is 18.
		double sizex = height * Math.abs(Math.sin(direction)) + width
				* Math.abs(Math.cos(direction));
		double sizey = height * Math.abs(Math.cos(direction)) + width
				* Math.abs(Math.sin(direction));
		sizex += 2 * speed + 5;
		sizey += 2 * speed + 5;
		int dx = (int) Math.ceil(sizex / 2);
		int dy = (int) Math.ceil(sizey / 2);
		postInvalidate((int) x - dx, (int) y - dy, (int) x + dx,
				(int) y + dy);
	}

	public void setAnimation(Bitmap[] animationArg) {
		animation = animationArg;
		// An empty array leaves width and height at their previous values.
		if (animation.length > 0) {
			width = animation[0].getWidth();
			height = animation[0].getHeight();
		}
	}

	/**
	 * Spends a life on every call, dead or alive, but reports a kill only for a living insect
	 * whose lives reach zero or below. It does not change alive itself.
	 */
	public boolean tryToKillInsect() {
		lives--;
		if (alive) {
			if (lives <= 0) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (type == DUMMY || removed)
			return;
		// The last frame is used for dead insects and for unlisted types.
		int last = animation.length - 1;
		Bitmap bitmap;
		if (alive) {
			// ANT and SMALL need at least 2 frames, while WASP, MUTANT and HUGE_ANT need 6. The
			// wasp frame changes every third stage and the huge ant frame every second stage.
			switch (type) {
			case ANT:
				bitmap = animation[stage % 2];
				break;
			case WASP:
				bitmap = animation[(stage / 3) % 6];
				break;
			case MUTANT:
				bitmap = animation[stage % 6];
				break;
			case SMALL:
				bitmap = animation[stage % 2];
				break;
			case HUGE_ANT:
				bitmap = animation[(stage / 2) % 6];
				break;
			default:
				bitmap = animation[last];
			}
		} else
			bitmap = animation[last];

		// The bitmap centre is moved to the origin, rotated, and then moved to (x, y). This order
		// is what makes the bitmap turn about its own centre.
		matrix.reset();
		matrix.postTranslate(-width / 2, -height / 2);
		matrix.postRotate(180 - (float) Math.toDegrees(direction));
		matrix.postTranslate(x, y);
		canvas.drawBitmap(bitmap, matrix, null);
	}

	float getDistance(float xArg, float yArg) {
		return (float) Math.sqrt((x - xArg) * (x - xArg) + (y - yArg)
				* (y - yArg));
	}

	boolean isWithin(float xArg, float yArg) {
		// The comparison is strict, so a touch exactly at killSize misses.
		return getDistance(xArg, yArg) < killSize;
	}
}
