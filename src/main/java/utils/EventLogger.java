package utils;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * Writes analytics events to the Android log: no analytics service is served here.
 */
public final class EventLogger {
    private static final String TAG = "EventLogger";

    private EventLogger() {
    }

    public static void logEvent(Context context, String event) {
        Log.d(TAG, event);
    }

    public static void logImportantEvent(Context context, String event) {
        Log.i(TAG, event);
    }

    public static void logEventWithParams(Context context, String event, Bundle params) {
        Log.d(TAG, event + " " + params);
    }
}
