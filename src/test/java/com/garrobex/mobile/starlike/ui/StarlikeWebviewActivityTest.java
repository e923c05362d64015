/*
 * Checks that StarlikeWebviewActivity loads the URL from its intent data into its WebView, with
 * the EULA title in the action bar. It also checks that without any data it shows a toast and
 * finishes at once.
 */
package com.garrobex.mobile.starlike.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.garrobex.mobile.starlike.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StarlikeWebviewActivityTest {

	@Test
	public void loadsGivenUrlWithPageTitle() {
		String url = RuntimeEnvironment.getApplication().getString(R.string.eula_url);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), StarlikeWebviewActivity.class).setData(Uri.parse(url));
		// setup runs the whole start-up, so the load has happened by the time the WebView is read.
		StarlikeWebviewActivity activity = Robolectric.buildActivity(StarlikeWebviewActivity.class, intent).setup().get();
		assertEquals(url, shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl());
		assertEquals(activity.getString(R.string.prefEULATitle), activity.getSupportActionBar().getTitle().toString());
	}

	@Test
	public void noUrlToastsAndFinishes() {
		// setupActivity passes an intent with no data, which is the no-URL case.
		StarlikeWebviewActivity activity = Robolectric.setupActivity(StarlikeWebviewActivity.class);
		assertEquals("No URL found.", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}
}
