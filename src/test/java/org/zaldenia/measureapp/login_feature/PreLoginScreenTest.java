/*
 * Checks preLoginScreen's banner slider and sign-in button for each CALLING_ACTIVITY value.
 * Banners load their pictures through Picasso, whose provider is created before each test; those
 * loads fail here, and counting Picasso's errored log lines tells the test when a page's load has
 * finished. The ViewPager inside the slider shows how many banners a caller gets and how many
 * pages exist at once.
 */
package org.zaldenia.measureapp.login_feature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.zaldenia.measureapp.R;
import org.zaldenia.measureapp.TestBackend;

import ss.com.bannerslider.Slider;

@RunWith(RobolectricTestRunner.class)
public class PreLoginScreenTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Picasso's log of the loads it gave up (the banner hosts can't be reached here). */
    private static long failedLoads() {
        // Counts entries under the Picasso tag whose message contains errored; logging must be
        // enabled for any to appear.
        return ShadowLog.getLogsForTag("Picasso").stream().filter(entry -> entry.msg.contains("errored")).count();
    }

    /** Android creates the manifest's providers at the app's start, Picasso's among them; Robolectric leaves that to the test. */
    @Before
    public void startPicassoProvider() {
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    /** The screen as started with the CALLING_ACTIVITY extra (MeasureFragment's add-info button sends POINT_INFO). */
    private preLoginScreen open(String callingActivity) {
        preLoginScreen screen = Robolectric.buildActivity(preLoginScreen.class,
                new Intent(app, preLoginScreen.class).putExtra("CALLING_ACTIVITY", callingActivity)).setup().get();
        // Runs posted work so the slider has built its pages before the screen is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private static ViewPager slides(preLoginScreen screen) {
        // The ViewPager is the Slider's first child.
        return (ViewPager) ((Slider) screen.findViewById(R.id.banner_slider1)).getChildAt(0);
    }

    @Test
    public void fromAddInfoItShowsThePointInfoBannersAndSignInOpensSignIn() {
        // Without logging on, failedLoads would stay at zero.
        Picasso.get().setLoggingEnabled(true);
        preLoginScreen screen = open("POINT_INFO");
        ViewPager pager = slides(screen);

        assertEquals(3, pager.getAdapter().getCount());
        // Two failed loads mean the first page and its neighbour were built; ViewPager keeps one
        // page on each side by default, so three banners give two child views.
        TestBackend.await(() -> failedLoads() >= 2);
        assertEquals(2, pager.getChildCount());
        assertTrue(pager.getChildAt(0) instanceof ImageView);
        // Jumping to the last page without smooth scrolling builds page 2 and drops page 0, so the
        // count stays at two.
        pager.setCurrentItem(2, false);
        TestBackend.await(() -> failedLoads() >= 3);
        assertEquals(2, pager.getCurrentItem());
        assertEquals(2, pager.getChildCount());

        screen.findViewById(R.id.btn_signin).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(SignIn.class.getName(), next.getComponent().getClassName());
        assertEquals("no_point", next.getStringExtra("previous_screen"));
    }

    @Test
    public void exploreHasItsOwnBannersAndAnyOtherCallerNone() {
        // EXPLORE gets four banners; SURVEY and a missing extra get none.
        assertEquals(4, slides(open("EXPLORE")).getAdapter().getCount());
        assertEquals(0, slides(open("SURVEY")).getAdapter().getCount());
        assertEquals(0, slides(open(null)).getAdapter().getCount());
    }
}
