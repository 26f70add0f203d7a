/*
 * Starts demo by its component name after confirming the package manager resolves it, and presses
 * the info button to show the dialog. It then feeds results to onActivityResult with request code
 * 1. A returned "data" bitmap of 160x120 must appear in the dialog's photo view at 100x100. A
 * result with no extra must leave the view hidden and empty.
 */
package org.zaldenia.measureapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The demo screen, started by its intent as Android would (nothing in the app opens it). */
@RunWith(RobolectricTestRunner.class)
public class DemoTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts the screen and presses its info button; returns the photo view of the dialog. */
    private demo openInfoDialog() {
        Intent intent = new Intent().setComponent(new ComponentName(app, "org.zaldenia.measureapp.demo"));
        // Fails early if no activity answers that component.
        assertNotNull(app.getPackageManager().resolveActivity(intent, 0));
        demo screen = Robolectric.buildActivity(demo.class, intent).setup().get();
        screen.findViewById(R.id.btn_info).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /**
     * Takes the latest dialog, which is the one the info button opened, and requires it to still
     * be showing.
     */
    private static ImageView dialogPhoto() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog.findViewById(R.id.iv_image);
    }

    @Test
    public void cameraPictureShowsAsThumbnailInPointInfoDialog() {
        demo screen = openInfoDialog();
        ImageView photo = dialogPhoto();
        assertEquals(View.GONE, photo.getVisibility());

        Bitmap picture = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
        // The picture travels in the "data" extra of an OK result.
        shadowOf(screen).callOnActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("data", picture));

        assertEquals(View.VISIBLE, photo.getVisibility());
        Bitmap shown = ((BitmapDrawable) photo.getDrawable()).getBitmap();
        // A 160x120 source shows as 100x100, so the photo is scaled to a fixed square whatever its
        // aspect ratio.
        assertEquals(100, shown.getWidth());
        assertEquals(100, shown.getHeight());
    }

    @Test
    public void resultWithoutPictureLeavesDialogUnchanged() {
        demo screen = openInfoDialog();

        shadowOf(screen).callOnActivityResult(1, Activity.RESULT_OK, new Intent());

        assertEquals(View.GONE, dialogPhoto().getVisibility());
        // Each call reads the same latest dialog, so both checks look at one view.
        assertNull(dialogPhoto().getDrawable());
    }
}
