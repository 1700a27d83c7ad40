// Stand-in for the Flurry analytics SDK (com.flurry.android.FlurryAgent), which is outside code:
// it only logs the sessions and events that the app reports, and sends nothing.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public final class FlurryAgent {
	private static final String sTAG = "FlurryAgent";

	/**
	 * The API key is ignored here, while Flurry's real agent uses it to identify the app.
	 */
	public static void onStartSession(Context context, String sApiKey) {
		Log.d(sTAG, "onStartSession: " + context.getClass().getSimpleName());
	}

	public static void onEndSession(Context context) {
		Log.d(sTAG, "onEndSession: " + context.getClass().getSimpleName());
	}

	public static void onEvent(String sEventId) {
		Log.d(sTAG, "onEvent: " + sEventId);
	}
}
