/*
 * Helpers that bring Robolectric tests to the survey screens by the same steps a user takes.
 * passGates registers the account, opens main_activity with its permissions granted, buys the
 * survey feature and signs in on the SignIn screen the drawer asks for. openSurvey, openSurveyList
 * and surveyPoint build on it to reach the survey map, the saved-survey list or the intent for
 * survey_save_info. The map, menu and touch helpers drive those screens afterwards, and the
 * storage and camera helpers prepare files and a capture activity for photo tests. The helpers
 * rely on the TestBackend passed in, so they must run inside a test that has that rule.
 */
package org.zaldenia.measureapp.survey;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;
import org.zaldenia.measureapp.Purchases;
import org.zaldenia.measureapp.R;
import org.zaldenia.measureapp.TestBackend;
import org.zaldenia.measureapp.app_in_purchase.AppInPurchase;
import org.zaldenia.measureapp.login_feature.SignIn;
import org.zaldenia.measureapp.main_activity;
import org.zaldenia.measureapp.survey.view_n_edit.view_survey_info;

/**
 * Takes a user past the survey feature's purchase and login gates the way the app does: from the
 * main screen's drawer, through AppInPurchase (the store marked paid only by the billing
 * stand-in's test call) and a sign-in on SignIn against the backend stand-in.
 */
public final class SurveyGate {

    /**
     * Public so that tests in other packages can query the signed-in user's records by this email.
     */
    public static final String EMAIL = "surveyor@mail.example";
    static final String PASSWORD = "secret1";
    /**
     * Granted on the application before main_activity starts, so any permission check it makes
     * finds these already held.
     */
    static final String[] PERMISSIONS = {"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.ACCESS_NETWORK_STATE", "android.permission.WRITE_EXTERNAL_STORAGE"};

