/*
 * Starts main_activity under Robolectric with both location permissions granted and a temporary
 * folder as external storage, then finds MeasureFragment in R.id.frame and waits for its
 * GoogleMap. Every helper works on the main looper, which Robolectric keeps paused: clicks, map
 * taps and hint dismissals each run the looper afterwards, so the app's posted work is done before
 * a test looks at the screen. Map input always goes through moveTo, which puts the wanted point at
 * the map's centre, because the add button and the tap both act there. Subclasses hold the tests
 * and combine drawing, dialog and hint helpers as they need.
 */
package org.zaldenia.measureapp.faq;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;

import java.time.Duration;

import org.junit.Before;
import org.junit.Rule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.zaldenia.measureapp.R;
import org.zaldenia.measureapp.TestBackend;
import org.zaldenia.measureapp.main_activity;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

/**
 * The measure screen as the app shows it: main_activity started as the splash screen starts it,
 * with MeasureFragment in R.id.frame, and the backend stand-in running. Helpers press its views,
 * pan and tap its map and answer its dialogs as a person does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class MeasureScreen {

    @Rule
    public TestBackend backend = new TestBackend();

    final Application app = RuntimeEnvironment.getApplication();
    /**
     * controller, main, fragment and map are all set by start(); map stays null until the map
     * callback has run.
     */
    ActivityController<main_activity> controller;
    main_activity main;
    MeasureFragment fragment;
    GoogleMap map;

    @Before
    public void startMainScreen() {
        // Both location permissions are granted before start(), so they are already held when
        // main_activity is created.
        shadowOf(app).grantPermissions("android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION");
        // Public folders such as Measure/ lie inside external storage, as on a device.
        ShadowEnvironment.setExternalStorageDirectory(RuntimeEnvironment.getTempDirectory().createIfNotExists("external-files"));
        start();
    }

    void start() {
        // setup() takes the activity through create, start, resume and visible in one call.
        controller = Robolectric.buildActivity(main_activity.class, new Intent(app, main_activity.class)).setup();
        main = controller.get();
        // Runs main-looper work due within the next two seconds and moves the looper clock
        // forward, so delayed posts from startup have run before the fragment is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The cast throws ClassCastException if R.id.frame holds some other fragment.
        fragment = (MeasureFragment) main.getSupportFragmentManager().findFragmentById(R.id.frame);
        // The callback may be posted rather than run at once; the idle() after it lets it run
        // before start() returns.
        mapView().getMapAsync(m -> map = m);
        idle();
    }

    MapView mapView() {
        // The map fragment is a child of MeasureFragment, so it is found through the child
        // fragment manager, and its view is the MapView.
        return (MapView) fragment.getChildFragmentManager().findFragmentById(R.id.map).getView();
    }

    static void idle() {
        // Runs only tasks due now, without moving the clock; delayed work needs idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    View view(int id) {
        return fragment.getView().findViewById(id);
    }

    void click(int id) {
        view(id).performClick();
        // Idling after the click lets anything the handler posted run before the caller checks the
        // screen.
        idle();
    }

    String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    boolean shown(int id) {
        // INVISIBLE and GONE both count as not shown.
        return view(id).getVisibility() == View.VISIBLE;
    }

    /** Pans the map so the point is under the centre cross and presses the add button. */
    void addPointAt(double lat, double lng) {
        moveTo(lat, lng);
        click(R.id.btn_addpoint);
    }

    void moveTo(double lat, double lng) {
        // Zoom is always 17 and moveCamera jumps without animation, so the point is centred as
        // soon as this returns.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 17f));
    }

    /** A finger tap on the map's centre after panning the point there, a moment after the last. */
    void tapAt(double lat, double lng) {
        // Half a second of looper time before each tap keeps it apart from the previous one
        // instead of at the same instant.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        moveTo(lat, lng);
        MapView mapView = mapView();
        // The touch point is the view's centre, where moveTo has just put the point; a 720 px wide
        // view gives x = 360.
        float x = mapView.getWidth() / 2f, y = mapView.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Down and up share the down time t and the up comes 50 ms later, a single short press at
        // one spot.
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** A 100 m square, finished with Done. */
    void drawSquare() {
        // Corners go round in order, start, east, north-east, north, so the four points outline
        // the square without crossing.
        addPointAt(18.5, 73.8);
        addPointAt(18.5, 73.80095);
        addPointAt(18.5009, 73.80095);
        addPointAt(18.5009, 73.8);
        click(R.id.iv_done);
    }

    static Dialog dialog() {
        // Robolectric's most recent dialog, which may already be dismissed; callers check
        // isShowing themselves.
        return ShadowDialog.getLatestDialog();
    }

    static void clickIn(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idle();
    }

    static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    /** Taps the first-run hints away, as a person does first. */
    void dismissStartDialogs() {
        // Hints are searched only among the decor view's direct children; each one found is
        // clicked and 100 ms of looper time passes so the next hint can appear, until none is
        // left.
        for (MaterialShowcaseView hint; (hint = showcase((ViewGroup) main.getWindow().getDecorView())) != null; ) {
            hint.performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    static MaterialShowcaseView showcase(ViewGroup decor) {
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof MaterialShowcaseView) {
                return (MaterialShowcaseView) decor.getChildAt(i);
            }
        }
        return null;
    }

    static String showcaseText(MaterialShowcaseView showcase) {
        // Takes the hint's first child to be the TextView holding its text.
        return ((TextView) showcase.getChildAt(0)).getText().toString();
    }
}
