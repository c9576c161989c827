/*
 * Checks where the splash of LauncherActivity leads. On a fresh install it leads to GuideActivity,
 * whose button on page 3 starts MainActivity. Once MainActivity has run before, it leads straight
 * there. It also checks that MainActivity finishes itself when the package reports a different
 * signature. afterSplash() is also used by LaunchExample.
 */
package com.lanlera.android.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.Signature;
import android.database.Cursor;
import android.support.v4.view.ViewPager;

import com.lanlera.android.preference.Settings;
import com.lanlera.android.provider.Uris;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The splash leads to the guide on the first launch, to the main screen afterwards. */
public class LaunchTest extends AppTestSupport {

	static Intent afterSplash() {
		Activity launcher = Robolectric.setupActivity(LauncherActivity.class);
		// 500 ms of looper time is what this test allows for the splash before it starts the next
		// screen.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		return shadowOf(launcher).getNextStartedActivity();
	}

	@Test
	public void firstLaunchShowsGuideThenMain() {
		Intent next = afterSplash();
		assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());

		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, next).setup().get();
		ViewPager pager = guide.findViewById(R.id.vpGuide);
		// Jumps to page 3 without animation, so the guide's button can be clicked.
		pager.setCurrentItem(3, false);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		guide.findViewById(R.id.btnGuide).performClick();
		Intent main = shadowOf(guide).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

		// On a first launch, setting up MainActivity seeds one account row and clears the
		// first-launch flag.
		Robolectric.buildActivity(MainActivity.class, main).setup();
		Cursor rows = RuntimeEnvironment.getApplication().getContentResolver().query(Uris.ACCOUNT_URI, null, null, null, null);
		assertEquals(1, rows.getCount());
		rows.close();
		assertFalse(Settings.getFirstLaunch());
	}

	@Test
	public void laterLaunchGoesStraightToMain() {
		// Setting up MainActivity once marks this install as launched before.
		Robolectric.setupActivity(MainActivity.class);
		assertEquals(MainActivity.class.getName(), afterSplash().getComponent().getClassName());
	}

	@Test
	public void packageSignedWithAnotherCertificateClosesMain() {
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		// Replaces the recorded signatures before MainActivity is set up and checks them.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(pkg).signatures =
				new Signature[] { new Signature("0123456789abcdef") };
		assertTrue(Robolectric.setupActivity(MainActivity.class).isFinishing());
	}
}
