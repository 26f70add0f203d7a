/*
 * Drives the saved-points list through what a user does with it: listing, the empty message,
 * opening details, renaming and deleting through each row's popup menu, and handling replies that
 * carry no data. Each test signs up on the test backend and stores shapes with submitPoint before
 * openList, so the first load includes them. It then acts on the first row and checks both the
 * screen and what the backend stored. The rule creates a fresh backend for each test, so accounts
 * and shapes never carry over between tests.
 */
package org.zaldenia.measureapp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.zaldenia.measureapp.activities.PointInfoFixture.openList;
import static org.zaldenia.measureapp.activities.PointInfoFixture.EMAIL;
import static org.zaldenia.measureapp.activities.PointInfoFixture.PASSWORD;
import static org.zaldenia.measureapp.activities.PointInfoFixture.rows;
import static org.zaldenia.measureapp.activities.PointInfoFixture.submitPoint;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;


import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.zaldenia.measureapp.R;
import org.zaldenia.measureapp.TestBackend;

/** The saved-points list, reached by signing in from the drawer's point-info item. */
@RunWith(RobolectricTestRunner.class)
public class ViewPointInfoTest {

    /**
     * A three-vertex shape shared by every test; each submitted point sits on its first vertex.
     */
    static final String[][] FIELD = {{"18.52", "73.85"}, {"18.53", "73.85"}, {"18.53", "73.86"}};

    @Rule
    public TestBackend backend = new TestBackend();

    private static TextView text(View row, int id) {
        return row.findViewById(id);
    }

    @Test
    public void listsSavedShapesWithTheirIdTypeAndDate() throws Exception {
        backend.signUp(EMAIL, PASSWORD);
        // A polyId of 0 makes the backend create a new shape, and the id it returns is what the
        // row must show.
        int polyId = submitPoint(backend, "Polygon", 0, FIELD, "18.52", "73.85", "Gate", "Main gate", "");

        view_point_info list = openList();

        assertEquals(1, rows(list).getChildCount());
        View row = rows(list).getChildAt(0);
        // The row title is the type plus a running number, so the first Polygon reads Polygon 1
        // and not the point's name.
        assertEquals("Polygon 1", text(row, R.id.tv_name).getText().toString());
        assertEquals("ID: " + polyId, text(row, R.id.tv_polyid).getText().toString());
        // The date column is compared with today's date in yyyy-MM-dd form, because the shape was
        // saved moments earlier.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), text(row, R.id.tv_date).getText().toString());
        assertEquals(View.GONE, list.noDataText.getVisibility());
    }

    @Test
    public void emptyListIsTold() throws Exception {
        backend.signUp(EMAIL, PASSWORD);

        view_point_info list = openList();

        assertEquals(View.VISIBLE, list.noDataText.getVisibility());
        assertEquals("Nothing saved yet", list.noDataText.getText().toString());
    }

    @Test
    public void rowOpensDetailsWithPolyIdAndType() throws Exception {
        backend.signUp(EMAIL, PASSWORD);
        int polyId = submitPoint(backend, "Line", 0, FIELD, "18.52", "73.85", "Gate", "", "");
        view_point_info list = openList();

        // The click target is the row's lay_main layout, not the row root.
        rows(list).getChildAt(0).findViewById(R.id.lay_main).performClick();

        Intent details = shadowOf(list).getNextStartedActivity();
        assertEquals(point_info_details.class.getName(), details.getComponent().getClassName());
        // poly_id travels as a string extra, which is why the expected value goes through
        // String.valueOf.
        assertEquals(String.valueOf(polyId), details.getStringExtra("poly_id"));
        assertEquals("Line", details.getStringExtra("type"));
    }

    /** Picks an item of the row's "More" menu as a person would. */
    private static void choose(View row, int itemId) {
        // lay_delete is the button that opens the menu for both rename and delete.
        row.findViewById(R.id.lay_delete).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertTrue(shadowOf(popup).isShowing());
        // performIdentifierAction fires the menu's click handling just as a tap on that item
        // would.
        popup.getMenu().performIdentifierAction(itemId, 0);
    }

