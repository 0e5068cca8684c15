/*
 * Supplies the 40 square cells of a level picker grid, each a new bold white TextView of size by
 * size pixels. Unlocking comes from the scoreboard database: the best "levels" score is taken as
 * the highest unlocked zero-based position. Unlocked cells show their star count as a background
 * and their one-based number, and the rest show a lock.
 */
package com.ralrinor.antkiller;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class LevelsImagesAdapter extends BaseAdapter {
    private static int NUMBER_OF_LEVELS=40;
	private Context mContext;
    private int size;
    private ScoreboardAdapter scoreboardDb;

    public LevelsImagesAdapter(Context c, int sizeArg, ScoreboardAdapter scoreboardDbArg) {
        mContext = c;
        size=sizeArg;
        scoreboardDb = scoreboardDbArg;
    }

    public int getCount() {
        return NUMBER_OF_LEVELS;
    }

    /**
     * Cells carry no data, so getItem returns null and every id is 0.
     */
    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }
    
    

    public View getView(int position, View convertView, ViewGroup parent) {
    	TextView textView = new TextView(mContext);
    	 textView.setLayoutParams(new AbsListView.LayoutParams(size, size));
    	 textView.setPadding(8, 0, 8, 0);
    	 textView.setGravity(Gravity.CENTER_HORIZONTAL  | Gravity.CENTER_VERTICAL);
    	 // Text is a third of the cell size in pixels, e.g. 90 gives 30.
    	 textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size/3);
    	 textView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
    	 textView.setTextColor(Color.parseColor("#FFFFFF"));
    	 
    	 // If the lookup throws, number stays 0, so only the first cell is unlocked.
    	 int number = 0;
    	 try {
			// The best score is queried again for every cell that is built.
			number = scoreboardDb.fetchBestScore("levels");
		} catch (Throwable e1) {
			e1.printStackTrace();
		}
    	 	// E.g. a best of 2 unlocks positions 0 to 2, labelled 1 to 3, and position 3 onward
    	 	// shows the lock.
    	 	if(position<=number)
    	 	{
    	 		// Star counts outside 0 to 3 fall back to the empty-star background.
    	 		switch(scoreboardDb.fetchStarsNumber(position))
     			{
     				case 0: textView.setBackgroundResource(R.drawable.lvlempty); break;
     				case 1: textView.setBackgroundResource(R.drawable.lvl1star); break;
     				case 2: textView.setBackgroundResource(R.drawable.lvl2star); break;
     				case 3: textView.setBackgroundResource(R.drawable.lvl3star); break;
     				default: textView.setBackgroundResource(R.drawable.lvlempty); break;
     			}
    	 		textView.setText(Integer.toString(position+1));
    	 	}
    	 	else
    	 		textView.setBackgroundResource(R.drawable.lock);
    	
        return textView;
    }
}
