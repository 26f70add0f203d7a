/*
 * Starts main_activity against a local BackendServer whose store page reports a chosen version,
 * and checks the update prompt. Another version shows a dialog whose positive button opens the
 * app's market page and whose negative button closes it. The app's own version shows nothing.
 */
package org.zaldenia.measureapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** The version check main_activity runs at its start, against the store page of the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class VersionCheckTest {

    /** The stand-in's store page shows version 1.0 unless restarted with another. */
    @Rule
    public TestBackend store = new TestBackend();

    /**
     * Restarts the server with measureapp.store.version set, so the new instance serves that
     * version; after() and before() also swap the server URL property.
     */
    private void serveStoreVersion(String version) throws Throwable {
        System.setProperty("measureapp.store.version", version);
        store.after();
        store.before();
        // Cleared once the server is built, so later restarts fall back to the default.
        System.clearProperty("measureapp.store.version");
    }

    private main_activity start() {
        main_activity main = Robolectric.buildActivity(main_activity.class, new Intent(RuntimeEnvironment.getApplication(), main_activity.class)).setup().get();
        // Waits for a log message starting "onPostExecute: ", which the test takes as the end of
        // the version check.
        TestBackend.await(() -> ShadowLog.getLogs().stream().anyMatch(log -> log.msg.startsWith("onPostExecute: ")));
        return main;
    }

    @Test
    public void anotherStoreVersionOffersTheUpdate() throws Throwable {
        serveStoreVersion("2.0");
        main_activity main = start();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("A new version of this application is available. Do you want to apply this update?",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=org.zaldenia.measureapp", shadowOf(main).getNextStartedActivity().getDataString());

        // Without clearing, start() would match the earlier log line and return before the second
        // check ends.
        ShadowLog.clear();
        start();
        AlertDialog later = (AlertDialog) ShadowDialog.getLatestDialog();
        later.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(later.isShowing());
    }

    @Test
    public void theAppsOwnVersionAsksNothing() {
        start();
        // Null means no dialog was shown at all during this test.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