    @Test
    @Config(qualifiers = "w600dp-h960dp")                       // the tick near a wide screen's edge
    public void renameIsSavedOnBackendAndListRefreshes() throws Exception {
        backend.signUp(EMAIL, PASSWORD);
        int polyId = submitPoint(backend, "Polygon", 0, FIELD, "18.52", "73.85", "Gate", "", "");
        view_point_info list = openList();
        View row = rows(list).getChildAt(0);

        choose(row, R.id.menu_rename);
        // Rename replaces the row's title with an editable field prefilled with the current title.
        EditText name = row.findViewById(R.id.et_name);
        assertEquals(View.VISIBLE, name.getVisibility());
        assertEquals("Polygon 1", name.getText().toString());
        name.setText("North field");
        // The rename is confirmed only through the tick drawable, which has no view of its own, so
        // it needs a real touch.
        tapTick(list, name);
        TestBackend.await(() -> "Renamed successfully".equals(ShadowToast.getTextOfLatestToast()) && !list.loadingDialog.isShowing());

        // Reads the shape back through m_get_info_byID to prove the new name reached the backend
        // and not just the row.
        JSONObject stored = backend.post("m_get_info_byID", new JSONObject().put("u_id", String.valueOf(polyId)));
        assertEquals("North field", stored.getJSONObject("data").getString("name"));
        // The list reloads after the rename, so the test waits for the rebound row instead of
        // reading the old view.
        TestBackend.await(() -> "North field".equals(text(rows(list).getChildAt(0), R.id.tv_name).getText().toString()));
        assertEquals("North field", text(rows(list).getChildAt(0), R.id.tv_name).getText().toString());
    }

    /** A finger tap on the tick drawn at the right end of the name field. */
    private static void tapTick(view_point_info list, EditText name) {
        // Runs pending layout so the field has its final size and position before any coordinates
        // are taken.
        shadowOf(Looper.getMainLooper()).idle();
        int[] at = new int[2];
        name.getLocationInWindow(at);
        // x is the middle of the right compound padding, where the tick is drawn; for a 400 px
        // field at window x 20 with 60 px of padding that gives 20 + 400 - 30 = 390.
        float x = at[0] + name.getWidth() - name.getCompoundPaddingRight() / 2f;
        float y = at[1] + name.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Touches go through the decor view so the event reaches the field by normal dispatch, as
        // a finger's would.
        View decor = list.getWindow().getDecorView();
        decor.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // An UP at the same point 50 ms after the DOWN completes the tap.
        decor.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void deleteRemovesFromBackendAndListRefreshesEmpty() throws Exception {
        backend.signUp(EMAIL, PASSWORD);
        int polyId = submitPoint(backend, "Polygon", 0, FIELD, "18.52", "73.85", "Gate", "", "");
        view_point_info list = openList();

        choose(rows(list).getChildAt(0), R.id.menu_delete);
        // Delete reloads the list, and with the only shape gone the empty text is the sign that
        // the reload has finished.
        TestBackend.await(() -> "Deleted successfully".equals(ShadowToast.getTextOfLatestToast()) && list.noDataText.getVisibility() == View.VISIBLE);

        // A status of fail from the lookup shows the shape is gone from the backend.
        assertEquals("fail", backend.post("m_get_info_byID", new JSONObject().put("u_id", String.valueOf(polyId))).getString("status"));
        assertEquals(View.VISIBLE, list.noDataText.getVisibility());
        assertFalse(list.loadingDialog.isShowing());
    }

    @Test
    public void repliesWithoutDataTellEmptyListOrServerTrouble() throws Exception {
        backend.signUp(EMAIL, PASSWORD);
        submitPoint(backend, "Polygon", 0, FIELD, "18.52", "73.85", "Gate", "", "");
        view_point_info list = openList();

        // Feeds handmade replies straight to the list's load callback, with 6 as the second
        // argument, so no network call is involved.
        list.onStringLoaded("{\"status\":\"fail\",\"message\":\"No such user\"}", 6);
        assertEquals("Not getting data from server...!!!", ShadowToast.getTextOfLatestToast());
        // A fail reply counts as server trouble: a toast appears and the empty text stays hidden.
        assertEquals(View.GONE, list.noDataText.getVisibility());

        // A success reply with no data means nothing is saved, so the empty text shows and the
        // rows hide.
        list.onStringLoaded("{\"status\":\"success\",\"message\":\"no records found!\"}", 6);
        assertEquals(View.VISIBLE, list.noDataText.getVisibility());
        assertEquals(View.GONE, rows(list).getVisibility());
    }
}
