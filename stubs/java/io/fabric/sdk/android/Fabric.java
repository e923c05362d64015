// Stand-in for Fabric: with() keeps the started kits in a list a run can read; nothing is sent.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Fabric {

	public static final List<Kit> kits = new ArrayList<Kit>();

	public static void with(Context context, Kit... started) {
		kits.addAll(Arrays.asList(started));
		Log.i("Fabric", "started " + started.length + " kits for " + context.getPackageName());
	}
}
