/*
 * Tests the name form of UpdateProfileActivity against a stub server. setUp makes a FACEBOOK
 * sign-in the current user and registers the name "alice" for a second, TWITTER account, so one
 * name is already taken by someone else. submit types into the field and presses OK. Names that
 * break a rule must get that rule's error without starting any service; a taken name must get the
 * server's answer, and a free name is stored and closes the screen.
 */
package com.garrobex.mobile.starlike.ui.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.EditText;

import com.garrobex.mobile.starlike.R;
import com.garrobex.mobile.starlike.TestHost;
import com.garrobex.mobile.starlike.utils.Utils;
import com.garrobex.stubs.server.StarlikeStubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class UpdateProfileActivityTest {

	private final StarlikeStubServer server = new StarlikeStubServer();
	private final Application app = RuntimeEnvironment.getApplication();
	private ActivityController<UpdateProfileActivity> controller;
	private UpdateProfileActivity profile;
	private EditText name;

	@Before
	public void setUp() throws Exception {
		server.start();
		Utils.setStarlikeAccessToken(app, signIn("FACEBOOK"));
		// The TWITTER token is used only to claim "alice" for that other account.
		Utils.callUpdateProfileName(app, signIn("TWITTER"), "alice");
		TestHost.runServices();
		controller = Robolectric.buildActivity(UpdateProfileActivity.class).setup();
		profile = controller.get();
		name = (EditText) profile.findViewById(R.id.profile_name_edit_text);
	}

	@After
	public void tearDown() {
		controller.pause().stop().destroy();
		server.stop();
	}

	@Test
	public void eachNameRuleShowsItsError() {
		// Each input breaks exactly one rule and is paired with the error text for that rule.
		String[][] cases = { { "1ab", app.getString(R.string.update_profile_error_rule_three) },
				{ "ab_", app.getString(R.string.update_profile_error_rule_one) },
				{ "ab", app.getString(R.string.update_profile_error_rule_four) },
				{ "ab-c", app.getString(R.string.update_profile_error_rule_two) } };
		for (String[] c : cases) {
			submit(c[0]);
			// The input is the assertion message, so a failure names the case that broke.
			assertEquals(c[0], c[1], name.getError().toString());
		}
		// None of the invalid submissions started a service.
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void nameAnotherUserHoldsIsTaken() throws Exception {
		// "Alice" differs from the held "alice" only in case and is still reported as taken.
		submit("Alice");
		TestHost.runServices();
		assertEquals(app.getString(R.string.profile_name_taken), name.getError().toString());
		// After the refusal OK is enabled again and the screen stays open for another try.
		assertTrue(profile.findViewById(R.id.ok_button).isEnabled());
		assertFalse(profile.isFinishing());
	}

	@Test
	public void freeNameIsRegisteredAndServicesRefreshed() throws Exception {
		// A name with a dot, an underscore and a digit passes every rule.
		submit("alice.b_2");
		TestHost.runServices();
		// Success sets the registered flag, stores the name and finishes the screen.
		assertTrue(app.getSharedPreferences("starlike_prefs", 0).getBoolean("starlike_prefs_has_registered_username", false));
		assertEquals("alice.b_2", Utils.getUserName(app));
		assertTrue(profile.isFinishing());
	}

	private String signIn(String service) throws Exception {
		String redirect = server.signInRedirect(LoginActivity.getStarlikeAuthUrl(service));
		return redirect.substring(redirect.indexOf('=') + 1).split("&")[0];
	}

	private void submit(String text) {
		name.setText(text);
		profile.findViewById(R.id.ok_button).performClick();
	}
}
