// Stand-in for a RenderScript element: the pixel type of an allocation (ARGB 8888 here).
package android.support.v8.renderscript;

public class Element {

	Element() {
	}
}
