/*
 * Checks both ways out of the tutorial that a first-run CardsActivity opens: the start button and
 * back. Each test builds CardsActivity with no has-launched preference, then opens IntroActivity
 * with the intent it started and triggers the exit. It hands the intro's result code and intent
 * back through receiveResult, then checks the preference and what the cards screen does next.
 */
package com.garrobex.mobile.starlike.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.garrobex.mobile.starlike.R;
import com.garrobex.mobile.starlike.ui.services.ServicesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {

	/**
	 * Opens the same preference file the app writes, so the flag set by IntroActivity is visible
	 * here.
	 */
	private final SharedPreferences mPrefs = RuntimeEnvironment.getApplication().getSharedPreferences("starlike_prefs", Context.MODE_PRIVATE);

	@Test
	public void getStartedMarksLaunchedAndCardsGoesOnToServices() {
		ActivityController<CardsActivity> screen = Robolectric.buildActivity(CardsActivity.class).setup();
		CardsActivity cards = screen.get();
		Intent intro = shadowOf(cards).getNextStartedActivityForResult().intent;
		IntroActivity activity = Robolectric.buildActivity(IntroActivity.class, intro).setup().get();
		activity.findViewById(R.id.start_button).performClick();
		assertTrue(mPrefs.getBoolean("starlike_prefs_has_launched_before", false));
		assertTrue(activity.isFinishing());

		// After Get Started, the returned result makes the cards screen open ServicesActivity,
		// marked as launched from onboarding.
		shadowOf(cards).receiveResult(intro, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
		Intent services = shadowOf(cards).getNextStartedActivity();
		assertEquals(ServicesActivity.class.getName(), services.getComponent().getClassName());
		assertEquals(cards.getString(R.string.service_screen_launch_screen_onboarding), services.getStringExtra("starlike_extra_service_screen_launch_from"));
		screen.pause().stop().destroy();
	}

	@Test
	public void backMarksLaunchedAndClosesCards() {
		ActivityController<CardsActivity> screen = Robolectric.buildActivity(CardsActivity.class).setup();
		CardsActivity cards = screen.get();
		Intent intro = shadowOf(cards).getNextStartedActivity();
		IntroActivity activity = Robolectric.buildActivity(IntroActivity.class, intro).setup().get();
		activity.onBackPressed();
		assertTrue(mPrefs.getBoolean("starlike_prefs_has_launched_before", false));
		assertTrue(activity.isFinishing());

		// After back, the same hand-off makes the cards screen finish and start nothing else,
		// which the null next activity shows.
		shadowOf(cards).receiveResult(intro, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
		assertTrue(cards.isFinishing());
		assertNull(shadowOf(cards).getNextStartedActivity());
		screen.pause().stop().destroy();
	}
}
