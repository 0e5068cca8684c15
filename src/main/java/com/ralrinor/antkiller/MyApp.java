/*
 * Holds the game's shared state for the whole application: session fields such as score, level and
 * mode, the scaled bitmaps drawn by the game, a SoundPool, and the scoreboard and badge adapters.
 * onCreate opens both adapters, reads the sound setting and fills every bitmap slot with small
 * placeholder images. initializeAll then reloads the sounds and tries to build the full-size
 * images, retrying at smaller sizes after any Throwable, and tells the calling activity when it is
 * done. playSound stays silent until all seven sound loads have reported completion. Each badge
 * name is recorded at most once, with a toast shown when it is first awarded.
 */
package com.ralrinor.antkiller;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.SoundPool;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DateFormat;
import java.util.Date;

public class MyApp extends Application {
	/**
	 * playSound plays only when soundsLoaded equals this value, so it has to match the number of
	 * soundPool.load calls in initializeSounds, which is seven.
	 */
	public static int NUMBER_OF_SOUNDS = 7;

	/**
	 * Six rows of three: two walking frames, then a smashed frame at index 2. Rows 1, 3 and 5
	 * reuse the walking bitmaps of rows 0, 2 and 4.
	 */
	public Bitmap[][] scaledAnts;
	/**
	 * Five rows of seven: six walking frames, then a smashed frame at index 6.
	 */
	public Bitmap[][] scaledHuge;
	public Bitmap[] scaledWasps;
	public Bitmap[] scaledSmall;
	
	/**
	 * Placeholders from initializeDummy keep every array slot non-null while the full images are
	 * missing or have failed to load.
	 */
	public Bitmap dummyAnt;
	public Bitmap dummyWasp;
	public Bitmap dummyDead;

	public Bitmap plusOne;
	public Bitmap plusTwo;
	public Bitmap plusThree;
	public Bitmap plusTen;
	public Bitmap plusLife;
	public Bitmap minusLife;
	
	public int gameMode = GameActivity.LEVELS_GAME;
	public int score = 0;
	public int level = 1;
	public int result = 0;
	public int gamePaused = 0;
	public int gamesPlayed = 0;
	public boolean sound = false;
	public boolean gameStarted = false;

	protected ScoreboardAdapter scoreboardDb;
	protected BadgesAdapter badges;

	private String[] achievementsNames;
	
	public SoundPool soundPool;
	
	public int killAntSoundId = 0;
	public int killMegaAntSoundId = 0;
	public int showWaspSoundId = 0;
	public int killWaspSoundId = 0;
	public int hitMegaAntSoundId = 0;
	public int swooshSoundId = 0;
	public int metalSoundId = 0;
	/**
	 * The load listener increments this once per completed load, whatever its status.
	 * initializeAll resets it to 0.
	 */
	public int soundsLoaded = 0;
	public boolean imagesInitialized = false;
	
	public LayoutInflater inflater;
	public Resources res;
	
	public int width = 480;
	public int height = 640;
	
	public int antsize = 50;
	public int waspsize = 100;
	/**
	 * Passed to BitmapFactory as inSampleSize and halved in step with maxBitmapSize after each
	 * failed image load.
	 */
	private int scaleFactor = 1;
	private int maxBitmapSize = 2048;

	@Override
	public void onCreate() {
		super.onCreate();
		antsize = 50;
		waspsize = 100;
		scoreboardDb = new ScoreboardAdapter(this);
		scoreboardDb.open();
		badges = new BadgesAdapter(this);
		badges.open();
		soundPool = new SoundPool(6, AudioManager.STREAM_MUSIC, 0);
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		res = getResources();
		// Sound is on only when the value stored under the key "sound" is 0.
		sound = scoreboardDb.fetchBestScore("sound") == 0;
		achievementsNames = res.getStringArray(R.array.achievements);
		// This must come after res is assigned, because get decodes through res.
		initializeDummy();
	}	
	
	// Index of the named achievement, or 1 when it is not found
	public int badgePosition(String name) {
		for (int i = 0; i < achievementsNames.length; i++) {
			if (achievementsNames[i].equals(name))
				return i;
		}
		// Because of this fallback, badgeAwarded shows the thumbnail at index 1 for a name that is
		// not in the achievements array.
		return 1;
	}
	
