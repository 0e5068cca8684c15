/*
 * Runs one round of an ant-tapping game. Two Handler loops drive it: gameStep runs every TIMESTEP
 * ms to move insects and floaters, and on every fifth tick it also spawns and cleans up. swordStep
 * runs every SWORDSTEP ms to advance the drag-driven sword and try to kill what it sweeps. Touch
 * input either taps one insect through findInsect or steers the sword through moveSword, and
 * score, mode, level and badges are shared through the MyApp application object. Both loops start
 * only through startGame and stop on their own once paused is set or gameState leaves ONGOING.
 * gotoResults and onBackPressed hand control to another activity, and its return finishes this
 * one.
 */
package com.ralrinor.antkiller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Random;
import java.util.Set;

public class GameActivity extends Activity {
	
	/**
	 * Result values stored in appState.result: lifeLost sets FAIL, and a megaant kill in levels
	 * mode sets ONE_STAR and may raise it to THREE_STARS.
	 */
	public static final int FAIL = 0;
	public static final int ONE_STAR = 1;
	public static final int TWO_STARS = 2;
	public static final int THREE_STARS = 3;
	
	/**
	 * Mode values compared against appState.gameMode.
	 */
	public static final int SURVIVAL_GAME = 1;
	public static final int LEVELS_GAME = 2;
	public static final int TRAINING_GAME = 3;
	
	/**
	 * Values of gameState; the code here assigns only ONGOING and AFTER_FINISH, and both loops run
	 * only while it is ONGOING.
	 */
	protected static final int START = 0;
	protected static final int ONGOING = 1;
	protected static final int FINISHED = 2;
	protected static final int AFTER_FINISH = 3;
	
	/**
	 * Base speeds and per-step increases passed to insectSpeed.
	 */
	private static int ANTSPEED = 10;         //base ant speed
	private static int ANTSPEEDINCREASE = 1;
	private static int WASPSPEED = 5;         //base wasp speed
	private static int WASPSPEEDINCREASE = 1;   
	
	private static int SWORDSTEP = 25;       //number of ms between sword steps
	/**
	 * time counts ticks of this length, so a delay of d ms is d/TIMESTEP ticks, e.g. 2000/50 = 40
	 * ticks.
	 */
	private static int TIMESTEP = 50;        //number of ms between cycle runs
	
	/**
	 * stage is (time*TIMESTEP)/STAGETIME, so it rises by one every 240 ticks.
	 */
	private static int STAGETIME = 12000;    //stage time in ms
	
	public Sword sword;
	
	/**
	 * Every insect in play, including killed ones whose views sit in cementary, until
	 * removeDecomposed drops those marked removed.
	 */
	private Set<Insect> insects;
	private Set<Floater> floaters;
	/**
	 * Returned by findInsect and findClosestInsect when nothing matches, so callers get an Insect
	 * instead of null and test its flags.
	 */
	private Insect dummy;
	public Random rand;

	private FrameLayout layout;
	/**
	 * Parent view for killed insects, which tryToKillInsect moves here from layout.
	 */
	private FrameLayout cementary;
	private TextView scoreView;
	/**
	 * Lives run from 3 downward and are shown by the life1, life2 and life3 images.
	 */
	public int lives;
	/**
	 * Count of megaants spawned so far; spawning and badges compare against it.
	 */
	public int megaants;
	public int waspsize;
	public int antsize;
	
	Handler cycleHandler;
	Runnable gameCycle;
	Handler swordHandler;
	public int time;
	/**
	 * Tick until which ants reaching the bottom bounce back instead of costing a life;
	 * badgeAwarded extends it.
	 */
	public int immortalityTime;
	
	public boolean gameFinished;
	public int gameState;
	private MyApp appState;
	/**
	 * True between ACTION_DOWN and ACTION_UP, so each press counts as at most one tap.
	 */
	public boolean finger;
	private boolean paused;
	
	private int width;
	private int height;
	
	/**
	 * Kill and sound times in ticks; starting them at -10000 keeps the first elapsed-time checks
	 * from firing.
	 */
	public int previousAntKillTime;
	public int lastAntKillTime;
	public int lastWaspChangeTime;
	public int lastSwordSoundTime;
	
	/**
	 * attacksSent paces levels mode and counts formations twice; antsSent counts every insect
	 * sendAttack adds and feeds the star rating.
	 */
	public int attacksSent;
	public int antsSent;
	
	/**
	 * Per-game counters that only decide badges and the star rating.
	 */
	int livesLostToAnts;
	int livesLostToWasps;
	int livesLostToWaspsAfter200;
	int livesLostToMegaants;
	int killsAtTheTop;
	int killsAtTheBottom;
	int consecutiveKills;
	int consecutiveMisses;
	  
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The no-title and fullscreen requests must come before setContentView to take effect.
        requestWindowFeature( Window.FEATURE_NO_TITLE );
        this.getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN,              
        						   WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        setContentView(R.layout.game);
        
        /* application state that allows to have global variables */
        appState = ((MyApp)getApplicationContext());