    /** The main screen, started with the app's permissions granted. */
    public static main_activity openMain() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        main_activity main = Robolectric.buildActivity(main_activity.class).setup().get();
        // Running the queued main-looper tasks lets work main_activity posted during start-up
        // finish before the caller touches the screen.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Picks a drawer item and returns the screen it starts. */
    public static Intent pickDrawerItem(main_activity main, int itemId) {
        NavigationView drawer = main.findViewById(R.id.nav_view);
        // performIdentifierAction runs the item as a tap would, with flags 0; the started intent
        // is then read from the shadow, so the result is null if the item started nothing.
        drawer.getMenu().performIdentifierAction(itemId, 0);
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * Signs up on the stand-in, buys the survey feature through AppInPurchase and signs in on the
     * SignIn screen the drawer's survey item asks for. Returns the main screen, now past both gates.
     */
    public static main_activity passGates(TestBackend backend) throws Exception {
        backend.signUp(EMAIL, PASSWORD);
        main_activity main = openMain();

        // This first pick happens before buying, so it must lead to AppInPurchase.
        Intent purchase = pickDrawerItem(main, R.id.nav_survey_info);
        assertEquals(AppInPurchase.class.getName(), purchase.getComponent().getClassName());
        Purchases.buySurvey();

        // The same item, picked again after buying, now leads to SignIn. TestBackend.signIn signs
        // in there and returns the intent that screen starts, which must be view_survey_info
        // because the survey-list item asked for it.
        Intent login = pickDrawerItem(main, R.id.nav_survey_info);
        assertEquals(SignIn.class.getName(), login.getComponent().getClassName());
        assertEquals(view_survey_info.class.getName(), TestBackend.signIn(login, EMAIL, PASSWORD).getComponent().getClassName());
        return main;
    }

    /** Passes the gates and starts the survey screen from the main screen's explore menu. */
    public static survey openSurvey(TestBackend backend) throws Exception {
        // startSurvey returns the controller so that tests can recreate the screen; this form
        // returns only the activity.
        return startSurvey(backend).get();
    }

    static ActivityController<survey> startSurvey(TestBackend backend) throws Exception {
        main_activity main = passGates(backend);
        // The explore item sits in the options menu; clicking it through the shadow starts the
        // survey screen.
        shadowOf(main).clickMenuItem(R.id.menu_explore);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(survey.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(survey.class, intent).setup();
    }

    /** A survey saved earlier, as survey_save_info sends it. */
    public static void storeSurvey(TestBackend backend, String email, String type, String name, String geometry, String photo) throws Exception {
        // Posts straight to m_survey_info with the fields survey_save_info sends; the description
        // is derived from the name, so "Well" becomes "Well notes".
        backend.post("m_survey_info", new JSONObject().put("email", email).put("type", type).put("geometry", geometry)
                .put("name", name).put("description", name + " notes").put("photo", photo));
    }

    /** Passes the gates and opens the survey list from the drawer; waits for its rows. */
    public static view_survey_info openSurveyList(TestBackend backend, int rows) throws Exception {
        Intent intent = pickDrawerItem(passGates(backend), R.id.nav_survey_info);
        assertEquals(view_survey_info.class.getName(), intent.getComponent().getClassName());
        view_survey_info list = Robolectric.buildActivity(view_survey_info.class, intent).setup().get();
        RecyclerView rowsView = list.findViewById(R.id.rv_info_active);
        // The wait ends only when an adapter is set and exactly rows child views are attached. A
        // RecyclerView attaches only the rows it lays out, so rows must fit on screen or the wait
        // never ends.
        TestBackend.await(() -> rowsView.getAdapter() != null && rowsView.getChildCount() == rows);
        return list;
    }

    /** Taps a row of the survey list and returns the screen it starts. */
    public static Intent openRow(view_survey_info list, int position) {
        RecyclerView rowsView = list.findViewById(R.id.rv_info_active);
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so
        // position must be a visible row.
        rowsView.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.lay_main).performClick();
        return shadowOf(list).getNextStartedActivity();
    }

    /** Opens the speed dial and picks Point, Line or Polygon. */
    public static void pickMode(survey screen, int itemId) {
        ((ViewGroup) screen.findViewById(R.id.btn_mode)).getChildAt(0).performClick();
        // The speed dial's first child opens a PopupMenu, and the menu's listener is then called
        // directly with the chosen item, as a tap on that item would call it.
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
    }

    /** The map the screen's map fragment hands out. */
    public static GoogleMap mapOf(FragmentActivity screen) {
        // A one-element array lets the lambda store the map. getMapAsync delivers the map through
        // the main looper, which idle() runs before the array is read.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(googleMap -> map[0] = googleMap);
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }

    /**
     * A finger tap on the map view at the given fractions of its width and height, after a pause
     * (taps closer than the double-tap timeout would make a double tap).
     */
    public static void tapMap(FragmentActivity screen, float across, float down) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View mapView = screen.getSupportFragmentManager().findFragmentById(R.id.map).getView();
        // The fractions scale the view's size; for example, 0.5 and 0.25 on a 720 by 1000 view
        // give x = 360 and y = 250.
        float x = mapView.getWidth() * across, y = mapView.getHeight() * down;
        long now = SystemClock.uptimeMillis();
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event comes 50 ms after the down, short enough to count as a tap rather than a
        // long press.
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Pans the map so that its centre is at the given place and taps the add button. */
    public static void addVertexAt(survey screen, double lat, double lng) {
        // The add button places its vertex at the camera's centre, so moving the camera first
        // decides where the vertex lands.
        mapOf(screen).moveCamera(CameraUpdateFactory.newLatLng(new LatLng(lat, lng)));
        screen.findViewById(R.id.btn_addpoint).performClick();
    }

    /** Surveys one point at the given place and taps Done: the intent for survey_save_info. */
    public static Intent surveyPoint(TestBackend backend, double lat, double lng) throws Exception {
        survey screen = openSurvey(backend);
        pickMode(screen, R.id.point);
        addVertexAt(screen, lat, lng);
        screen.findViewById(R.id.iv_done).performClick();
        // Done starts survey_save_info carrying the surveyed geometry; the caller builds that
        // screen from this intent.
        return shadowOf(screen).getNextStartedActivity();
    }

    /**
     * Lays out external storage as on a device, public folders inside the external storage
     * directory that FileProvider's external-path serves (Robolectric keeps them apart), and drops
     * the roots FileProvider cached in a static map from an earlier test's storage.
     */
    public static void useDeviceStorage() throws Exception {
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // sCache is a private static field of FileProvider reached by reflection; once it is
        // cleared, the next getUriForFile reads its roots again from the current storage layout.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** Registers a camera app for the capture intent, as a device has one. */
    public static void installCamera(Context context) {
        // A ResolveInfo with a package and class name is enough for the capture intent to resolve,
        // so the screen sees a camera app present.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
    }

    /** The camera app writes a picture to the file. */
    public static void takePicture(File file) throws Exception {
        // A 400 by 300 bitmap filled with blue and written as JPEG at quality 90 gives a small but
        // real image file that the screen can decode.
        Bitmap picture = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        try (OutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /**
     * Private, because the class holds only static helpers.
     */
    private SurveyGate() {
    }
}
