/*
 * Writes each screen view, event and action it is given to the Android log at info level, as one
 * line starting with its kind; callers share one instance through getInstance.
 */
package com.mitador.analytics;

import android.util.Log;

/**
 * Records the screens, events and actions it is told of in the log, under the tag "Analytics".
 */
public class Analytics {

    private static final String TAG = "Analytics";

    private static Analytics instance = null;

    /**
     * The first call creates the instance, and later calls return that same one.
     */
    public static Analytics getInstance() {
        if (instance == null) {
            instance = new Analytics();
        }
        return instance;
    }

    public void trackScreen(String screenName) {
        Log.i(TAG, "screen: " + screenName);
    }

    public void trackEvent(String category, String action) {
        Log.i(TAG, "event: " + category + " / " + action);
    }

    public void trackEvent(String category, String action, String label) {
        // The label is added as a third part, so category "share", action "tap" and label "x" log
        // "event: share / tap / x".
        Log.i(TAG, "event: " + category + " / " + action + " / " + label);
    }

    public void trackAction(String screenName, String action) {
        Log.i(TAG, "action: " + screenName + " / " + action);
    }
}
