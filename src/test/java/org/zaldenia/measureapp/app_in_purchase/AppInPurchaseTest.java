/*
 * Checks how the survey purchase screen reports and stores the store's answer, and how that stored
 * answer opens or keeps closed the main screen's gated features. Each test starts main_activity
 * and picks the drawer's survey item to reach AppInPurchase, then reads the purchase preferences
 * the screen writes. BillingClient.setPurchasedForTest decides what the billing client reports as
 * bought. It is reset after each test, so one test's purchase never carries into the next. The
 * paid case goes on to sign in, then checks that the survey list opens and that the purchase is
 * recorded on the test backend.
 */
package org.zaldenia.measureapp.app_in_purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.zaldenia.measureapp.R;
import org.zaldenia.measureapp.TestBackend;
import org.zaldenia.measureapp.login_feature.SignIn;
import org.zaldenia.measureapp.main_activity;
import org.zaldenia.measureapp.survey.view_n_edit.view_survey_info;


/** The purchase screen as the gates of the main screen open it, against the billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AppInPurchaseTest {

    @Rule
    public TestBackend backend = new TestBackend();

    /**
     * The preferences file holding the purchased flag; reading it with the opposite default proves
     * a value was actually written.
     */
    private final SharedPreferences purchasePrefs = RuntimeEnvironment.getApplication().getSharedPreferences("purchase", Context.MODE_PRIVATE);

    @After
    public void clearPurchase() {
        // Null clears any simulated purchase, so each test starts unpaid unless it sets one.
        BillingClient.setPurchasedForTest(null);
    }

    private static main_activity startMain() {
        main_activity main = Robolectric.buildActivity(main_activity.class).setup().get();
        // Idles the main looper so work posted during setup has run before the test reads the
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Picks the survey item of the drawer and returns the screen it started. */
    private static Intent openSurveyGate(main_activity main) {
        NavigationView drawer = main.findViewById(R.id.nav_view);
        drawer.getMenu().performIdentifierAction(R.id.nav_survey_info, 0);
        // Returns whatever the drawer item started: the purchase screen when unpaid, or SignIn
        // when paid but signed out.
        return shadowOf(main).getNextStartedActivity();
    }

    private static AppInPurchase startPurchase(Intent intent) {
        assertEquals(AppInPurchase.class.getName(), intent.getComponent().getClassName());
        AppInPurchase screen = Robolectric.buildActivity(AppInPurchase.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static boolean adShown(main_activity main) {
        // An ad counts as shown when the container holds an adView child.
        return ((LinearLayout) main.findViewById(R.id.adsContainer)).findViewById(R.id.adView) != null;
    }

    @Test
    public void unpaidStoreAnswerIsStoredAndGatesStayClosed() {
        AppInPurchase screen = startPurchase(openSurveyGate(startMain()));

        assertEquals("Survey feature not purchased", text(screen, R.id.tv_purchase_status));
        // With a default of true, this passes only if false was stored, not if nothing was.
        assertFalse(purchasePrefs.getBoolean("purchased", true));

        // Buying while the store reports nothing owned leaves the flag false and shows a toast.
        screen.findViewById(R.id.btn_buy).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Purchase not completed", ShadowToast.getTextOfLatestToast());
        assertFalse(purchasePrefs.getBoolean("purchased", true));

        // A fresh main screen follows the stored flag: there is no premium label, an ad shows, and
        // both the drawer's survey item and the explore menu item lead back to the purchase
        // screen.
        main_activity main = startMain();
        assertEquals(View.GONE, main.findViewById(R.id.tv_premium).getVisibility());
        assertTrue(adShown(main));
        assertEquals(AppInPurchase.class.getName(), openSurveyGate(main).getComponent().getClassName());
        shadowOf(main).clickMenuItem(R.id.menu_explore);
        assertEquals(AppInPurchase.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void paidStoreAnswerOpensGatesAndSurveyAfterSignIn() throws Exception {
        // Set before the screen starts, so its first query finds the item already owned.
        BillingClient.setPurchasedForTest("survey");
        AppInPurchase screen = startPurchase(openSurveyGate(startMain()));

        assertEquals("Survey feature purchased", text(screen, R.id.tv_purchase_status));
        assertEquals(View.GONE, screen.findViewById(R.id.btn_buy).getVisibility());
        // The default is false here, so only a stored true passes.
        assertTrue(purchasePrefs.getBoolean("purchased", false));

        main_activity main = startMain();
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_premium).getVisibility());
        assertFalse(adShown(main));

        // Paid but not signed in, the gate asks for a login and sends the user to SignIn instead
        // of the purchase screen.
        Intent signInIntent = openSurveyGate(main);
        assertEquals("Login required to access this feature.", ShadowToast.getTextOfLatestToast());
        assertEquals(SignIn.class.getName(), signInIntent.getComponent().getClassName());

        backend.signUp("asha@example.com", "secret");
        // SignIn passes the caller's target on, so the screen after login is the survey list.
        Intent next = TestBackend.signIn(signInIntent, "asha@example.com", "secret");
        assertEquals(view_survey_info.class.getName(), next.getComponent().getClassName());
        view_survey_info surveyList = Robolectric.buildActivity(view_survey_info.class, next).setup().get();
        assertEquals("View Survey Info", surveyList.getSupportActionBar().getTitle());
        // The backend learns of the purchase asynchronously, so the test waits for it.
        TestBackend.await(() -> backend.purchased("asha@example.com"));
        assertTrue(backend.purchased("asha@example.com"));
    }

    @Test
    public void itemBoughtWhileScreenIsOpenIsStoredOnBuy() {
        AppInPurchase screen = startPurchase(openSurveyGate(startMain()));
        assertFalse(purchasePrefs.getBoolean("purchased", true));

        // The purchase appears only after the screen has shown the unpaid state, so the buy click
        // must query again and store the result.
        BillingClient.setPurchasedForTest("survey");
        screen.findViewById(R.id.btn_buy).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Survey feature purchased", text(screen, R.id.tv_purchase_status));
        assertTrue(purchasePrefs.getBoolean("purchased", false));
    }
}