        /* some UI configuration, setting of ImageViews and such */
        layout = (FrameLayout) this.findViewById(R.id.game_inside);
        cementary = (FrameLayout) this.findViewById(R.id.cementary);
        scoreView = (TextView) this.findViewById(R.id.score);
        
        insects = new HashSet<Insect>();
        floaters = new HashSet<Floater>();

        rand = new Random();
        
        DisplayMetrics displaymetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        width = displaymetrics.widthPixels;
        height = displaymetrics.heightPixels;
        
        
        antsize = appState.antsize;
        waspsize = appState.waspsize;
        
        dummy = new Insect(this);
        res = getResources();
        
        cycleHandler = new Handler();
        gameCycle = new Runnable() {
			@Override
			public void run() {
				gameStep();
			}
        };
        swordHandler = new Handler();
        
        //some starting values
        appState.score = 0;
        // Starting values for a fresh game; the loops are not posted here but by startGame from
        // onResume.
        lives = 3;
        time = 0;
        immortalityTime = 0;
        megaants = 0;
        stage = 0;
        attacksSent = 0;
        antsSent = 0;
        previousAntKillTime = -10000;
        lastAntKillTime = -10000;
        lastWaspChangeTime = -10000;
        lastSwordSoundTime = -10000;
        
        livesLostToAnts = 0;
        livesLostToWasps = 0;
        livesLostToWaspsAfter200 = 0;
        livesLostToMegaants = 0;
        
        killsAtTheTop = 0;
        killsAtTheBottom = 0;
        consecutiveKills = 0;
        consecutiveMisses = 0;
        
        showScore();
        
        // The games-played count lives in appState, so it carries across games.
        appState.gamesPlayed++;
        if (appState.gamesPlayed >= 10) badgeAwarded("Show Must Go On");
        
