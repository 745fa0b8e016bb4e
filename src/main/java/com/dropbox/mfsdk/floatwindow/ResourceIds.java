package com.dropbox.mfsdk.floatwindow;

import android.content.Context;

/**
 * Looks up resource ids by name in the context's package. getIdentifier returns 0 when the name is
 * missing.
 */
public class ResourceIds {
	public static int getDrawableId(Context context, String id) {
		return context.getResources().getIdentifier(id, "drawable", context.getPackageName());
	}

	public static int getViewId(Context context, String id) {
		return context.getResources().getIdentifier(id, "id", context.getPackageName());
	}

	public static int getLayoutId(Context context, String id) {
		return context.getResources().getIdentifier(id, "layout", context.getPackageName());
	}
}
