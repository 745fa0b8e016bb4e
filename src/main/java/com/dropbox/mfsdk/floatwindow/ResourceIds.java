/*
 * Turns resource names into ids at runtime by looking them up, by type, in the context's own
 * package. getIdentifier returns 0 when no resource of that name and type exists.
 */
package com.dropbox.mfsdk.floatwindow;

import android.content.Context;

public class ResourceIds {
	public static int getDrawableId(Context context, String name) {
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}

	public static int getViewId(Context context, String name) {
		return context.getResources().getIdentifier(name, "id", context.getPackageName());
	}

	public static int getLayoutId(Context context, String name) {
		return context.getResources().getIdentifier(name, "layout", context.getPackageName());
	}
}
