/*
 * Drives the survey measuring screen through Robolectric in Point, Line and Polygon modes and
 * checks what it shows and what it hands on. Each test starts from openSurvey, which enables the
 * GPS provider, starts the screen through SurveyGate with the TestBackend rule and taps the map
 * once so the toolbar appears. The tests then choose a mode, add vertices with
 * SurveyGate.addVertexAt and press undo or done. done() clicks the done icon and returns the
 * bundle sent to survey_save_info, where the shape type and geometry are checked. The fields hold
 * the controller, the screen and its map, so tests can read the camera and end the activity's
 * lifecycle.
 */
package org.zaldenia.measureapp.survey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.zaldenia.measureapp.R;
import org.zaldenia.measureapp.TestBackend;
import org.zaldenia.measureapp.main_activity;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SurveyTest {

    @Rule
    public TestBackend backend = new TestBackend();

    private ActivityController<survey> controller;
    private survey screen;
    private GoogleMap map;

    @Before
    public void openSurvey() throws Exception {
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // The provider is enabled before the screen is started, so GPS is already on when the
        // screen begins; the line test later feeds its fix through this provider.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        controller = SurveyGate.startSurvey(backend);
        screen = controller.get();
        map = SurveyGate.mapOf(screen);
        // a tap on the map shows the bar with back, undo and done
        SurveyGate.tapMap(screen, 0.5f, 0.5f);
        // Every test presses toolbar icons, so this check guards them all.
        assertEquals(View.VISIBLE, visibility(R.id.toolbar));
    }

    private void pickMode(int itemId) {
        SurveyGate.pickMode(screen, itemId);
    }

    private void addVertexAt(double lat, double lng) {
        SurveyGate.addVertexAt(screen, lat, lng);
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private int visibility(int id) {
        return screen.findViewById(id).getVisibility();
    }

    /**
     * The started activity must be survey_save_info, and its data sits in a Bundle stored under
     * "bundle" rather than directly on the intent.
     */
    private Bundle done() {
        screen.findViewById(R.id.iv_done).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(survey_save_info.class.getName(), next.getComponent().getClassName());
        return next.getBundleExtra("bundle");
    }

    @Test
    public void lineFromTheDevicesLocationIsMeasuredUndoneAndHandedToSaveInfo() {
        pickMode(R.id.line);
        assertEquals("Line", text(R.id.tv_toolbar_title));
        // Choosing a mode sets the title to the mode's name and hides the mode button.
        assertEquals(View.GONE, visibility(R.id.btn_mode));

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(10.0);
        fix.setLongitude(20.0);
        fix.setTime(System.currentTimeMillis());
        LocationManager locationManager = (LocationManager) screen.getSystemService(Context.LOCATION_SERVICE);
        // The fix goes through the shadow LocationManager, and the main looper is idled so the
        // update is delivered; the camera must then centre on 10.0, 20.0.
        shadowOf(locationManager).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(new LatLng(10.0, 20.0), map.getCameraPosition().target);

        // btn_addpoint makes the current location the first vertex, as the geometry sent later
        // shows; a single vertex is no line, so done stays hidden.
        screen.findViewById(R.id.btn_addpoint).performClick();
        assertEquals(View.GONE, visibility(R.id.iv_done));
        addVertexAt(10.0, 20.001);
        // 0.001 degrees of longitude at latitude 10 is about 109.51 m, the one segment from the
        // fix to the new vertex.
        assertEquals("Distance: 109.51", text(R.id.tv_length));
        assertEquals(View.VISIBLE, visibility(R.id.iv_done));

        addVertexAt(10.001, 20.001);
        screen.findViewById(R.id.iv_undo).performClick();
        assertEquals("Distance: 109.51", text(R.id.tv_length));
        addVertexAt(10.001, 20.001);                            // placed again where it was undone
        // The second segment runs 0.001 degrees north, about 111.19 m, so the total is 109.51 +
        // 111.19 = 220.70, shown as 220.7.
        assertEquals("Distance: 220.7", text(R.id.tv_length));
        // Undone again before done, so only two vertices are sent.
        screen.findViewById(R.id.iv_undo).performClick();

        Bundle bundle = done();
        assertEquals("Line", bundle.getString("type"));
        // The geometry is a JSON array of vertices in the order they were placed, with lat and lng
        // written as strings.
        assertEquals("[{\"lat\":\"10.0\",\"lng\":\"20.0\"},{\"lat\":\"10.0\",\"lng\":\"20.001\"}]", bundle.getString("geometry"));

        // Undo still works after done; with one vertex left, done hides again.
        screen.findViewById(R.id.iv_undo).performClick();
        assertEquals(View.GONE, visibility(R.id.iv_done));

        // The listener count is taken first, so the check after destroy needs only a drop, not
        // zero.
        int listening = shadowOf(locationManager).getLocationUpdateListeners().size();
        controller.pause().stop().destroy();                    // leaving the screen ends its updates
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().size() < listening);
    }

    @Test
    public void pointShowsItsCoordinatesAndKeepsOnlyTheFirstVertex() {
        pickMode(R.id.point);
        addVertexAt(12.5, 77.25);
        assertEquals("Point", text(R.id.tv_toolbar_title));
        assertEquals("Latitude: 12.5", text(R.id.tv_latitude));
        assertEquals("Longitude: 77.25", text(R.id.tv_longitude));
        assertEquals(View.VISIBLE, visibility(R.id.iv_done));

        // A point holds one vertex: a second one is refused with a toast, and the shown
        // coordinates stay at the first.
        addVertexAt(13.0, 78.0);
        assertEquals("Save the point details first!", ShadowToast.getTextOfLatestToast());
        assertEquals("Latitude: 12.5", text(R.id.tv_latitude));

        Bundle bundle = done();
        assertEquals("Point", bundle.getString("type"));
        assertEquals("[{\"lat\":\"12.5\",\"lng\":\"77.25\"}]", bundle.getString("geometry"));

        screen.findViewById(R.id.iv_undo).performClick();
        assertEquals(View.GONE, visibility(R.id.iv_done));
        assertEquals(View.GONE, visibility(R.id.iv_undo));
        // With the vertex undone, the labels keep their prefix and show no value.
        assertEquals("Latitude: ", text(R.id.tv_latitude));
    }

    @Test
    public void polygonShowsAreaAndClosedPerimeterWithTwoDecimalsAndSixDecimalCoordinates() {
        pickMode(R.id.polygon);
        addVertexAt(10.0, 20.0);
        addVertexAt(10.0, 20.001);
        addVertexAt(10.001, 20.001);

        // The vertices form a right triangle with legs of about 109.51 m east and 111.19 m north,
        // so the area is about half their product, 6088.25.
        assertEquals("Area: 6088.25", text(R.id.tv_area));
        // the three sides, the closing one included
        assertEquals("Perimeter: 376.76", text(R.id.tv_parameter));

        screen.findViewById(R.id.iv_undo).performClick();
        // The third vertex is replaced by one with many decimals; the geometry keeps six, so
        // 10.1234567891 becomes 10.123457, and 20.0000004 rounds to 20.000000, written 20.0.
        addVertexAt(10.1234567891, 20.0000004);
        Bundle bundle = done();
        // The bundle's perimeter is the same two-decimal text the screen shows, without its label.
        assertEquals(text(R.id.tv_parameter), "Perimeter: " + bundle.getString("perimeter"));
        String geometry = bundle.getString("geometry");
        assertEquals("[{\"lat\":\"10.0\",\"lng\":\"20.0\"},{\"lat\":\"10.0\",\"lng\":\"20.001\"},{\"lat\":\"10.123457\",\"lng\":\"20.0\"}]", geometry);
    }

    @Test
    public void polygonDoneShowsFromThreeDistinctVertices() {
        pickMode(R.id.polygon);
        addVertexAt(1.0, 1.0);
        addVertexAt(1.0, 1.001);
        // Two vertices do not make a polygon, so done stays hidden.
        assertEquals(View.GONE, visibility(R.id.iv_done));
        // A vertex at an existing marker's position is refused with a toast and not counted.
        addVertexAt(1.0, 1.001);
        assertEquals("Marker Already exist....!!!", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, visibility(R.id.iv_done));
        addVertexAt(1.001, 1.001);
        assertEquals(View.VISIBLE, visibility(R.id.iv_done));
        // Undo removes the third vertex, so the count falls below three and done hides; placing it
        // again at the same spot is accepted.
        screen.findViewById(R.id.iv_undo).performClick();
        assertEquals(View.GONE, visibility(R.id.iv_done));
        addVertexAt(1.001, 1.001);                              // placed again where it was undone
        assertEquals(View.VISIBLE, visibility(R.id.iv_done));
    }

    @Test
    public void backReturnsToTheMainScreen() {
        // Back starts main_activity.
        screen.findViewById(R.id.iv_back).performClick();
        assertEquals(main_activity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
