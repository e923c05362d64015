package com.garrobex.mobile.starlike;

import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.content.Intent;
import android.os.Looper;

import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.IntentServiceController;

/**
 * The host's part in tests: Robolectric records the services the app starts; this runs them the
 * way Android would, delivers what they post, and waits for work on background threads.
 */
public final class TestHost {

	private TestHost() {
	}

	/** Runs every IntentService the app has started, in order, until none is left. */
	public static void runServices() throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			Class<? extends IntentService> type = Class.forName(intent.getComponent().getClassName()).asSubclass(IntentService.class);
			IntentServiceController<? extends IntentService> service = Robolectric.buildIntentService(type, intent).create();
			Method onHandleIntent = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
			onHandleIntent.setAccessible(true);
			onHandleIntent.invoke(service.get(), intent);
			service.destroy();
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Idles the main looper until the condition holds (background threads post their results there). */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		if (!condition.getAsBoolean()) {
			throw new AssertionError("condition not met in 5 s");
		}
	}
}