	/**
	 * Returns true only when this call stored the badge. When the badge already exists, or in a
	 * training game, no toast is shown and nothing is stored.
	 */
	public boolean badgeAwarded(String name) {
		boolean awarded = false;
		// Each badge is awarded at most once, and never in a training game.
		if (!badges.isScore(name) &&  gameMode != GameActivity.TRAINING_GAME) {
			Toast toast = new Toast (this);
			View toastRoot = inflater.inflate(R.layout.badge_toast, null);
			ImageView toastImage = (ImageView)toastRoot.findViewById(R.id.badge_toast_image);
			// The thumbnail is chosen by the name's position in the achievements array, so
			// mThumbIds must follow the same order.
			toastImage.setImageResource(BadgesImagesAdapter.mThumbIds[badgePosition(name)]);
			TextView toastText = (TextView) toastRoot.findViewById(R.id.badge_toast_text);
			toastText.setText("Badge awarded:\n'"+name+"'");
			toast.setView(toastRoot);
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.show();
			Date date = new Date();
			DateFormat df= DateFormat.getDateTimeInstance( DateFormat.SHORT, DateFormat.SHORT );
			badges.addScore(name, df.format(date));
			awarded = true;
		}
		return awarded;
	}

	public void saveScore() {
		scoreboardDb.addScore(score);
		// The check runs on the total after this score has been added. badgeAwarded's once-only
		// rule stops the badge from being awarded again on later saves.
		if (scoreboardDb.fetchSumOfAllScores(0) >= 120000) {
			badgeAwarded("Ant Apocalypse");
		}
	}
	
