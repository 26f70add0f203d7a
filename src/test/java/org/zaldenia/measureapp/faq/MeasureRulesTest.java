/*
 * Checks the numbers and limits behind measuring, mostly by reading the fragment's readouts after
 * setting a stored unit or typing values into its dialogs. Each unit case is set two ways: by
 * writing the preference and reselecting the shape, and by calling main.updateMeasureFragment with
 * a kind number. Both ways must give the same text. The tests share the MeasureScreen fixture and
 * build their shapes with its point and tap helpers.
 */
package org.zaldenia.measureapp.faq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.zaldenia.measureapp.R;

/**
 * The rules the measure jobs rest on: the values in each unit, the duplicate point, the points
 * needed for Done, stepping through segments, and typed coordinates.
 */
public class MeasureRulesTest extends MeasureScreen {

    /** A square of 0.02 degrees a side (4.69 km², 8.67 km round), finished and selected. */
    void selectBigSquare() {
        // One side, 0.02° north, is 2223.9 m; one 0.02° east is about 2108.9 m at this latitude.
        // Doubled and summed they give 8665.51 m, and the tap at 18.51, 73.81 is the square's
        // centre.
        addPointAt(18.5, 73.8);
        addPointAt(18.5, 73.82);
        addPointAt(18.52, 73.82);
        addPointAt(18.52, 73.8);
        click(R.id.iv_done);
        tapAt(18.51, 73.81);
    }

    @Test
    public void areaAndPerimeterInEachUnit_storedChoiceAndSheetChoiceAgree() {
        selectBigSquare();
        // From 4,689,887 m², dividing by 10,000 gives 468.99 ha, by 1,000,000 gives 4.69 km², by
        // 4,046.86 gives 1158.9 ac and by 2,589,988 gives 1.81 mi². Each is rounded to two places
        // and printed as a double, so 1158.90 reads 1158.9 and the metre value reads 4689887.0.
        String[][] areas = {{"Square Meters", "Area : 4689887.0 m²"}, {"Hectares", "Area : 468.99 ha"},
                {"Square Feet", "Area : 50481523.58 ft²"}, {"Square kilometer", "Area : 4.69 km²"}, {"Acres", "Area : 1158.9 ac"},
                {"Square Miles", "Area : 1.81 mi²"}, {"Square Yards", "Area : 5609058.18 yd²"}};
        for (String[] unit : areas) {
            app.getSharedPreferences("Area", Context.MODE_PRIVATE).edit().putString("Area", unit[0]).commit();
            tapAt(18.51, 73.81);
            assertEquals(unit[1], text(R.id.tv_area));
            // Kind 1 is the area unit here, 2 the perimeter and 3 the distance, matching the
            // preference each loop writes.
            main.updateMeasureFragment(unit[0], 1);
            assertEquals(unit[1], text(R.id.tv_area));
        }
        // 8665.51 m times 3.28084 gives 28430.16 ft, and times 1.09361 gives 9476.72 yd.
        String[][] perimeters = {{"Meters", "Perimeter : 8665.51 m"}, {"Feet", "Perimeter : 28430.16 ft"},
                {"kilometer", "Perimeter : 8.67 km"}, {"Miles", "Perimeter : 5.38 mi"}, {"Yards", "Perimeter : 9476.72 yd"}};
        for (String[] unit : perimeters) {
            app.getSharedPreferences("Perimeter", Context.MODE_PRIVATE).edit().putString("Perimeter", unit[0]).commit();
            tapAt(18.51, 73.81);
            assertEquals(unit[1], text(R.id.tv_parameter));
            main.updateMeasureFragment(unit[0], 2);
            assertEquals(unit[1], text(R.id.tv_parameter));
        }
        // The lone point starts a new shape whose perimeter in yards reads ".0".
        tapAt(18.6, 73.9);                                      // deselected: no perimeter left
        addPointAt(18.6, 73.9);
        main.updateMeasureFragment("Yards", 2);
        assertEquals("Perimeter : .0 yd", text(R.id.tv_parameter));
    }

