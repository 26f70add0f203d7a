/*
 * Opens About and FAQ through main_activity's drawer under a stored language, then checks the
 * text, the recorded analytics screen views and the FAQ's expanding answers. openFromDrawer writes
 * the language preference before the activity is built. It then idles the main looper so the
 * chosen screen's views are in place. Analytics hits are read by reflection from the private hits
 * list of the application's Tracker.
 */
package org.zaldenia.measureapp.faq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.aakira.expandablelayout.ExpandableRelativeLayout;
import com.google.android.gms.analytics.Tracker;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.zaldenia.measureapp.R;
import org.zaldenia.measureapp.TestBackend;
import org.zaldenia.measureapp.analytics.AnalyticsApplication;
import org.zaldenia.measureapp.main_activity;

/** About and FAQ as the main screen's drawer opens them. */
@RunWith(RobolectricTestRunner.class)
public class AboutFaqTest {

    @Rule
    public TestBackend backend = new TestBackend();

    private final Application app = RuntimeEnvironment.getApplication();

    private main_activity openFromDrawer(String language, int item) {
        // Written before the activity is built, so the screens opened from it see the language.
        app.getSharedPreferences("language", 0).edit().putString("language", language).commit();
        main_activity main = Robolectric.buildActivity(main_activity.class, new Intent(app, main_activity.class)).setup().get();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        // Runs the work the drawer item posted, so the chosen screen's views can be found on main.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static String text(main_activity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** The hits the analytics stand-in kept (it sends none and has no reader of its own). */
    @SuppressWarnings("unchecked")
    private List<Map<String, String>> analyticsHits() throws Exception {
        Field hits = Tracker.class.getDeclaredField("hits");
        hits.setAccessible(true);
        // The cast only holds if the application is an AnalyticsApplication.
        return (List<Map<String, String>>) hits.get(((AnalyticsApplication) app).getTracker());
    }

    /**
     * List.contains compares by map equality, so a recorded hit matches only if it has exactly
     * these two entries.
     */
    private static Map<String, String> screenView(String screen) {
        Map<String, String> hit = new HashMap<>();
        hit.put("&t", "screenview");
        hit.put("&cd", screen);
        return hit;
    }

    private static int shownResource(ImageView view) {
        // Reads which drawable resource the image was created from, through Robolectric's shadow.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void aboutShowsTheVersionAndTheStoredLanguageAndIsCounted() throws Exception {
        main_activity main = openFromDrawer("marathi", R.id.nav_about_us);

        // The version is checked as shown, together with its label.
        assertEquals("Version : 1.0", text(main, R.id.tv_version));
        // The stored Marathi preference decides the text shown here.
        assertEquals("जियोमार्क जमीन मोजा", text(main, R.id.tv_ques_1));
        assertTrue(analyticsHits().contains(screenView("About Us Screen")));
    }

    @Test
    public void faqShowsTheQuestionsOfTheStoredLanguageAndIsCounted() throws Exception {
        main_activity main = openFromDrawer("telugu", R.id.nav_faq);

        assertEquals("దూరం కొలిచేందుకు ఎలా?", text(main, R.id.tv_ques_measure_distance));
        assertTrue(analyticsHits().contains(screenView("FAQ Screen")));
    }

    @Test
    public void faqRowExpandsWithItsAnimationOrTheNotFoundArtAndCollapses() {
        main_activity main = openFromDrawer("english", R.id.nav_faq);
        ExpandableRelativeLayout answer = main.findViewById(R.id.ex_map_style);
        ImageView arrow = main.findViewById(R.id.iv_arrow_map_style);
        ImageView animation = main.findViewById(R.id.iv_gif_map_style);

        main.findViewById(R.id.lay_map_style).performClick();
        // One click expands the answer and turns the arrow up.
        assertTrue(answer.isExpanded());
        assertEquals(R.drawable.ic_up_arrow, shownResource(arrow));
        // the animation host is not reachable here, so the load fails
        TestBackend.await(() -> animation.getDrawable() != null);
        assertEquals(R.drawable.image_not_find, shownResource(animation));

        // A second click on the same row collapses it and brings back the down arrow.
        main.findViewById(R.id.lay_map_style).performClick();
        assertFalse(answer.isExpanded());
        assertEquals(R.drawable.ic_arrow_down, shownResource(arrow));
    }

    @Test
    public void tappingAnAnimationOpensItInADialog() {
        main_activity main = openFromDrawer("english", R.id.nav_faq);
        // Expands the row before its animation is tapped, as a user would.
        main.findViewById(R.id.lay_change_units).performClick();
        main.findViewById(R.id.iv_gif_change_units).performClick();

        // The latest dialog is an AlertDialog whose iv_gifs view holds the enlarged animation.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ImageView animation = dialog.findViewById(R.id.iv_gifs);
        TestBackend.await(() -> animation.getDrawable() != null);
        // As in the row, the load fails, so the not-found drawable is shown.
        assertEquals(R.drawable.image_not_find, shownResource(animation));
    }
}
