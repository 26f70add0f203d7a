/*
 * Keeps one analytics Tracker for the whole process and builds it only when first asked.
 */
package org.zaldenia.measureapp.analytics;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * The application class named in the manifest. The fragments cast getApplication() to it and
 * send their screen views and events through the one shared Tracker.
 */
public class AnalyticsApplication extends Application {

    private Tracker tracker;

    /**
     * Gets the shared Tracker, created on first use.
     */
    synchronized public Tracker getTracker() {
        // The method is synchronized, so two callers arriving together still share one instance.
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(this).newTracker("UA-000000000-1");
        }
        return tracker;
    }
}
