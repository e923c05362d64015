/*
 * Runs GIFDownloadManager against the stub server. A Robolectric shadow lets Movie report the real
 * size of a GIF decoded by ImageIO. The test checks three things: a first setGIF downloads and
 * shows the movie; a second view for the same URL gets the same Movie at once; and a URL the
 * server lacks leaves the view with no movie. The server is started before each test and stopped
 * after.
 */
package com.garrobex.mobile.core.uitasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.graphics.Movie;

import com.garrobex.mobile.starlike.TestHost;
import com.garrobex.mobile.widget.GIFImageView;
import com.garrobex.stubs.server.StarlikeStubServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GIFDownloadManagerTest.ShadowGifMovie.class)
public class GIFDownloadManagerTest {

	/** Robolectric decodes no Movie in either graphics mode; this reads the GIF in plain Java. */
	@Implements(Movie.class)
	public static class ShadowGifMovie {
		/**
		 * Filled from the decoded image, then returned by the shadowed width() and height().
		 */
		private int width;
		private int height;

		@Implementation
		protected static Movie decodeByteArray(byte[] data, int offset, int length) throws IOException {
			BufferedImage image = ImageIO.read(new ByteArrayInputStream(data, offset, length));
			if (image == null) {
				// Undecodable bytes give a null movie.
				return null;
			}
			// A Movie is built through reflection, and its shadow is given the decoded size.
			Movie movie = ReflectionHelpers.callConstructor(Movie.class, ClassParameter.from(long.class, 1L));
			ShadowGifMovie shadow = Shadow.extract(movie);
			shadow.width = image.getWidth();
			shadow.height = image.getHeight();
			return movie;
		}

		@Implementation
		protected int width() {
			return width;
		}

		@Implementation
		protected int height() {
			return height;
		}
	}

	private final StarlikeStubServer server = new StarlikeStubServer();

	@Before
	public void setUp() throws Exception {
		server.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void setGIFShowsTheDownloadThenTheCachedMovieAndNoneOnFailure() throws Exception {
		ByteArrayOutputStream gif = new ByteArrayOutputStream();
		// A blank 3×2 GIF, so the asserted size proves this exact file was decoded.
		ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "gif", gif);
		server.putFile("a.gif", gif.toByteArray(), "image/gif");
		String url = "http://localhost:8990/files/a.gif";
		GIFDownloadManager manager = GIFDownloadManager.getInstance();
		GIFImageView view = new GIFImageView(RuntimeEnvironment.getApplication());
		manager.setGIF(url, view);
		// The download is asynchronous, so the test waits until a movie appears.
		TestHost.waitFor(() -> view.getMovie() != null);
		assertEquals(3, view.getMovie().width());
		assertEquals(2, view.getMovie().height());
		GIFImageView again = new GIFImageView(RuntimeEnvironment.getApplication());
		manager.setGIF(url, again);
		// Checked without waiting, so the cached Movie must be set on the second view during
		// setGIF itself.
		assertSame(view.getMovie(), again.getMovie());
		manager.setGIF("http://localhost:8990/files/missing.gif", again);
		// The failed download must clear the movie already on this view.
		TestHost.waitFor(() -> again.getMovie() == null);
	}
}