    @Test
    public void distanceInEachUnit() {
        click(R.id.btn_distance);
        addPointAt(18.5, 73.8);
        addPointAt(18.52, 73.8);
        click(R.id.iv_done);
        // 0.02° of latitude is 2223.9 m; 7296.27 ft, 2.22 km, 1.38 mi and 2432.09 yd are that
        // length converted. The tap midway along the line selects it.
        String[][] distances = {{"Meters", "Distance : 2223.9 m"}, {"Feet", "Distance : 7296.27 ft"},
                {"kilometer", "Distance : 2.22 km"}, {"Miles", "Distance : 1.38 mi"}, {"Yards", "Distance : 2432.09 yd"}};
        for (String[] unit : distances) {
            app.getSharedPreferences("Distance", Context.MODE_PRIVATE).edit().putString("Distance", unit[0]).commit();
            tapAt(18.51, 73.8);
            assertEquals(unit[1], text(R.id.tv_area));
            main.updateMeasureFragment(unit[0], 3);
            assertEquals(unit[1], text(R.id.tv_area));
        }
    }

    @Test
    public void unitPickerNeedsAChoice() {
        // Saving the distance picker with nothing chosen shows a toast, keeps the dialog open and
        // stores no preference.
        click(R.id.lay_info);
        MapStyleSheet sheet = (MapStyleSheet) fragment.getChildFragmentManager().findFragmentByTag("bottom_sheet_info");
        sheet.getView().findViewById(R.id.lay_distance).performClick();
        idle();
        Dialog picker = dialog();
        clickIn(picker, R.id.tv_save);
        assertEquals("Please Select any option... ", ShadowToast.getTextOfLatestToast());
        assertTrue(picker.isShowing());
        assertTrue(!app.getSharedPreferences("Distance", Context.MODE_PRIVATE).contains("Distance"));
    }

