/*
 * Robolectric checks of two screens. The launcher check clicks each launcher button and compares
 * the class name in the intent it queued with the expected activity. The About check follows the
 * page's progress bar from loading to loaded.
 */
package org.pridefen.rcliquidtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.pridefen.capi.classes.ClsDeclaration;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void launcherButtonsOpenTheirScreens() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		// The two arrays run in parallel: a click on buttons[i] must start screens[i].
		int[] buttons = { R.id.btnForm, R.id.btnSynch, R.id.btnAbout };
		Class<?>[] screens = { FormActivity.class, SynchActivity.class, AboutVKSActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			main.findViewById(buttons[i]).performClick();
			// getNextStartedActivity removes the intent from the shadow's queue, so each loop step
			// reads only the intent its own click started.
			Intent started = shadowOf(main).getNextStartedActivity();
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
		}
		// the Synch screen finds its loading dialog shown
		assertTrue(ClsDeclaration.pgbDlg.isShowing());
	}

	@Test
	public void aboutPageHidesProgressBarWhenLoaded() {
		AboutVKSActivity about = Robolectric.setupActivity(AboutVKSActivity.class);
		WebView web = about.findViewById(R.id.webView);
		View progress = about.findViewById(R.id.progressBar);
		assertEquals(about.url, shadowOf(web).getLastLoadedUrl());
		assertEquals(View.VISIBLE, progress.getVisibility());
		// Calls onPageFinished by hand, since the shadow WebView only records the URL and never
		// calls the client itself.
		shadowOf(web).getWebViewClient().onPageFinished(web, about.url);
		assertEquals(View.GONE, progress.getVisibility());
	}
}