	public void initializeSounds() {
		try {
			// The old pool is released and a new one built, so sound ids from earlier calls no
			// longer point to anything.
			soundPool.release();
			soundPool = new SoundPool(6, AudioManager.STREAM_MUSIC, 0);
			// The listener is attached before any load starts, so every completion is counted.
			soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
				@Override
				public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
					soundsLoaded ++;
				}
	
			});
			killAntSoundId = soundPool.load(this, R.raw.squirt, 1);
			killMegaAntSoundId = soundPool.load(this, R.raw.crush, 1);
			showWaspSoundId = soundPool.load(this, R.raw.wasp, 1);
			killWaspSoundId = soundPool.load(this, R.raw.rip, 1);
			hitMegaAntSoundId = soundPool.load(this, R.raw.snap, 1);
			swooshSoundId = soundPool.load(this, R.raw.swoosh, 1);
			metalSoundId = soundPool.load(this, R.raw.metal, 1);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	public void initializeAll(BaseActivity baseActivity) {
		imagesInitialized = false;
		soundsLoaded = 0;
		scaleFactor = 1;
		maxBitmapSize = 2048;
		if (soundsLoaded == 0)
			initializeSounds();
		// On failure (e.g. out of memory) retry with smaller bitmaps
		while (!imagesInitialized && scaleFactor <= 16) {
			try {
				initializeImages();
				imagesInitialized = true;
			} catch (Throwable e) {
				// The arrays may still hold placeholders here, so dummyAnt and dummyDead can be
				// recycled too. initializeDummy decodes fresh ones on the next line.
				cleanMemory();
				initializeDummy();
				maxBitmapSize = maxBitmapSize / 2;
				scaleFactor = scaleFactor * 2;
				imagesInitialized = false;
			}					
		}
		// This is called whether or not the full images loaded.
		baseActivity.loadingDone();
	}
	
	/**
	 * The size argument sets the width, capped at maxBitmapSize with a minimum of 1, and the
	 * height keeps the aspect ratio. Example: a 200x300 resource at size 50 decodes to 100x150
	 * with inSampleSize 2, and 150*50/100 gives a 50x75 result, rounded down, with a minimum
	 * height of 1.
	 */
	public Bitmap get(int id, int size) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = Math.max(scaleFactor, 1);
		Bitmap original = BitmapFactory.decodeResource(res, id, options);
		if (original == null) 
			throw new IllegalStateException("DecodeResource returned null");
		int newSize = Math.max(Math.min(size, maxBitmapSize), 1);
		int newheight = Math.max((original.getHeight()*newSize) / original.getWidth(), 1);
		return Bitmap.createScaledBitmap(original, newSize, newheight, true);
	}
	
	public void cleanMemory() {
		// The fixed bounds 6x3 and 5x7 match the shapes allocated in initializeDummy and
		// initializeImages. The null checks cover arrays left half-filled when initializeImages
		// throws.
		for (int i = 0; i < 6; i++) {
			for (int j = 0; j < 3; j++) {
				if (scaledAnts[i][j] != null) {
					scaledAnts[i][j].recycle();
					scaledAnts[i][j] = null;				
				}
			}
		}
		for (int i = 0; i < 5; i++) {
			for (int j = 0; j < 7; j++) {
				if (scaledHuge[i][j] != null) {
					scaledHuge[i][j].recycle();
					scaledHuge[i][j] = null;				
				}
			}
		}
	}
	
	/**
	 * The placeholder widths are fixed (30, 60 and 35) and do not depend on antsize, but get still
	 * shrinks them through scaleFactor and maxBitmapSize.
	 */
	public void initializeDummy() {
		dummyAnt = get(R.drawable.a2, 30);
		dummyWasp = get(R.drawable.b1, 60);
		dummyDead = get(R.drawable.sb1, 35);
		scaledAnts = new Bitmap[6][3];
		scaledWasps = new Bitmap[7];
		scaledSmall = new Bitmap[3];
		scaledHuge = new Bitmap[5][7];
		for (int i = 0; i < 6; i++) {
			for (int j = 0; j < 2; j++) {
				scaledAnts[i][j] = dummyAnt;
			}
			scaledAnts[i][2] = dummyDead;
			// The loop runs six times, so it fills wasp slots 0 to 5. Slot 6 is set just below.
			scaledWasps[i] = dummyWasp;
		}
		scaledWasps[6] = dummyDead;
		scaledSmall[0] = dummyAnt;
		scaledSmall[1] = dummyAnt;
		scaledSmall[2] = dummyAnt;
		for (int i = 0; i < 5; i++) {
			for (int j = 0; j < 6; j++) {
				scaledHuge[i][j] = dummyAnt;
			}
			scaledHuge[i][6] = dummyDead;
		}
		// The placeholders here decode plusone, plustwo and so on, while initializeImages decodes
		// different drawables into the same fields.
		plusOne = get(R.drawable.plusone, 30);
		plusTwo = get(R.drawable.plustwo, 30);
		plusThree = get(R.drawable.plusthree, 30);
		plusTen = get(R.drawable.plusten, 60);
		plusLife = get(R.drawable.pluslife, 60);
		minusLife = get(R.drawable.minuslife, 60);
	}

	public void initializeImages() {
		// Each array is allocated fresh before it is filled. A throw partway through leaves the
		// current array with null slots, which cleanMemory skips.
		scaledAnts = new Bitmap[6][3];
		// With antsize 50 this gives 6*50/5 = 60, so smashed frames are a fifth wider than walking
		// ones.
		int smashedAntSize = 6*antsize/5;
		scaledAnts[0][0] = get(R.drawable.a1, antsize);
		scaledAnts[0][1] = get(R.drawable.a5, antsize);
		scaledAnts[0][2] = get(R.drawable.sb1, smashedAntSize);
		scaledAnts[1][0] = scaledAnts[0][0];
		scaledAnts[1][1] = scaledAnts[0][1];
		scaledAnts[1][2] = get(R.drawable.sb2, smashedAntSize);
		scaledAnts[2][0] = get(R.drawable.h1, antsize);
		scaledAnts[2][1] = get(R.drawable.h5, antsize);
		scaledAnts[2][2] = get(R.drawable.sh1, smashedAntSize);
		scaledAnts[3][0] = scaledAnts[2][0];
		scaledAnts[3][1] = scaledAnts[2][1];
		scaledAnts[3][2] = get(R.drawable.sh2, smashedAntSize);
		scaledAnts[4][0] = get(R.drawable.r1, antsize);
		scaledAnts[4][1] = get(R.drawable.r5, antsize);
		scaledAnts[4][2] = get(R.drawable.sr1, smashedAntSize);
		scaledAnts[5][0] = scaledAnts[4][0];
		scaledAnts[5][1] = scaledAnts[4][1];
		scaledAnts[5][2] = get(R.drawable.sr2, smashedAntSize);
		scaledWasps = new Bitmap[7];
		scaledWasps[0] = get(R.drawable.b1, waspsize);
		scaledWasps[1] = get(R.drawable.b2, waspsize);
		scaledWasps[2] = get(R.drawable.b3, waspsize);
		scaledWasps[3] = get(R.drawable.b4, waspsize);
		scaledWasps[4] = get(R.drawable.b5, waspsize);
		scaledWasps[5] = get(R.drawable.b6, waspsize);
		scaledWasps[6] = get(R.drawable.o2, waspsize);
		scaledSmall = new Bitmap[3];
		// With antsize 50 the walking frames get 100/3 = 33 and the smashed frame gets 200/5 = 40.
		scaledSmall[0] = get(R.drawable.a1, 2*antsize/3);
		scaledSmall[1] = get(R.drawable.a5, 2*antsize/3);
		scaledSmall[2] = get(R.drawable.sb1, 4*antsize/5);
		scaledHuge = new Bitmap[5][7];
		// With antsize 50 the huge rows have widths 75, 125, 150, 175 and 200.
		scaledHuge[0][0] = get(R.drawable.a1, 3*antsize/2);
		scaledHuge[0][1] = get(R.drawable.a2, 3*antsize/2);
		scaledHuge[0][2] = get(R.drawable.a3, 3*antsize/2);
		scaledHuge[0][3] = get(R.drawable.a4, 3*antsize/2);
		scaledHuge[0][4] = get(R.drawable.a5, 3*antsize/2);
		scaledHuge[0][5] = get(R.drawable.a6, 3*antsize/2);
		scaledHuge[0][6] = get(R.drawable.sb1, 3*antsize/2);
		scaledHuge[1][0] = get(R.drawable.h1, 5*antsize/2);
		scaledHuge[1][1] = get(R.drawable.h2, 5*antsize/2);
		scaledHuge[1][2] = get(R.drawable.h3, 5*antsize/2);
		scaledHuge[1][3] = get(R.drawable.h4, 5*antsize/2);
		scaledHuge[1][4] = get(R.drawable.h5, 5*antsize/2);
		scaledHuge[1][5] = get(R.drawable.h6, 5*antsize/2);
		scaledHuge[1][6] = get(R.drawable.sh2, 5*antsize/2);
		scaledHuge[2][0] = get(R.drawable.r1, 3*antsize);
		scaledHuge[2][1] = get(R.drawable.r2, 3*antsize);
		scaledHuge[2][2] = get(R.drawable.r3, 3*antsize);
		scaledHuge[2][3] = get(R.drawable.r4, 3*antsize);
		scaledHuge[2][4] = get(R.drawable.r5, 3*antsize);
		scaledHuge[2][5] = get(R.drawable.r6, 3*antsize);
		scaledHuge[2][6] = get(R.drawable.sr1, 3*antsize);
		scaledHuge[3][0] = get(R.drawable.a1, 7*antsize/2);
		scaledHuge[3][1] = get(R.drawable.a2, 7*antsize/2);
		scaledHuge[3][2] = get(R.drawable.a3, 7*antsize/2);
		scaledHuge[3][3] = get(R.drawable.a4, 7*antsize/2);
		scaledHuge[3][4] = get(R.drawable.a5, 7*antsize/2);
		scaledHuge[3][5] = get(R.drawable.a6, 7*antsize/2);
		scaledHuge[3][6] = get(R.drawable.sb2, 7*antsize/2);
		scaledHuge[4][0] = get(R.drawable.r1, 4*antsize);
		scaledHuge[4][1] = get(R.drawable.r2, 4*antsize);
		scaledHuge[4][2] = get(R.drawable.r3, 4*antsize);
		scaledHuge[4][3] = get(R.drawable.r4, 4*antsize);
		scaledHuge[4][4] = get(R.drawable.r5, 4*antsize);
		scaledHuge[4][5] = get(R.drawable.r6, 4*antsize);
		scaledHuge[4][6] = get(R.drawable.sr1, 4*antsize);
		// These fields are filled from the plussixty, plusonehundred, plustwohundred and
		// plussixhundred drawables, at widths antsize or 2*antsize.
		plusOne = get(R.drawable.plussixty, antsize);
		plusTwo = get(R.drawable.plusonehundred, antsize);
		plusThree = get(R.drawable.plustwohundred, antsize);
		plusTen = get(R.drawable.plussixhundred, 2*antsize);
		plusLife = get(R.drawable.pluslife, 2*antsize);
		minusLife = get(R.drawable.minuslife, 2*antsize);
	}

	String getLink(int appLink) {
		String prefix = getResources().getString(R.string.google_prefix);
		String suffix = getResources().getString(appLink);
		int activityMode = 0;
		// activityMode is a local fixed at 0, so the result is the Google prefix followed by the
		// string resource appLink. Only case 3 drops the suffix.
		switch (activityMode) {
		case 0: prefix = getResources().getString(R.string.google_prefix); break;
		case 1: prefix = getResources().getString(R.string.samsung_prefix); break;
		case 2: prefix = getResources().getString(R.string.amazon_prefix); break;
		case 3: 
			prefix = getResources().getString(R.string.slideme_prefix); 
			suffix = ""; 
			break;
		default: break;
		}
		return prefix + suffix;
	}

	public void playSound(int soundId, float leftVolume, float rightVolume) {
		// soundId must come from the current pool, meaning one of the ids set by the latest
		// initializeSounds. Playback uses priority 1, no loop and normal rate.
		if (sound && NUMBER_OF_SOUNDS == soundsLoaded) {
			try {
				soundPool.play(soundId, leftVolume, rightVolume, 1, 0, 1.0f);
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}


}