    @Test
    public void duplicatePointRefusedOnlyWithinTheShapeBeingDrawn() {
        click(R.id.btn_distance);
        addPointAt(18.5, 73.8);
        addPointAt(18.5009, 73.8);
        // Reusing the first point after the undo is refused, and the length stays 100.08 m. After
        // Done the duplicate check starts over.
        ShadowToast.reset();
        click(R.id.iv_undo);
        addPointAt(18.5009, 73.8);                      // undone, so free again
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        addPointAt(18.5, 73.8);
        assertEquals("Marker Already exist....!!!", ShadowToast.getTextOfLatestToast());
        assertEquals("Distance : 100.08 m", text(R.id.tv_area));

        click(R.id.iv_done);
        ShadowToast.reset();
        addPointAt(18.5, 73.8);                         // a new shape may start on an old point
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void doneNeedsThreeAreaPointsOrTwoDistancePoints() {
        // Done needs three area points and goes away again as soon as undo leaves two. Undoing
        // every point ends drawing, which hides undo and brings back the mode buttons. A line
        // needs only two points.
        addPointAt(18.5, 73.8);
        addPointAt(18.5, 73.80095);
        assertTrue(!shown(R.id.iv_done));
        addPointAt(18.5009, 73.80095);
        assertTrue(shown(R.id.iv_done));
        click(R.id.iv_undo);
        assertTrue(!shown(R.id.iv_done));
        click(R.id.iv_undo);
        click(R.id.iv_undo);                            // the last point: drawing ends
        assertTrue(!shown(R.id.iv_undo));
        assertTrue(shown(R.id.lay_area_dist));

        click(R.id.btn_distance);
        addPointAt(18.5, 73.8);
        assertTrue(!shown(R.id.iv_done));
        addPointAt(18.5009, 73.8);
        assertTrue(shown(R.id.iv_done));
        click(R.id.iv_undo);
        assertTrue(!shown(R.id.iv_done));
    }

    @Test
    public void withoutAModeAddingAsksForOne() throws Exception {
        // No button leaves the screen without a mode (the view starts in area mode); the branch
        // is reached by clearing the mode field.
        java.lang.reflect.Field mode = MeasureFragment.class.getDeclaredField("drawMode");
        // With mode 0, adding a point shows a toast and starts nothing, so undo stays hidden.
        mode.setAccessible(true);
        mode.setInt(fragment, 0);
        addPointAt(18.5, 73.8);
        assertEquals("Please Select what you want to measure???", ShadowToast.getTextOfLatestToast());
        assertTrue(!shown(R.id.iv_undo));
    }

    @Test
    public void segmentsStepAndWrapBothWays() {
        // Three points make two segments: 100.08 m north, then 200.35 m east (0.0019° at 18.5009).
        // The segment dialog starts on the first segment. Next after the last wraps to the first,
        // and previous from the first wraps to the last.
        click(R.id.btn_distance);
        addPointAt(18.5, 73.8);
        addPointAt(18.5009, 73.8);
        addPointAt(18.5009, 73.8019);
        click(R.id.iv_done);
        tapAt(18.50045, 73.8);
        click(R.id.btn_more);
        Dialog segments = dialog();
        idle();
        TextView length = segments.findViewById(R.id.tv_segmental_distance);
        assertEquals("Distance : 100.08 m", length.getText().toString());
        clickIn(segments, R.id.iv_next);
        assertEquals("Distance : 200.35 m", length.getText().toString());
        clickIn(segments, R.id.iv_next);
        assertEquals("Distance : 100.08 m", length.getText().toString());
        clickIn(segments, R.id.iv_previous);
        assertEquals("Distance : 200.35 m", length.getText().toString());
    }

    @Test
    public void typedSearchCoordinates_limitsAndBadEntries() {
        // Latitudes beyond ±85 and longitudes beyond ±180 are refused with "Out of limit"; the
        // dialog stays open and the camera stays at 10, 10. Exactly 85 and 180 are accepted.
        moveTo(10, 10);
        for (String[] entry : new String[][]{{"86", "10"}, {"10", "181"}, {"-86", "10"}, {"10", "-181"}}) {
            click(R.id.lay_search);
            Dialog search = dialog();
            ((RadioButton) search.findViewById(R.id.rb_search_latlng)).setChecked(true);
            type(search, R.id.et_lat, entry[0]);
            type(search, R.id.et_lon, entry[1]);
            clickIn(search, R.id.btn_goto);
            assertEquals("Out of limit", ShadowToast.getTextOfLatestToast());
            assertTrue(search.isShowing());
            search.dismiss();
        }
        // A blank field, a comma used as the decimal sign and words are all refused as invalid
        // rather than out of limit.
        for (String[] entry : new String[][]{{"", "10"}, {"12,5", "10"}, {"north", "east"}}) {
            click(R.id.lay_search);
            Dialog search = dialog();
            ((RadioButton) search.findViewById(R.id.rb_search_latlng)).setChecked(true);
            type(search, R.id.et_lat, entry[0]);
            type(search, R.id.et_lon, entry[1]);
            clickIn(search, R.id.btn_goto);
            assertEquals("Invalid latitude or longitude", ShadowToast.getTextOfLatestToast());
            assertTrue(search.isShowing());
            search.dismiss();
        }
        assertEquals(new LatLng(10, 10), map.getCameraPosition().target);

        click(R.id.lay_search);
        Dialog search = dialog();
        ((RadioButton) search.findViewById(R.id.rb_search_latlng)).setChecked(true);
        type(search, R.id.et_lat, "85");
        type(search, R.id.et_lon, "180");
        clickIn(search, R.id.btn_goto);
        assertTrue(!search.isShowing());
        assertEquals(new LatLng(85, 180), map.getCameraPosition().target);
    }

    @Test
    public void typedVertexCoordinates_badEntryTold_firstVertexKeepsRingClosed() {
        // The vertex editor checks entries the same way: "x" is invalid, and latitudes of 90 and
        // -90 are refused while the dialog stays open.
        drawSquare();
        tapAt(18.50045, 73.800475);
        tapAt(18.5, 73.8);                                      // the first vertex
        click(R.id.iv_edit_lat_lon);
        Dialog edit = dialog();
        type(edit, R.id.et_lat, "x");
        clickIn(edit, R.id.btn_goto);
        assertEquals("Invalid latitude or longitude", ShadowToast.getTextOfLatestToast());
        for (String lat : new String[]{"90", "-90"}) {
            type(edit, R.id.et_lat, lat);
            clickIn(edit, R.id.btn_goto);
            assertEquals("Out of limit", ShadowToast.getTextOfLatestToast());
            assertTrue(edit.isShowing());
        }

        // Moving the first vertex must move both edges that meet there, including the closing one.
        // The two untouched sides, 100.18 + 100.08, plus two diagonals of about 224 m each give
        // 648.03 m.
        type(edit, R.id.et_lat, "18.4991");                     // the corner moves south-west
        type(edit, R.id.et_lon, "73.79905");
        clickIn(edit, R.id.btn_goto);
        tapAt(18.4999, 73.8003);                                // inside only the moved shape
        assertTrue(shown(R.id.tv_parameter));
        assertEquals("Perimeter : 648.03 m", text(R.id.tv_parameter));
    }

    @Test
    public void typedLineVertexCoordinatesMoveTheLine() {
        // Moving the line's end from 18.5009 to 18.5018 doubles its length to 200.15 m, and a tap
        // on the new half selects it.
        click(R.id.btn_distance);
        addPointAt(18.5, 73.8);
        addPointAt(18.5009, 73.8);
        click(R.id.iv_done);
        tapAt(18.50045, 73.8);
        tapAt(18.5009, 73.8);
        click(R.id.iv_edit_lat_lon);
        Dialog edit = dialog();
        type(edit, R.id.et_lat, "18.5018");
        clickIn(edit, R.id.btn_goto);
        assertTrue(!edit.isShowing());
        tapAt(18.5014, 73.8);                                   // on the lengthened line
        assertEquals("Distance : 200.15 m", text(R.id.tv_area));
    }

    @Test
    public void aTapInsideAPolygonAndOnALineSelectsThePolygon() {
        // The line crosses the square through the tapped centre; the readout shows area, so the
        // polygon is the one selected.
        drawSquare();
        click(R.id.btn_distance);
        addPointAt(18.50045, 73.7995);
        addPointAt(18.50045, 73.8015);
        click(R.id.iv_done);
        tapAt(18.50045, 73.800475);
        assertTrue(text(R.id.tv_area), text(R.id.tv_area).startsWith("Area : 100"));
    }

    @Test
    public void deleteAllClearsLinesToo() {
        // Delete all asks first, then removes lines as well as polygons. A tap on the former line
        // selects nothing, and sharing reports there is nothing to share.
        click(R.id.btn_distance);
        addPointAt(18.5, 73.8);
        addPointAt(18.5009, 73.8);
        click(R.id.iv_done);
        drawSquare();
        click(R.id.iv_delete_All);
        clickIn(dialog(), R.id.btn_yes);
        assertTrue(!shown(R.id.iv_delete_All));
        tapAt(18.50045, 73.8);
        assertTrue(!"Selected".equals(text(R.id.tv_toolbar_title)) || !shown(R.id.toolbar));
        click(R.id.lay_share);
        assertEquals("Please draw some shape to share...!!!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteWithAShapeSelectedRemovesOnlyThatShape() {
        // With a shape selected, delete removes it at once without a confirm dialog. The second
        // triangle stays and can still be selected at 18.5102, 73.8008.
        drawSquare();
        addPointAt(18.51, 73.8);
        addPointAt(18.51, 73.80095);
        addPointAt(18.5109, 73.80095);
        click(R.id.iv_done);
        tapAt(18.50045, 73.800475);
        click(R.id.iv_delete_All);
        assertTrue(dialog() == null || dialog().findViewById(R.id.tv_dialog) == null);     // not asked
        assertTrue(!shown(R.id.toolbar));
        tapAt(18.50045, 73.800475);                             // gone: nothing to select
        assertTrue(!shown(R.id.toolbar));
        tapAt(18.5102, 73.8008);                                // the other one stays
        assertEquals("Selected", text(R.id.tv_toolbar_title));
        assertTrue(shown(R.id.toolbar));
    }

    @Test
    public void pointInfoOfflineIsTold() {
        // Logged in but with no Wi-Fi or mobile network info, saving point info closes the dialog
        // and asks for a connection instead of posting.
        app.getSharedPreferences("profile", Context.MODE_PRIVATE).edit().putString("email", "ann@example.org")
                .putString("first_name", "Ann").putString("last_name", "Lee").commit();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        drawSquare();
        tapAt(18.50045, 73.800475);
        tapAt(18.5009, 73.80095);
        click(R.id.btn_add_info);
        Dialog info = dialog();
        type(info, R.id.et_name, "Well");
        clickIn(info, R.id.btn_save);
        assertTrue(!info.isShowing());
        assertEquals("Please Connect to internet!!!", ShadowToast.getTextOfLatestToast());
    }
}
