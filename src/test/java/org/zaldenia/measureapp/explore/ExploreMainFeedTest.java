/*
 * Starts the explore feed by component name, which also confirms the manifest declares it, and
 * checks its rows against the author stored in the profile preferences. The first test writes a
 * small red PNG as the avatar along with a first and last name. It then walks all four rows, waits
 * for the avatar to load and clicks a row to open Detailed_view with that row's title. The second
 * test shows that an empty last name leaves the author blank.
 */
package org.zaldenia.measureapp.explore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.zaldenia.measureapp.R;
import org.zaldenia.measureapp.TestBackend;

import java.io.File;
import java.io.FileOutputStream;

/** The explore feed, started by its intent as Android would (nothing in the app opens it). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExploreMainFeedTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private Explore_main_feed startFeed() {
        // Built from the class name string rather than the class, as an outside launch would be.
        Intent intent = new Intent().setComponent(new ComponentName(app, "org.zaldenia.measureapp.explore.Explore_main_feed"));
        // Fails if the manifest does not declare the activity.
        assertNotNull(app.getPackageManager().resolveActivity(intent, 0));
        Explore_main_feed feed = Robolectric.buildActivity(Explore_main_feed.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return feed;
    }

    /** The row of the given position, scrolled into view. */
    private static View row(RecyclerView list, int position) {
        // Rows off screen have no view holder until scrolled to, and idling lets layout bind them.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void feedShowsFourEntriesWithStoredAuthorAndRowOpensDetails() throws Exception {
        File avatar = new File(app.getFilesDir(), "me.png");
        // An 8x8 all-red PNG, so any pixel of the shown avatar should read pure red.
        Bitmap red = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(avatar)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // commit writes synchronously, so the feed sees the profile when it starts.
        app.getSharedPreferences("profile", Context.MODE_PRIVATE).edit()
                .putString("first_name", "Asha").putString("last_name", "Rao").putString("image", avatar.getAbsolutePath()).commit();

        Explore_main_feed feed = startFeed();
        RecyclerView list = feed.findViewById(R.id.rv_feed);
        assertEquals(4, list.getAdapter().getItemCount());
        // Two titles alternate over the four entries.
        String[] titles = {"Taj Mahal, Agra, Uttar Pradesh", "Red Fort, Old Delhi", "Taj Mahal, Agra, Uttar Pradesh", "Red Fort, Old Delhi"};
        for (int i = 0; i < 4; i++) {
            View row = row(list, i);
            assertEquals(titles[i], text(row, R.id.tv_pic_description_name));
            // Every row shows the profile's first and last name joined by a space.
            assertEquals("Asha Rao", text(row, R.id.tv_username));
        }

        ImageView shownAvatar = row(list, 3).findViewById(R.id.iv_dp);
        // The avatar loads asynchronously, so the check waits until a bitmap is set.
        TestBackend.await(() -> shownAvatar.getDrawable() instanceof BitmapDrawable);
        Drawable drawable = shownAvatar.getDrawable();
        assertTrue(drawable instanceof BitmapDrawable);
        // A red pixel at (0,0) shows that the stored file, not a placeholder, was loaded.
        assertEquals(Color.RED, ((BitmapDrawable) drawable).getBitmap().getPixel(0, 0));

        // Clicking row 1 opens details carrying that row's own title.
        row(list, 1).performClick();
        Intent next = shadowOf(feed).getNextStartedActivity();
        assertEquals(Detailed_view.class.getName(), next.getComponent().getClassName());
        assertEquals("Red Fort, Old Delhi", next.getStringExtra("title"));
    }

    @Test
    public void authorNameNeedsBothParts() {
        app.getSharedPreferences("profile", Context.MODE_PRIVATE).edit()
                .putString("first_name", "Asha").putString("last_name", "").commit();

        RecyclerView list = startFeed().findViewById(R.id.rv_feed);

        // With the last name empty the row shows nothing, not the first name alone.
        assertEquals("", text(row(list, 0), R.id.tv_username));
    }
}
