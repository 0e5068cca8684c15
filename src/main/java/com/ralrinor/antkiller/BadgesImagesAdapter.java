/*
 * Keeps the badge drawables in a static array, so a badge's image is found by its position alone.
 */
package com.ralrinor.antkiller;

/**
 * The badge images: one per entry of R.array.achievements, in the same order.
 */
public class BadgesImagesAdapter {

	/**
	 * Indexed from 0: the badge at position n of the achievements list uses badge(n+1), so a new
	 * badge needs its drawable at the matching position.
	 */
	public static int[] mThumbIds = {
			R.drawable.badge1,
			R.drawable.badge2,
			R.drawable.badge3,
			R.drawable.badge4,
			R.drawable.badge5,
			R.drawable.badge6,
			R.drawable.badge7,
			R.drawable.badge8,
			R.drawable.badge9,
			R.drawable.badge10,
			R.drawable.badge11,
			R.drawable.badge12,
			R.drawable.badge13,
			R.drawable.badge14,
			R.drawable.badge15,
			R.drawable.badge16,
			R.drawable.badge17,
			R.drawable.badge18,
			R.drawable.badge19,
			R.drawable.badge20,
			R.drawable.badge21,
			R.drawable.badge22,
			R.drawable.badge23,
			R.drawable.badge24,
			R.drawable.badge25,
			R.drawable.badge26,
			R.drawable.badge27
	};
}
