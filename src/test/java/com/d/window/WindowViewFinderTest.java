/*
 * Checks that WindowViewFinder reports one entry per window root. An activity with one shown
 * dialog must yield exactly two roots: the activity's decor view and the dialog's.
 */
package com.d.window;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WindowViewFinderTest {

    @Test
    public void findsTheActivityWindowAndAShownDialog() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AlertDialog dialog = new AlertDialog.Builder(activity).setMessage("hello").show();
        // Runs pending main-thread work from setup and show before the windows are listed.
        shadowOf(Looper.getMainLooper()).idle();

        List<View> roots = new ArrayList<>();
        for (WindowViewEntry entry : WindowViewFinder.INSTANCE.getWindowViews(activity)) {
            roots.add(entry.getView());
        }

        // Requiring exactly two entries also rules out duplicates or extra roots.
        assertEquals(2, roots.size());
        assertTrue(roots.contains(activity.getWindow().getDecorView()));
        assertTrue(roots.contains(dialog.getWindow().getDecorView()));
    }
}
