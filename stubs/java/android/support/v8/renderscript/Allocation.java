// Stand-in for a RenderScript allocation: holds a bitmap's ARGB pixels and writes them back.
package android.support.v8.renderscript;

import android.graphics.Bitmap;

public class Allocation {

	private static final Element ARGB_8888 = new Element();

	final int width;
	final int height;
	int[] pixels;

	private Allocation(Bitmap bitmap) {
		width = bitmap.getWidth();
		height = bitmap.getHeight();
		pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
	}

	public static Allocation createFromBitmap(RenderScript rs, Bitmap bitmap) {
		return new Allocation(bitmap);
	}

	public Element getElement() {
		return ARGB_8888;
	}

	public void copyTo(Bitmap bitmap) {
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
	}
}
