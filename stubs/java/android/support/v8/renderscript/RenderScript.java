// Stand-in for the RenderScript support context: the blur here runs on the CPU, so the context
// holds nothing to create or release.
package android.support.v8.renderscript;

import android.content.Context;

public class RenderScript {

	public static RenderScript create(Context context) {
		return new RenderScript();
	}

	public void destroy() {
	}
}
