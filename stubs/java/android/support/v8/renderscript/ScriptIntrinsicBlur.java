// Stand-in for the RenderScript blur intrinsic: a separable gaussian blur of each ARGB channel of
// the input allocation into the output one, with the radius clamped to (0, 25].
package android.support.v8.renderscript;

public class ScriptIntrinsicBlur {

	private Allocation mInput;
	private float mRadius = 5f;

	public static ScriptIntrinsicBlur create(RenderScript rs, Element e) {
		return new ScriptIntrinsicBlur();
	}

	public void setInput(Allocation input) {
		mInput = input;
	}

	public void setRadius(float radius) {
		mRadius = Math.min(25f, Math.max(0.5f, radius));
	}

	public void forEach(Allocation output) {
		int r = (int) Math.ceil(mRadius);
		double sigma = mRadius / 2.0;
		float[] kernel = new float[2 * r + 1];
		float sum = 0;
		for (int i = -r; i <= r; i++) {
			kernel[i + r] = (float) Math.exp(-i * i / (2 * sigma * sigma));
			sum += kernel[i + r];
		}
		for (int i = 0; i < kernel.length; i++) {
			kernel[i] /= sum;
		}
		int w = mInput.width, h = mInput.height;
		output.pixels = pass(pass(mInput.pixels, h, w, kernel, 1, w), w, h, kernel, w, 1);
	}

	// Blurs along one axis: `lines` lines of `length` pixels, `step` apart along a line and
	// `lineStep` apart from one line to the next. Edge pixels are repeated.
	private static int[] pass(int[] src, int lines, int length, float[] kernel, int step, int lineStep) {
		int r = kernel.length / 2;
		int[] dst = new int[src.length];
		for (int line = 0; line < lines; line++) {
			for (int x = 0; x < length; x++) {
				float a = 0, red = 0, g = 0, b = 0;
				for (int i = -r; i <= r; i++) {
					int p = src[line * lineStep + Math.min(length - 1, Math.max(0, x + i)) * step];
					float k = kernel[i + r];
					a += k * (p >>> 24);
					red += k * ((p >> 16) & 0xff);
					g += k * ((p >> 8) & 0xff);
					b += k * (p & 0xff);
				}
				dst[line * lineStep + x * step] = Math.round(a) << 24 | Math.round(red) << 16
						| Math.round(g) << 8 | Math.round(b);
			}
		}
		return dst;
	}
}
