package com.garrobex.mobile.starlike;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrobex.mobile.starlike.ui.CardsActivity;
import com.garrobex.mobile.starlike.ui.IntroActivity;
import com.garrobex.stubs.server.StarlikeStubServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;

/**
 * The start: does the host's part and no more. It starts the stand-in server on this machine, then,
 * as Android would, the Application from the manifest and the launcher CardsActivity, which on a
 * first launch opens the tutorial over the card river. Each screen is printed and, where the
 * machine's graphics allow, saved as a PNG under target/screens.
 */
@RunWith(RobolectricTestRunner.class)
public class StarlikeStart {

	@Test
	public void start() throws Exception {
		StarlikeStubServer server = new StarlikeStubServer();
		server.start();
		try {
			CardsActivity river = Robolectric.buildActivity(CardsActivity.class).setup().get();
			show("1-card-river", river);
			IntroActivity tutorial = Robolectric.buildActivity(IntroActivity.class,
					shadowOf(river).getNextStartedActivityForResult().intent).setup().get();
			show("2-tutorial", tutorial);
		} finally {
			server.stop();
		}
	}

	private static void show(String name, Activity activity) throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		View root = activity.getWindow().getDecorView();
		StringBuilder text = new StringBuilder();
		collectText(root, text);
		System.out.println("== " + name + " (" + activity.getClass().getSimpleName() + "):" + text);
		if (ConfigurationRegistry.get(GraphicsMode.Mode.class) == GraphicsMode.Mode.NATIVE) {
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			File file = new File("target/screens/" + name + ".png");
			file.getParentFile().mkdirs();
			try (FileOutputStream out = new FileOutputStream(file)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("   saved " + file);
		}
	}

	private static void collectText(View view, StringBuilder text) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			text.append("\n   [").append(((TextView) view).getText()).append("]");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectText(((ViewGroup) view).getChildAt(i), text);
			}
		}
	}
}
