/*
 * Checks how card pictures reach the screen. A thumbnail is fetched from the stub server at the
 * grid card width, a failed fetch leaves the error placeholder, and Utils.blur turns a hard edge
 * into a gradient. thumbnail seeds one FACEBOOK photo card, opens CardsActivity and returns the
 * first card's image view once the grid has a child. waitFor moves the main looper's clock on in
 * 20 ms steps while it polls a condition.
 */
package com.garrobex.mobile.starlike.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;

import com.android.volley.RequestQueue;
import com.garrobex.mobile.starlike.R;
import com.garrobex.mobile.starlike.TestHost;
import com.garrobex.mobile.starlike.ui.CardsActivity;
import com.garrobex.stubs.server.StarlikeStubServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CardPicturesTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final StarlikeStubServer server = new StarlikeStubServer();
	private ActivityController<CardsActivity> screen;
	private CardsActivity river;

	@Before
	public void setUp() throws Exception {
		// A reply left undelivered by an earlier test stalls the app-wide image loader: start a new one.
		ReflectionHelpers.setStaticField(ImageLoaderHelper.class, "sInstance", null);
		server.start();
		String redirect = server.signInRedirect("https://auth.service.example/oauth2/auth?login_hint=FACEBOOK");
		// 13 is the length of "access_token=", so the substring begins at the token and ends
		// before the next "&".
		Utils.setStarlikeAccessToken(app, redirect.substring(redirect.indexOf("access_token=") + 13).split("&")[0]);
		app.getSharedPreferences("starlike_prefs", 0).edit().putBoolean("starlike_prefs_has_launched_before", true).commit();
	}

	@After
	public void tearDown() {
		if (screen != null) {
			screen.pause().stop().destroy();
		}
		server.stop();
	}

	@Test
	public void thumbnailArrivesAtTheWidthTheCardAskedForAndItsBlurGoesBehindTheRiver() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// The source picture is 40 by 30; the assertion needs the shown bitmap at the card image
		// width, not at 40.
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
		server.putFile("pic.png", png.toByteArray(), "image/png");
		StarlikeNetworkImageView thumbnail = thumbnail("http://localhost:8990/files/pic.png");
		int width = Utils.getGridCardImageSize(river).width;
		waitFor(() -> thumbnail.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth() == width);

		// The grid comes to rest and the card is drawn: a blur of its picture goes behind the river
		// (Utils.blur's pixels are checked below; decoded pictures carry pixels on native graphics only).
		GridView grid = (GridView) river.findViewById(R.id.gridview);
		// The idle scroll state is sent straight to the listener, as if a fling had just ended.
		shadowOf(grid).getOnScrollListener().onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// Drawing into an offscreen bitmap of the view's own size runs the view's draw path.
		thumbnail.draw(new Canvas(Bitmap.createBitmap(thumbnail.getWidth(), thumbnail.getHeight(), Bitmap.Config.ARGB_8888)));
		View background = river.findViewById(R.id.drawer_layout);
		waitFor(() -> background.getBackground() instanceof TransitionDrawable);
		// Layer 1 of the TransitionDrawable is the layer faded in, which holds the blur; it must
		// match the background's size.
		Bitmap blur = ((BitmapDrawable) ((TransitionDrawable) background.getBackground()).getDrawable(1)).getBitmap();
		assertEquals(background.getWidth() + "x" + background.getHeight(), blur.getWidth() + "x" + blur.getHeight());
	}

	@Test
	public void aPictureThatFailsShowsTheErrorPlaceholder() throws Exception {
		boolean[] finished = { false };
		// The Volley queue is taken from the loader so a listener can tell when the missing.png
		// request finishes, whether it succeeds or fails.
		RequestQueue queue = ReflectionHelpers.getField(ImageLoaderHelper.getInstance(app).getImageLoader(), "mRequestQueue");
		queue.addRequestFinishedListener(request -> finished[0] |= request.getUrl().contains("missing.png"));
		StarlikeNetworkImageView thumbnail = thumbnail("http://localhost:8990/files/missing.png");
		waitFor(() -> finished[0]);
		// One more second on the main looper lets the delayed error reach the view.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(R.drawable.noimage_thumb_card_media, shadowOf(thumbnail.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void blurTurnsASharpEdgeIntoAGradient() {
		// A 10 by 4 picture where every row has five black columns then five white ones.
		int[] pixels = new int[40];
		for (int i = 0; i < 40; i++) {
			pixels[i] = (i % 10 < 5) ? Color.BLACK : Color.WHITE;
		}
		Bitmap image = Bitmap.createBitmap(10, 4, Bitmap.Config.ARGB_8888);
		image.setPixels(pixels, 0, 10, 0, 0, 10, 4);
		View anchor = new View(app);
		// The anchor is measured to exactly 10 by 4, the size the blurred bitmap is read back at.
		anchor.measure(View.MeasureSpec.makeMeasureSpec(10, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4, View.MeasureSpec.EXACTLY));
		Utils.blur(image, anchor, app, 2f).getPixels(pixels, 0, 10, 0, 0, 10, 4);
		// Row 1 starts at index 10. Its far edges stay pure black (10) and pure white (19), while
		// the columns either side of the edge (14, 15) become greys whose red rises toward the
		// white side.
		assertTrue(pixels[10] == Color.BLACK && 0 < Color.red(pixels[14]) && Color.red(pixels[14]) < Color.red(pixels[15]) && pixels[19] == Color.WHITE);
	}

	private StarlikeNetworkImageView thumbnail(String pictureUrl) throws Exception {
		JSONArray thumbnails = new JSONArray().put(new JSONObject().put("url", pictureUrl));
		server.addActivity(new JSONObject().put("id", "p1").put("serviceName", "FACEBOOK").put("title", "Picture").put("timestamp", 1000)
				.put("medias", new JSONArray().put(new JSONObject().put("type", "photo").put("url", pictureUrl).put("thumbnails", thumbnails))));
		screen = Robolectric.buildActivity(CardsActivity.class).setup();
		river = screen.get();
		TestHost.runServices();
		GridView grid = (GridView) river.findViewById(R.id.gridview);
		waitFor(() -> grid.getChildCount() > 0);
		// Only the first card exists, so child 0 holds the picture.
		return (StarlikeNetworkImageView) grid.getChildAt(0).findViewById(R.id.card_media_thumbnail);
	}

	// Volley's image loader delivers after a delay: the main looper's clock moves on too.
	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		TestHost.waitFor(() -> {
			// Each poll moves the clock by 20 ms before checking, so delayed posts come due.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			return condition.getAsBoolean();
		});
	}
}