        this.gameState = ONGOING;

	}
	
	/* This gets called when user pauses the game by sending app to background */
	@Override
    public void onPause() {
        super.onPause();
        
        // Only a running, not yet paused game shows the pause image; both loops see paused on
        // their next run and stop rescheduling.
        if (this.gameState == ONGOING && paused == false) {
        	paused = true;
        	pauseImage = new ImageView(this);
	        pauseImage.setImageResource(R.drawable.paused);
	        pauseImage.setPadding(20, 20, 20, 20);
	        layout.addView(pauseImage);
        }
        
    }
	
	/* Used when resumed */
	@Override
	public void onResume() {
		super.onResume();
		
		// After a pause, the game resumes only on the next touch, whose listener removes the pause
		// image; startGame then replaces that listener with the game one.
		if (paused) {
			layout.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent e) {
					layout.removeView(pauseImage);
					startGame();
					return true;
				}
			});
		} else {
			startGame();
		}
	}
	
	public int stage; //difficulty stage
	ImageView pauseImage;
	
	/* Start game */
	public void startGame() {
		this.paused = false;
		acceptTouch();
		scheduleCycle();
		scheduleSword();
	}
	
	/* Schedule next game loop */
	public void scheduleCycle() {
		// Posts the shared gameCycle runnable, which is what lets hugeAntHit cancel it with
		// removeCallbacks.
		cycleHandler.postDelayed(gameCycle, TIMESTEP);
	}
	
	/* Schedule sword step */
	public void scheduleSword() {
		// Each call posts a new anonymous Runnable, so this loop cannot be cancelled by reference
		// and ends only through the checks in swordStep.
		swordHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				swordStep();
			}
		}, SWORDSTEP);
	}	
	
	/* Display score after killing and ant or hitting megaant */
	public void getScoreAndShow(int aValue, float x, float y){
		// Maps a kill value to a floater bitmap and points: 1 gives 60, 2 gives 100, 3 gives 200,
		// 10 gives 600; other values do nothing.
		switch (aValue){
		case 1: 
			addFloater(x, y, appState.plusOne);
			increaseScore(60);
			break;
		case 2: 
			addFloater(x, y, appState.plusTwo); 
			increaseScore(100);
			break;
		case 3: 
			addFloater(x, y, appState.plusThree); 
			increaseScore(200);
			break;
		case 10: 
			addFloater(x, y, appState.plusTen);
			increaseScore(600);
			break;
		}
	}
	
	/* increase score */
	public void increaseScore (int x) {
		appState.score += x;
		showScore();
		// Score badges are rechecked after every increase.
		unlockScoreBadges(appState.score);
	}
	
	/* display score */
	public void showScore(){
		// The level is stored 0-based and shown 1-based.
		if (LEVELS_GAME == appState.gameMode)
			this.scoreView.setText("Level: " + Integer.toString(appState.level+1) + "\nScore: " + Integer.toString(appState.score));
		else
			this.scoreView.setText("Score: " + Integer.toString(appState.score));
		this.scoreView.invalidate();
	}
	
	/* make sword big and small swishing sounds */
	public void moveSword (float x, float y) {
		// The first move creates the sword at the finger, and later moves set its target.
		if (sword == null) {
			sword = new Sword(this, x, y, appState.antsize);
			layout.addView(sword);
		} else {
			sword.setFuture(x, y);
			//the length of the swing determines sound
			float swingLen = Math.max(sword.getLengthOfSwing()/width, 0.1f);
			if (swingLen > 0.7 && lastSwordSoundTime + 200/TIMESTEP < time) {
				playSound(appState.swooshSoundId, x, swingLen);
				lastSwordSoundTime = time;
			}
		}
	}
	
	/* When game starts this will set on touch listener on the GUI */
	public void acceptTouch() {
		// Drags steer the sword, while each press tries to kill whatever is under the finger.
		layout.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent e) {
				float x = e.getX();
				float y = e.getY();
				if (MotionEvent.ACTION_MOVE == e.getAction()) {
					moveSword(x, y);
				}
				if (e.getAction() == MotionEvent.ACTION_DOWN){
					if (!finger){
						finger = true;
						Insect someone = findInsect(x, y);	
						// Any press that lands on no living insect breaks the kill streak, and
						// five misses in a row award a badge.
						if (!someone.alive || someone.removed) {
							consecutiveKills = 0;
							consecutiveMisses++;
							if (consecutiveMisses >= 5) badgeAwarded("Facepalm");
						} else {
							// Taps pass sword=false, so tapping a megaant never triggers
							// hugeAntHit; the streak grows even when the hit does not kill.
							tryToKillInsect(someone, false);
							consecutiveKills++;
							consecutiveMisses = 0;
						}
					}
				} else if (e.getAction() == MotionEvent.ACTION_UP) {
					finger = false;
				}
				return true;
			}
		});
	}
	
	/**
	 * Insects marked removed but not yet cleaned up still count while alive.
	 */
	public int numberOfAliveInsects(int type) {
		int x = 0;
		for (Insect individual : insects) {
			if (individual.type == type && individual.alive) x++;
		}
		return x;
	}
	
	public int expectedNumberOfAnts() {
		// Stage 0 gives 1 ant, stages 1-3 give 2, stages 4-6 give 3, and so on.
		return (stage + 2) / 3 + 1;
	}
	
	public int expectedNumberOfWasps() {
		// Levels mode: no wasps until level 4, one from level 4, two from level 14. Other modes:
		// one from stage 3, two from stage 7.
		if (appState.gameMode == LEVELS_GAME)
			return (appState.level + 6) / 10;
		else
			return (stage + 1) / 4;
			
	}
	
	
	/**
	 * In levels mode one attack is due per this many ms; see addNewInsects.
	 */
	public int getAttackFrequency() {
		return 1000;
	}
	
	public int getNumberOfAttacks() {
		// Attacks to send before the level's megaant appears.
		return 30 + appState.level;
	}

	
	/**
	 * Builds one ant at the top edge and may turn it into the leader of a row or column. antType
	 * indexes scaledAnts: +1 if angled, +2 if wandering, +2 if speeding, giving 0 to 5.
	 */
	public void sendAttack() {
		attacksSent++;
		int type = Insect.ANT;
		int size = Math.min(antsize, width/2);
		// Keeps the ant inside the screen, centred between size/2 and width-size/2; max(2, ...)
		// keeps the bound valid when size nearly fills the width.
		int x = rand.nextInt(Math.max(2, width - size)) + size/2;
		int y = 0;
		float direction = 0;
		float speed = (float)insectSpeed(ANTSPEED, ANTSPEEDINCREASE) + rand.nextInt(3);
		Insect newInsect = new Insect(this, this, type, size, x, y, direction, speed, 1);
		
		int antType = 0;
		
		// Half of ants start angled between -50 and 49 degrees.
		if (rand.nextInt(100) < 50) {
			antType ++;
			newInsect.setDirection((float)Math.toRadians(rand.nextInt(100) - 50));
		}
		// Wandering chance is 20 + 4*level percent, e.g. 40% at level 5.
		if (rand.nextInt(100) < 20 + appState.level * 4) {
			antType += 2;
			newInsect.setWandering(3 + appState.level/10);
		}
		// Speeding chance is (level-5)*3 percent, so none up to level 5 and 15% at level 10.
		if (rand.nextInt(100) < (appState.level - 5) * 3) {
			antType += 2;
			newInsect.setSpeeding(3 + appState.level/10);
		}
		newInsect.setAnimation(appState.scaledAnts[antType]);
		
		// Levels cycle by (level + 1) % 4. Levels 1, 5, 9 bring small ants (SMALL), and levels 3,
		// 7, 11 bring mutant ants (MUTANT) with two lives and 1.5 times the size.
		if ((appState.level + 1) % 4 == 2) {
			newInsect.setType(Insect.SMALL);
			newInsect.setSpeed(newInsect.speed * 2.0f / 3.0f);
			newInsect.setWandering(0);
			newInsect.setSize(newInsect.size * 2/3);
			newInsect.setAnimation(appState.scaledSmall);
		} else 
			if ((appState.level + 1) % 4 == 0) {
				newInsect.setType(Insect.MUTANT);
				newInsect.setSpeed(newInsect.speed * 3.0f / 4.0f);
				newInsect.setLives(2);
				newInsect.setSize(newInsect.size * 3/2);
				newInsect.setAnimation(appState.scaledHuge[0]);
			}
		
		
		
		// Re-read after the SMALL or MUTANT change so formation spacing uses the real size.
		size = newInsect.size;
		// Rows appear after 10 attacks, with a level+20 percent chance. The extra attacksSent++
		// delays the next timed attack by one getAttackFrequency period.
		if(attacksSent > 10 && rand.nextInt(100) < appState.level + 20) {
			
			attacksSent++;
			
			// a row of insects marching side by side
			int amount = rand.nextInt(4) + 2;
			// A row has 2 to 5 ants but never more than attacksSent / 5. Mutant ants are halved plus
			// one, so 5 becomes 3.
			amount = Math.min(amount, attacksSent/5);
			// Gap between row members is 1.5 to about 2.5 sizes.
			int distance = rand.nextInt(Math.max(2, size)) + size * 3/2;
			if (newInsect.type == Insect.MUTANT) amount = amount/2 + 1;
			// Caps the gap so the row fits the width, e.g. width 1000, size 100, amount 4 gives at
			// most 300.
			distance = Math.min(distance, (width - size)/Math.max(1, amount - 1));
			
			int totalSize = size + (amount - 1) * distance;
			// Places the row start so the whole span of totalSize stays on screen.
			int absoluteX = rand.nextInt(Math.max(2, width - totalSize)) + size/2;
			newInsect.setX(absoluteX);
			// Row members march straight down in step, so angle and wandering are cleared before
			// the copies are made.
			newInsect.setDirection(0);
			newInsect.setWandering(0);
			newInsect.setCircle(0);
			// Starts at 1 because newInsect itself is the first member, added after this branch.
			for (int i = 1; i < amount; i++) {
				Insect anotherOne = new Insect(this);
				anotherOne.copy(newInsect);
				anotherOne.setX(i * distance + absoluteX);
				insects.add(anotherOne);
				layout.addView(anotherOne);
				antsSent++;
			}
		} else
			if (attacksSent > 5 && rand.nextInt(100) < appState.level + 40) {
				
				attacksSent++;
				
				// a column of insects following the first one
				int amount = rand.nextInt(7) + 2;
				// Gap between column members is 2 to about 3 sizes.
				int distance = rand.nextInt(Math.max(2, size)) + size * 2;
				if (newInsect.type == Insect.MUTANT) amount = amount/2 + 1;
				
				for (int i = 1; i < amount; i++) {
					Insect anotherOne = new Insect(this);
					anotherOne.copy(newInsect);
					// Each follower sits i*distance behind the leader against its heading, x
					// clamped on screen and y negative so it starts above the top.
					float newX = (float)(newInsect.x - Math.sin(newInsect.direction)*i*distance);
					anotherOne.setX(Math.max(size/2, Math.min(width - size/2, newX)));
					anotherOne.setY((float)(-Math.cos(newInsect.direction)*i*distance));
					insects.add(anotherOne);
					layout.addView(anotherOne);
					antsSent++;
				}
			
			}
		insects.add(newInsect);
		layout.addView(newInsect);
		antsSent++;

	}
	
	/* check if more wasps need to come and if yes then creates them */
	public void addWaspIfNeeded() {
		// A wasp is added only when fewer are alive than expected and at least 2000/TIMESTEP = 40
		// ticks have passed since the last wasp change; a wasp kill also resets that time.
		if (numberOfAliveInsects(Insect.WASP) < expectedNumberOfWasps() 
				&& lastWaspChangeTime + 2000/TIMESTEP < time) {
			addWaspOnEdge();
			lastWaspChangeTime = time;
		}
	}
	
	public void addNewInsects() {
		addWaspIfNeeded();
		
		if (appState.gameMode == LEVELS_GAME) {
			
			// One attack is sent whenever elapsed ms exceed attacksSent*1000, e.g. at tick 100
			// (5000 ms) while fewer than 5 attacks have been sent.
			if (time*TIMESTEP > attacksSent * getAttackFrequency()) sendAttack();
			// The megaant comes once attacks exceed the level's total and none has spawned, with
			// size argument level/8+2.
			if (attacksSent > getNumberOfAttacks() && megaants == 0) {
				addHugeAntOnEdge(appState.level/8 + 2);
			}
		} else {
			// Spawning happens only in the first 10000 ms of each 12000 ms stage, leaving a 2 s
			// lull.
			if ((time*TIMESTEP) % STAGETIME <= 10000) {
				// The first megaant comes at stage 2 and the second at stage 5, each one bigger
				// than the last.
				if ((stage + 1) / 3 > megaants) addHugeAntOnEdge(megaants + 1);
				if (numberOfAliveInsects(Insect.ANT) < expectedNumberOfAnts()) {
					addAntOnEdge();
				}
			}
		}
	}
	
	public void gameStep() {
		// Returning without rescheduling ends the loop until startGame posts it again.
		if (this.gameState != ONGOING || paused) return;
		
		// Housekeeping runs every 5 ticks (250 ms); errors are printed so the tick still moves
		// insects and reschedules.
		if (time % 5 == 0) {
			try {
				removeDecomposed();
				removeFloaters();
				addNewInsects();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		for (Insect insect : insects) {
			insect.step();
			reflectOnEdge(insect);
		}
		for (Floater floater : floaters) {
			floater.step();
		}
		
		// Rescheduling happens before time++, so this tick's work uses the old time.
		scheduleCycle();
		time++;
		stage = (time*TIMESTEP) / STAGETIME;
	}
	
	/**
	 * Direction is an angle whose sine moves x and cosine moves y, so 0 heads straight down. Side
	 * walls negate it, and the top wall mirrors it to 180 degrees minus itself.
	 */
	public void reflectOnEdge(Insect insect) {
		if (!insect.alive || insect.removed) return;
		if (insect.x < insect.size/2 && Math.sin(insect.direction) < 0 || insect.x > width - insect.size/2 && Math.sin(insect.direction) > 0) {
			insect.direction = - insect.direction;
		}
		if (insect.y < insect.size/2 && Math.cos(insect.direction) < 0) {
			insect.direction = (float)Math.toRadians(180) - insect.direction;
		}
		// Any insect heading down past the bottom is marked removed; the branches below decide
		// what it costs.
		if (insect.y > height - insect.size/2 && Math.cos(insect.direction) > 0) {
			// Reaching the bottom marks the insect for removeDecomposed. A wasp leaves without
			// costing a life.
			insect.removed = true;
			if (insect.type == Insect.ANT || 
					insect.type == Insect.MUTANT || 
					insect.type == Insect.SMALL) {
				// While immortality lasts, ants bounce back up and stay in play.
				if (immortalityTime >= time) {
					insect.direction = (float)Math.toRadians(180) - insect.direction;
					insect.removed = false;
				} else
					lifeLost(Insect.ANT, insect.x, insect.y);
			}
			if (insect.type == Insect.HUGE_ANT) {
				// a megaant reaching the bottom costs three lives
				lifeLost(Insect.HUGE_ANT, insect.x, insect.y);
				lifeLost(Insect.HUGE_ANT, insect.x+antsize, insect.y);
				lifeLost(Insect.HUGE_ANT, insect.x+antsize*2, insect.y);
				
			}
		}
	}
	
	/**
	 * Training never costs lives. Vibration follows the sound setting.
	 */
	protected void lifeLost(int insectType, float insectX, float insectY) {
		if (TRAINING_GAME == appState.gameMode) return;
		//vibration
		if (appState.sound) {
			Vibrator v = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);        
			v.vibrate(500);
		}
		
		addMinusLifeImage(insectX, insectY);
		
		lives--;
		
		switch (insectType) {
		case Insect.ANT: 
			livesLostToAnts++;
			break;
		case Insect.WASP: 
			livesLostToWasps++;
			// Wasp lives lost at 10000 points or more count toward the Nyan Ant badge.
			if (appState.score >= 10000) {
				livesLostToWaspsAfter200++;
				if (livesLostToWaspsAfter200 >= 3) {
					badgeAwarded("Nyan Ant");
				}
			}
			break;
		case Insect.HUGE_ANT: 
			livesLostToMegaants++;
			break;
		}
		
		// Picks the image by lives left after the decrement: 2 hides life1, 1 hides life2, and 0
		// or less hides life3.
		ImageView image = (ImageView)this.findViewById(R.id.life3);
		switch (lives) {
			case 2: image = (ImageView)this.findViewById(R.id.life1); break;
			case 1: image = (ImageView)this.findViewById(R.id.life2); break;
		}
		image.setVisibility(ImageView.INVISIBLE);
		
		// The gameState check ends the game once, even when a megaant's three lifeLost calls drive
		// lives below zero.
		if (lives < 1 && this.gameState == ONGOING) {
			appState.result = FAIL;
			this.awardLosingGameBadges();
			gotoResults();
		}
	}
	
	/**
	 * Restores the most recently hidden life image; at 3 lives nothing changes.
	 */
	protected void lifeGained() {
		if (lives == 2) {
			ImageView image = (ImageView) this.findViewById(R.id.life1);
			image.setVisibility(ImageView.VISIBLE);
			lives = 3;
		} else if (lives == 1) {
			ImageView image = (ImageView) this.findViewById(R.id.life2);
			image.setVisibility(ImageView.VISIBLE);
			lives = 2;
		}
	}
	
	private void playSound(int sound, float x, float volume){
		// Pans by x: leftVolume is x/width and rightVolume the rest, e.g. x at 3/4 width passes
		// 0.25*volume then 0.75*volume.
		float leftVolume = x/width;
		float rightVolume = 1 - leftVolume;
		appState.playSound(sound, rightVolume*volume, leftVolume*volume);
	}
	
	/**
	 * insect.tryToKillInsect decides whether this hit kills. A killed insect moves from layout to
	 * cementary and is scored by type.
	 */
	public void tryToKillInsect(Insect insect, boolean sword) {
		if (insect.tryToKillInsect()) {
			insect.alive = false;
			layout.removeView(insect);
			cementary.addView(insect);
			insect.redrawImage();
			switch (insect.type) {
			case Insect.ANT:
			case Insect.SMALL:
				/* more points for kills closer to the bottom */
				playSound(appState.killAntSoundId, insect.x, insect.type == Insect.SMALL ? 0.2f : 1.0f);
				// Ant kills score by height: bottom 20% gives 200, 50-80% gives 100, above gives
				// 60, e.g. y 850 of 1000 gives 200. Top kills count only above 20%.
				if (insect.y > height * 0.8) {
					getScoreAndShow(3, insect.x, insect.y);
					killsAtTheBottom++;
				} else {
					killsAtTheBottom = 0;
					if (insect.y > height * 0.5)
						getScoreAndShow(2, insect.x, insect.y);
					else {
						getScoreAndShow(1, insect.x, insect.y);
						if (insect.y < height * 0.2) {
							killsAtTheTop++;
						} else {
							killsAtTheTop = 0;
						}
					}
				}
				unlockKillBadges();
				break;
			case Insect.WASP:
				playSound(appState.killWaspSoundId, insect.x, 1.0f);
				// Killing a wasp costs a life and restarts the 40-tick wait before the next wasp.
				lifeLost(Insect.WASP, insect.x, insect.y);
				lastWaspChangeTime = time;
				unlockWaspBadges();
				break;
			case Insect.HUGE_ANT:
				playSound(appState.killMegaAntSoundId, insect.x, 1.0f);
				if (appState.gameMode != LEVELS_GAME) {
					getScoreAndShow(10, insect.x, insect.y + antsize);
					if (appState.gameMode == SURVIVAL_GAME) {
						addPlusLifeImage(insect.x, insect.y);
						lifeGained();
					}
				}
				unlockMegaantBadges();
				// In levels mode a megaant kill ends the level: one star, plus one if no life was
				// lost, plus one if score exceeds (antsSent-5)*100, e.g. 3600 against 40 ants
				// (3500).
				if (LEVELS_GAME == appState.gameMode && gameState == ONGOING) {
					appState.result = ONE_STAR;
					if (totalLivesLost() == 0) appState.result++;
					if (appState.score > (antsSent-5) * 100) appState.result++;
					gotoResults();
				}
				break;
			case Insect.MUTANT:
				playSound(appState.killAntSoundId, insect.x, 1.0f);
				if (insect.y > height * 0.8)
					getScoreAndShow(3, insect.x, insect.y);
				else
					getScoreAndShow(2, insect.x, insect.y);
				break;
				

			}
		} else {
			/*failed attempt to kill an insect*/
			if (insect.type == Insect.HUGE_ANT && insect.alive && sword && this.sword.lastHitHuge > 3)
				hugeAntHit(insect);
		}

	}
	
	/**
	 * Each bonus hit may add a life to the megaant, alternates its animation between frames 3 and
	 * 4, and freezes the game for 100*TIMESTEP/(bonusHits+2) ms, e.g. 1666 ms on the first hit and
	 * 1250 on the second. The pending cycle is removed first so only one stays queued, and the
	 * point floater lands at a random spot 0.5 to 1.5 antsize away.
	 */
	public void hugeAntHit(Insect insect) {
		playSound(appState.hitMegaAntSoundId, insect.x, 1.0f);
		insect.bonusHits++;
		sword.lastHitHuge = 0;
		if (!insect.bonusFinished)
			insect.lives++;
		insect.setAnimation(appState.scaledHuge[3 + (insect.bonusHits)%2]);
		insect.invalidate();
		cycleHandler.removeCallbacks(gameCycle);
		cycleHandler.postDelayed(gameCycle, (100*TIMESTEP)/(insect.bonusHits+2));
		
		float direction = (float)Math.toRadians(rand.nextInt(360));
		float distance = appState.antsize/2 + rand.nextInt(appState.antsize);
		float x = (float)(insect.x + distance * Math.sin(direction));
		float y = (float)(insect.y + distance * Math.cos(direction));
		getScoreAndShow(1, x, y);
	}
	
	public void removeDecomposed() {
		/* Collection interface does not allow removing while iterating so this is the solution */
		Set<Insect> removing = new HashSet<Insect>();
		for (Insect someone : insects) {
			if (someone.removed) {
				removing.add(someone);
				// Removed from both parents because a view may be in layout or in cementary.
				cementary.removeView(someone);
				layout.removeView(someone);
			}
		}
		insects.removeAll(removing);
	}
	
	public void removeFloaters() {
		/* Collection interface does not allow removing while iterating so this is the solution */
		Set<Floater> removing = new HashSet<Floater>();
		for (Floater floater : floaters) {
			if (floater.finished()) {
				removing.add(floater);
				layout.removeView(floater);
			}
		}
		floaters.removeAll(removing);
	}
	
	public void swordStep() { //If sword is not NULL
		// As in gameStep, a pause or the end of the game ends the loop until startGame.
		if (this.gameState != ONGOING || paused) return;
		if (sword != null) {
			sword.step();
			if (sword.swing) {
				Set<Insect> toKill = new HashSet<Insect>();
				for (Insect insect : insects) {
					// A sword within an insect's size of its centre counts as a hit; dead insects
					// are collected too, and tryToKillInsect decides what happens.
					if (sword.distanceTo(insect.x, insect.y) < insect.size) toKill.add(insect);
				}
				for (Insect doomed : toKill) {
					tryToKillInsect(doomed, true);
				}
			}
			// A finished sword is dropped, and the next drag creates a new one.
			if (sword.finished()) {
				layout.removeView(sword);
				sword = null;
			}
		}
		
		// While the game runs, the sword loop reschedules itself whether or not a sword exists.
		scheduleSword();
	}
	
	public void addFloater (float x, float y, Bitmap bitmap) {
		// Keeps the floater's left edge no further right than the bitmap width allows and its top
		// at least 50 px above the bottom.
		x = Math.min(x, width - bitmap.getWidth());
		y = Math.min(y, height-50);
		Floater newFloater = new Floater(GameActivity.this, x, y, bitmap);
		floaters.add(newFloater);
		layout.addView(newFloater);
	}
	
	public void addPlusLifeImage(float x, float y) {
		addFloater(x, y, appState.plusLife);
	}
	
	public void addMinusLifeImage(float x, float y) {
		addFloater(x, y, appState.minusLife);
	}
	
	/**
	 * Levels mode adds increase every 3 levels, survival adds it every stage, and other modes add
	 * it every 3 stages, e.g. ANTSPEED at level 7 gives 10 + 2 = 12.
	 */
	public double insectSpeed(int base, int increase) {
		if (LEVELS_GAME == appState.gameMode) {
			return (appState.level / 3 * increase) + base;
		}
		else if (SURVIVAL_GAME == appState.gameMode) {
			return stage * increase + base;
		}
		else {
			return stage * increase / 3 + base;
		}
	}
	
	/* Initiate new wasp and add it to the insects collection and layout */
	public void addWaspOnEdge(){
		int type = Insect.WASP;
		int size = Math.min(waspsize, width/2);
		int x = rand.nextInt(Math.max(2, width - size)) + size/2;
		int y = 0;
		float direction = (float)Math.toRadians(rand.nextInt(100) - 50);
		float speed = (float)insectSpeed(WASPSPEED, WASPSPEEDINCREASE);
		Insect newInsect = new Insect(this, this, type, size, x, y, direction, speed, 1);
		// Wasps turn 3 degrees per step and reverse their circling (parameter 5).
		newInsect.setCircle((float)Math.toRadians(3));
		newInsect.setReverseCircling(5);
		
		newInsect.setAnimation(appState.scaledWasps);
		insects.add(newInsect);
		layout.addView(newInsect);
		playSound(appState.showWaspSoundId, newInsect.x, 0.3f);
	}
	
	public void addAntOnEdge(){
		int type = Insect.ANT;
		int size = Math.min(antsize, width/2);
		int x = rand.nextInt(Math.max(2, width - size)) + size/2;
		int y = 0;
		float direction = (float)Math.toRadians(rand.nextInt(100) - 50);
		float speed = (float)insectSpeed(ANTSPEED, ANTSPEEDINCREASE);
		Insect newInsect = new Insect(this, this, type, size, x, y, direction, speed, 1);
		newInsect.setWandering(3);
		
		// Any of the six ant animations, chosen at random.
		newInsect.setAnimation(appState.scaledAnts[rand.nextInt(6)]);
		insects.add(newInsect);
		layout.addView(newInsect);
		
	}
	
	public void addHugeAntOnEdge(int numberArg) {
		megaants++;
		int type = Insect.HUGE_ANT;
		// The clamped number (1 to 4) sets size (number+1)*antsize and speed 2*(number+1), since
		// ANTSPEED/4 is integer 2. The last constructor argument uses the unclamped numberArg,
		// e.g. 2 gives (2+1)*2 = 6.
		int number = Math.max(Math.min(numberArg, 4), 1);
		int size = antsize * (number+1);
		int x = rand.nextInt(Math.max(2, width - size )) +size/2;
		// Starts with its centre half a size above the top edge.
		int y = -size/2;
		float direction = 0;
		float speed = ANTSPEED/4 * (number+1);
		Insect newInsect = new Insect(this, this, type, size, x, y, direction, speed, (numberArg + 1) * 2);
		newInsect.setAnimation(appState.scaledHuge[number]);
		insects.add(newInsect);
		layout.addView(newInsect);
	}
	
	public Insect findClosestInsect(float x, float y) {
		// Considers every insect, dead or removed ones too; returns dummy if the set is empty or
		// nothing is closer than height+width.
		Insect retVal = dummy;
		float minDist = height + width;
		for (Insect insect : insects) {
			float dist = insect.getDistance(x, y);
			if (dist < minDist) {
				minDist = dist;
				retVal = insect;
			}
		}
		return retVal;
	}
	
	public Insect findInsect(float x, float y) {
		// Returns the first match in HashSet order, so overlapping insects are picked in no set
		// order.
		for (Insect insect : insects) {
			if (insect.alive && !insect.removed && insect.isWithin(x, y)) {
				return insect;
			}
		}
		return dummy;
	}
	
	public Resources res;
	
	/**
	 * AFTER_FINISH stops both loops, and since the state is no longer ONGOING, onPause shows no
	 * pause image. The result activity's return then finishes this one through onActivityResult.
	 */
	public void gotoResults() {
		appState.gamePaused = 0;
		awardEndGameBadges();
		this.gameState = AFTER_FINISH;
		this.onPause();
		Intent i = new Intent(this, Result.class);
		// A level game leads to EndLevel instead of Result.
		if (LEVELS_GAME == appState.gameMode) {
			i = new Intent(this, EndLevel.class);
		}
		
		startActivityForResult(i, 0);
	}
	
	protected void unlockWaspBadges() {
		// The running wasp total is kept in the scoreboard under "wasps" and is not saved in
		// training mode.
		int waspSoFar = appState.scoreboardDb.fetchBestScore("wasps");
		waspSoFar++;
		if (TRAINING_GAME != appState.gameMode) appState.scoreboardDb.updateUniqueScore("wasps", waspSoFar);
		// A wasp killed within 1000 ms (20 ticks) of the kill before last awards Nimble Toe.
		if ((time - previousAntKillTime)*TIMESTEP < 1000) badgeAwarded("Nimble Toe");
		if (waspSoFar >= 10) badgeAwarded("Not Sure If Ant");
		if (waspSoFar >= 30) badgeAwarded("Venom Immunity");
	}
	
	protected void unlockKillBadges() {
		badgeAwarded("First Blood");
		// Compared before the shift below, so Nimble Finger needs three ant kills within 1000 ms.
		if ((time - previousAntKillTime)*TIMESTEP < 1000) badgeAwarded("Nimble Finger");
		previousAntKillTime = lastAntKillTime;
		lastAntKillTime = time;
		if (killsAtTheBottom >= 10) badgeAwarded("Like A Sir");
		if (consecutiveKills >= 10) badgeAwarded("Sniper");
	}
	
	protected void unlockScoreBadges(int score) {
		if (score >= 3000) badgeAwarded("Amateur");
		if (score >= 6000) badgeAwarded("Professional");
		if (score >= 9000) badgeAwarded("Expert");
		if (score >= 12000) badgeAwarded("Master");
		if (score >= 15000) badgeAwarded("Grandmaster");
		if (score >= 20000) badgeAwarded("Ultimate Ant Killer");
		if (score >= 6000) {
			if (totalLivesLost() == 0) badgeAwarded("Deal With It");
		}
		if (score >= 12000) {
			if (totalLivesLost() == 0) badgeAwarded("Darth Anter");
		}
	}
	
	public int totalLivesLost () {
		return livesLostToAnts + livesLostToWasps + livesLostToMegaants;
	}
	
	protected void unlockMegaantBadges() {
		if (megaants >= 3) badgeAwarded("Fearless");
		if (megaants >= 5) badgeAwarded("Megaant Killer");
	}

	public void awardLosingGameBadges() {
		if (livesLostToAnts == 0 && livesLostToWasps == 0) badgeAwarded("What Was That?");
		if (livesLostToAnts == 0 && livesLostToMegaants == 0) badgeAwarded("Ouch!");
		if (livesLostToWasps == 0 && livesLostToMegaants == 0) badgeAwarded("Marching Ants");
		if (livesLostToAnts > 0 && livesLostToWasps > 0 && livesLostToMegaants > 0) badgeAwarded("Scumbag Finger");
	}
	
	public void awardEndGameBadges() {
		if (appState.score == 0) badgeAwarded("Lazy");
		if (livesLostToAnts + livesLostToWasps + livesLostToMegaants >= 7) badgeAwarded("Ironman Ant");
	}
	
	/**
	 * When appState.badgeAwarded returns true, ants cannot cost lives for the next 3000/TIMESTEP =
	 * 60 ticks.
	 */
	public void badgeAwarded(String badge) {
		if (appState.badgeAwarded(badge)) {
			immortalityTime = Math.max(immortalityTime, time + 3000/TIMESTEP);
		}
	}
	
	@Override
	public void onBackPressed() {
		// Training exits outright. Other modes record the mode in gamePaused, pause, and bring the
		// menu forward.
		if (TRAINING_GAME == appState.gameMode) {
			finish();
			return;
		}
		appState.gamePaused = appState.gameMode;
		onPause();
		Intent i = new Intent(this, BasicMenu.class);
		i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivityForResult(i, 0);
		
	}
	
	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		setResult(resultCode);
		finish();
	}


}
