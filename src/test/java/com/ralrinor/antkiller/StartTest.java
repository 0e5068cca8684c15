/*
 * Launches the menu, checks that it runs under the shared MyApp with images initialized, prints
 * the text its window shows to standard output and checks that text against the six menu labels.
 */
package com.ralrinor.antkiller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 1; also the README's way to start the app: it prints what the menu shows. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherMenuLoads() throws Exception {
		BasicMenu menu = AppDriver.startMenu().get();
		assertSame(AppDriver.app(), menu.getApplication());
		assertTrue(AppDriver.app().imagesInitialized);
		String screen = AppDriver.screen(menu.getWindow().getDecorView());
		System.out.print("Screen of " + menu.getClass().getSimpleName() + ":\n" + screen);
		assertEquals("Survival\nLevels\nTraining\nProgress\nHelp\nSound: on\n", screen);
	}
}
