/*
 * Starts main_activity directly, with the TestBackend rule in place, and drives its drawer menu,
 * toolbar menu, login row and back key. Taps go through performIdentifierAction on the
 * NavigationView's menu. Outcomes are read from the frame's fragment class, the latest toast, and
 * the next started intent. getNextStartedActivity removes each intent it returns, so every check
 * sees only starts made since the last read. Other apps are made present by installing a package
 * or adding a resolve entry for an intent. The "language", "profile" and "purchase" preferences
 * are set before start or between taps to move past each gate.
 */
package org.zaldenia.measureapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.zaldenia.measureapp.activities.view_point_info;
import org.zaldenia.measureapp.app_in_purchase.AppInPurchase;
import org.zaldenia.measureapp.faq.AboutUsFragment;
import org.zaldenia.measureapp.faq.FaqFragment;
import org.zaldenia.measureapp.faq.MeasureFragment;
import org.zaldenia.measureapp.login_feature.SignIn;
import org.zaldenia.measureapp.login_feature.profile;
import org.zaldenia.measureapp.survey.survey;
import org.zaldenia.measureapp.survey.view_n_edit.view_survey_info;

/** The main screen as Splash opens it: drawer items, language, login row, premium, gates, back. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public TestBackend backend = new TestBackend();

    private final Application app = RuntimeEnvironment.getApplication();
    private main_activity main;

    /**
     * Builds and sets up a fresh activity on each call and replaces main. Tests call it again to
     * see stored state read on create.
     */
    private main_activity start() {
        main = Robolectric.buildActivity(main_activity.class, new Intent(app, main_activity.class)).setup().get();
        idle();
        return main;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private SharedPreferences prefs(String name) {
        return app.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private Menu drawerMenu() {
        return ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
    }

    /** A tap on a drawer item reaches the menu the NavigationView shows. */
    private void tapDrawerItem(int id) {
        // performIdentifierAction runs the menu's item-selected handling as a tap would. idle then
        // runs the posted work, such as fragment transactions.
        drawerMenu().performIdentifierAction(id, 0);
        idle();
    }

    /**
     * Returns null when nothing was started since the last read.
     */
    private Intent nextStarted() {
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * A bare PackageInfo makes lookups of that package name succeed, but no activity resolves from
     * it.
     */
    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** Makes an app of the given package able to open the intent. */
    private void addHandler(Intent intent, String packageName, String activityName) {
        ResolveInfo resolve = new ResolveInfo();
        resolve.activityInfo = new ActivityInfo();
        resolve.activityInfo.packageName = packageName;
        resolve.activityInfo.name = activityName;
        // The package manager returns this entry when the app resolves or queries a matching
        // intent. Started intents are only recorded, never run.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, resolve);
    }

    private Class<?> frameFragment() {
        return main.getSupportFragmentManager().findFragmentById(R.id.frame).getClass();
    }

    private static void assertStarted(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void drawerItemsSwapTheFrame() {
        start();
        assertSame(MeasureFragment.class, frameFragment());

        tapDrawerItem(R.id.nav_about_us);
        assertSame(AboutUsFragment.class, frameFragment());
        tapDrawerItem(R.id.nav_faq);
        assertSame(FaqFragment.class, frameFragment());
        tapDrawerItem(R.id.nav_measure);
        assertSame(MeasureFragment.class, frameFragment());
        assertFalse(((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.START));
    }

    @Test
    public void faqVideoAndFeedbackNeedAConnection() {
        start();
        // Offline, each of the three items shows the same toast. No fragment is swapped and
        // nothing is started.
        TestBackend.online(false);
        for (int id : new int[] {R.id.nav_faq, R.id.nav_use, R.id.nav_feedback}) {
            ShadowToast.reset();
            tapDrawerItem(id);
            assertEquals("Please Connect to internet....", ShadowToast.getTextOfLatestToast());
        }
        assertSame(MeasureFragment.class, frameFragment());
        assertNull(nextStarted());
    }

    @Test
    public void howToUseOpensTheVideoOrAsksForYoutube() {
        start();
        // With no YouTube handler, the tap toasts and starts nothing. Once a handler is added for
        // an equal intent, the same tap starts a VIEW with the video's Uri.
        tapDrawerItem(R.id.nav_use);
        assertEquals("Please install youtube to access this video..!!!", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());

        Intent video = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=4bW-S4axA7A&feature=youtu.be"));
        addHandler(video, "com.google.android.youtube", "com.google.android.youtube.UrlActivity");
        tapDrawerItem(R.id.nav_use);
        Intent started = nextStarted();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(video.getData(), started.getData());
    }

    @Test
    public void feedbackMailsTheDeveloperWithDeviceInfoThroughGmail() {
        start();
        Intent mail = new Intent(Intent.ACTION_SEND).setType("text/plain");
        // With Gmail's compose activity resolving SEND text/plain, the app targets it by
        // component. The test checks the recipient array, the subject, and the body's start and
        // end.
        addHandler(mail, "com.google.android.gm", "com.google.android.gm.ComposeActivityGmail");
        tapDrawerItem(R.id.nav_feedback);

        Intent started = nextStarted();
        assertEquals(Intent.ACTION_SEND, started.getAction());
        assertEquals("com.google.android.gm.ComposeActivityGmail", started.getComponent().getClassName());
        assertArrayEquals(new String[] {"developer@acme.example"}, started.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Regarding Feedback of Acme Measure", started.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(started.getStringExtra(Intent.EXTRA_TEXT).startsWith("Write Your Feedback Here"));
        assertTrue(started.getStringExtra(Intent.EXTRA_TEXT).endsWith("App Version: 1.0"));
    }

    @Test
    public void rateUsOpensTheMarketOrSaysThereIsNone() {
        start();
        // checkActivities(true) makes startActivity throw ActivityNotFoundException when nothing
        // resolves the intent, and the app answers with this toast. The leading space is part of
        // the expected text.
        shadowOf(app).checkActivities(true);
        tapDrawerItem(R.id.nav_rate_us);
        assertEquals(" unable to find market app", ShadowToast.getTextOfLatestToast());

        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=org.zaldenia.measureapp"));
        addHandler(market, "com.android.vending", "com.android.vending.AssetBrowserActivity");
        tapDrawerItem(R.id.nav_rate_us);
        assertEquals(market.getData(), nextStarted().getData());
    }

    @Test
    public void referAFriendSharesTheTextOfTheStoredLanguage() {
        // The language is stored before start, so the share text follows it rather than the device
        // locale.
        prefs("language").edit().putString("language", "hindi").commit();
        start();
        tapDrawerItem(R.id.nav_refer);

        Intent share = nextStarted();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("100% सटीकता के साथ"));
    }

    @Test
    public void whatsappSharesWhenInstalledElseOpensItsStorePage() {
        start();
        // Without WhatsApp, the tap toasts and opens its store page. Once the package is
        // installed, the tap sends a SEND aimed at that package carrying the app's own store link.
        tapDrawerItem(R.id.nav_whatsapp);
        assertEquals("App not Installed", ShadowToast.getTextOfLatestToast());
        assertEquals("https://play.google.com/store/apps/details?id=com.whatsapp", nextStarted().getDataString());

        install("com.whatsapp");
        tapDrawerItem(R.id.nav_whatsapp);
        Intent share = nextStarted();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.whatsapp", share.getPackage());
        assertEquals("https://play.google.com/store/apps/details?id=org.zaldenia.measureapp", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void socialItemsOpenTheirPagesInTheAppWhenInstalled() {
        start();
        // Before the apps are installed, each item opens its web page with no package set.
        // Afterwards, Facebook switches to its own Uri scheme, and Twitter and Instagram set their
        // package.
        tapDrawerItem(R.id.nav_fb);
        assertEquals("https://www.facebook.com/examplepage", nextStarted().getDataString());
        tapDrawerItem(R.id.nav_twitter);
        Intent twitter = nextStarted();
        assertEquals("https://twitter.com/sampleaccount", twitter.getDataString());
        assertNull(twitter.getPackage());
        tapDrawerItem(R.id.nav_insta);
        Intent instagram = nextStarted();
        assertTrue(instagram.getDataString().startsWith("https://www.instagram.com/"));
        assertNull(instagram.getPackage());

        install("com.facebook.katana");
        install("com.twitter.android");
        install("com.instagram.android");
        tapDrawerItem(R.id.nav_fb);
        assertEquals("fb://facewebmodal/f?href=https://www.facebook.com/examplepage", nextStarted().getDataString());
        tapDrawerItem(R.id.nav_twitter);
        assertEquals("com.twitter.android", nextStarted().getPackage());
        tapDrawerItem(R.id.nav_insta);
        assertEquals("com.instagram.android", nextStarted().getPackage());
    }

    @Test
    public void languageSpinnerRetitlesDrawerAndOpenFragmentAndIsStored() {
        start();
        tapDrawerItem(R.id.nav_about_us);
        // The spinner is the action view of the nav_lang item. Position 1 is stored as "hindi",
        // and position 3 is restored for "telugu".
        Spinner spinner = (Spinner) drawerMenu().findItem(R.id.nav_lang).getActionView();
        spinner.setSelection(1);
        idle();

        // Changing the language retitles the drawer items, the login row and the open About Us
        // fragment, and stores the choice.
        assertEquals("नापें", drawerMenu().findItem(R.id.nav_measure).getTitle().toString());
        assertEquals("लॉगिन करें", ((TextView) main.findViewById(R.id.tv_login)).getText().toString());
        assertEquals("जियोमार्क की विशेषताएं", ((TextView) main.findViewById(R.id.tv_ques_2)).getText().toString());
        assertEquals("hindi", prefs("language").getString("language", null));
    }

    @Test
    public void nextStartKeepsTheStoredLanguage() {
        prefs("language").edit().putString("language", "telugu").commit();
        start();
        // the drawer is opened and scrolled down to the language spinner, which then gets laid out
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(Gravity.START, false);
        RecyclerView items = (RecyclerView) ((NavigationView) main.findViewById(R.id.nav_view)).getChildAt(0);
        items.scrollToPosition(items.getAdapter().getItemCount() - 1);
        idle();

        assertEquals("సాధారణ ప్రశ్న", drawerMenu().findItem(R.id.nav_faq).getTitle().toString());
        // A stored "telugu" is shown as spinner position 3 on the next start, and the stored value
        // is kept.
        assertEquals(3, ((Spinner) drawerMenu().findItem(R.id.nav_lang).getActionView()).getSelectedItemPosition());
        assertEquals("telugu", prefs("language").getString("language", null));
    }

    @Test
    public void loginRowOpensSignInOrTheProfileAndNeedsAConnection() {
        TestBackend.online(true);
        start();
        // With no stored email, the login row opens SignIn with previous_screen "no_point". With
        // an email it opens profile. Offline, it toasts and starts nothing even with an email
        // stored.
        main.findViewById(R.id.lay_login).performClick();
        Intent signIn = nextStarted();
        assertStarted(SignIn.class, signIn);
        assertEquals("no_point", signIn.getStringExtra("previous_screen"));

        prefs("profile").edit().putString("email", "asha@mail.example").commit();
        main.findViewById(R.id.lay_login).performClick();
        assertStarted(profile.class, nextStarted());

        TestBackend.online(false);
        main.findViewById(R.id.lay_login).performClick();
        assertEquals("Please Connect to internet!!!", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
    }

    @Test
    public void storedNameAndPhotoShowInTheHeaderWithTheEditButton() throws Exception {
        // a 1x1 PNG the backend keeps as /profile_images/1.png, with the URL a sign-up with a photo stores
        assertEquals("success", backend.post("m_sign_up", new JSONObject().put("email", "asha@mail.example").put("pw", "pw")
                .put("photo", "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==")).getString("status"));
        // Stores a full profile whose image URL points at the file the sign-up above put on the
        // backend.
        prefs("profile").edit().putString("first_name", "Asha").putString("last_name", "Rao").putString("email", "asha@mail.example")
                .putString("image", "https://backend.example/profile_images/1.png").commit();
        start();
        ImageView photo = main.findViewById(R.id.iv_login);
        Drawable layoutPicture = main.getResources().getDrawable(R.drawable.nav_login);
        // Waits for the image load to replace the layout's default picture. Comparing constant
        // states tells the loaded drawable apart from the resource.
        TestBackend.await(() -> photo.getDrawable() != null && photo.getDrawable().getConstantState() != layoutPicture.getConstantState());

        assertEquals("Asha Rao", ((TextView) main.findViewById(R.id.tv_login)).getText().toString());
        assertNotSame(layoutPicture.getConstantState(), photo.getDrawable().getConstantState());
        View edit = main.findViewById(R.id.btn_edit);
        assertEquals(View.VISIBLE, edit.getVisibility());
        edit.performClick();
        Intent started = nextStarted();
        assertStarted(profile.class, started);
        // The edit button opens profile with parent "main".
        assertEquals("main", started.getStringExtra("parent"));
    }

    @Test
    public void storedPurchaseShowsThePremiumBadgeAndDropsTheAd() throws Exception {
        start();
        assertEquals(View.GONE, main.findViewById(R.id.tv_premium).getVisibility());
        assertTrue(main.findViewById(R.id.adView).getParent() != null);

        Purchases.buySurvey();
        start();
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_premium).getVisibility());
        assertNull(main.findViewById(R.id.adView));

        signInPremium();
        Purchases.openPurchaseScreen();
        // The default here is true, so reading false proves that false was actually written.
        assertFalse(prefs("purchase").getBoolean("purchased", true));
        start();
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_premium).getVisibility());
        assertNull(main.findViewById(R.id.adView));
    }

    @Test
    public void pointInfoNeedsALogin() {
        // The gate reads first_name. Without it, the item toasts and opens SignIn with
        // previous_screen "view_point"; storing only first_name opens view_point_info.
        start();
        tapDrawerItem(R.id.nav_point_info);
        assertEquals("Login required to access this feature.", ShadowToast.getTextOfLatestToast());
        Intent signIn = nextStarted();
        assertStarted(SignIn.class, signIn);
        assertEquals("view_point", signIn.getStringExtra("previous_screen"));

        prefs("profile").edit().putString("first_name", "Asha").commit();
        tapDrawerItem(R.id.nav_point_info);
        assertStarted(view_point_info.class, nextStarted());
    }

    @Test
    public void surveyInfoNeedsThePurchaseAndALogin() throws Exception {
        // The purchase is checked before the login. The profile's premium flag from signInPremium
        // opens the survey list even after the purchase preferences are cleared.
        start();
        tapDrawerItem(R.id.nav_survey_info);
        assertStarted(AppInPurchase.class, nextStarted());

        Purchases.buySurvey();
        tapDrawerItem(R.id.nav_survey_info);
        assertEquals("Login required to access this feature.", ShadowToast.getTextOfLatestToast());
        Intent signIn = nextStarted();
        assertStarted(SignIn.class, signIn);
        assertEquals("survey_info", signIn.getStringExtra("previous_screen"));

        signInPremium();
        prefs("purchase").edit().clear().commit();
        tapDrawerItem(R.id.nav_survey_info);
        assertStarted(view_survey_info.class, nextStarted());
    }

    @Test
    public void exploreNeedsThePurchaseAndALogin() throws Exception {
        start();
        // Explore opens the purchase screen while nothing is bought, including after the purchase
        // screen has run and stored false. Once the survey is bought, a login is required. A
        // premium profile passes even after the purchase screen resets the flag.
        Menu toolbarMenu = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
        toolbarMenu.performIdentifierAction(R.id.menu_explore, 0);
        assertStarted(AppInPurchase.class, nextStarted());

        Purchases.openPurchaseScreen();
        toolbarMenu.performIdentifierAction(R.id.menu_explore, 0);
        assertStarted(AppInPurchase.class, nextStarted());

        Purchases.buySurvey();
        toolbarMenu.performIdentifierAction(R.id.menu_explore, 0);
        assertEquals("Login required to access this feature.", ShadowToast.getTextOfLatestToast());
        Intent signIn = nextStarted();
        assertStarted(SignIn.class, signIn);
        assertEquals("survey", signIn.getStringExtra("previous_screen"));

        signInPremium();
        Purchases.openPurchaseScreen();
        toolbarMenu.performIdentifierAction(R.id.menu_explore, 0);
        assertStarted(survey.class, nextStarted());
    }

    @Test
    public void backClosesTheDrawerThenAsksMeasureThenBringsMeasureBack() {
        // Back first closes the open drawer, then returns a non-measure fragment to measure. The
        // first press on measure only toasts, and the second finishes the activity.
        start();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        tapDrawerItem(R.id.nav_about_us);
        drawer.openDrawer(Gravity.START, false);
        main.onBackPressed();
        // no frames are drawn here, so the closing slide is run as each frame's draw would run it
        for (int frame = 0; frame < 30; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertSame(AboutUsFragment.class, frameFragment());

        main.onBackPressed();
        idle();
        assertSame(MeasureFragment.class, frameFragment());

        main.onBackPressed();
        idle();
        assertEquals("Press again to exit...", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // This press follows the toast with no looper time passing in between.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    /** Signs in through SignIn's form, as the login row opens it. */
    private void signIn(String email, String password) {
        // Sends previous_screen "no_point", the value the login row passes.
        TestBackend.signIn(new Intent(app, SignIn.class).putExtra("previous_screen", "no_point"), email, password);
    }

    /**
     * A premium profile, stored the only way the app stores one: bought here, the purchase is
     * reported at sign-in, and the next sign-in brings the server's premium flag into the profile.
     */
    private void signInPremium() throws Exception {
        // The backend account exists before the sign-in. The wait covers the purchase report,
        // which reaches the backend asynchronously after the first sign-in, so the second sign-in
        // can read the premium flag back into the profile.
        backend.signUp("ravi@mail.example", "secret");
        TestBackend.online(true);
        Purchases.buySurvey();
        signIn("ravi@mail.example", "secret");
        TestBackend.await(() -> backend.purchased("ravi@mail.example"));
        signIn("ravi@mail.example", "secret");
        assertTrue(prefs("profile").getBoolean("ispurchased", false));
    }
}
