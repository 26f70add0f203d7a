/*
 * Shared setup for the saved-points tests: one fixed account, a helper that stores a point
 * directly through the test backend's m_submitPoint call, and a helper that signs in and opens the
 * view_point_info list. Tests call backend.signUp with EMAIL and PASSWORD first, then submitPoint,
 * then openList. In that order the list's first load already sees the stored shapes.
 */
package org.zaldenia.measureapp.activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;


import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.zaldenia.measureapp.R;
import org.zaldenia.measureapp.TestBackend;

/** The user's way in (sign-up at the stand-in, sign-in through SignIn) and saved points. */
final class PointInfoFixture {

    static final String EMAIL = "asha@mail.example";
    static final String PASSWORD = "secret1";

    /**
     * Private constructor, since the class holds only static helpers and is never instantiated.
     */
    private PointInfoFixture() {
    }

    /** Signs in on SignIn opened as the drawer opens it for the point list, and opens the list it starts; waits for its first load. */
    static view_point_info openList() {
        // The previous_screen extra of view_point makes SignIn route to the point list, and the
        // returned intent is the one SignIn would start next.
        Intent intent = TestBackend.signIn(new Intent().putExtra("previous_screen", "view_point"), EMAIL, PASSWORD);
        assertEquals(view_point_info.class.getName(), intent.getComponent().getClassName());
        view_point_info list = Robolectric.buildActivity(view_point_info.class, intent).setup().get();
        // Waits until the loading dialog has gone and either rows appear or the empty text shows,
        // so a test never reads the list while it is still loading.
        TestBackend.await(() -> !list.loadingDialog.isShowing() && (rows(list).getChildCount() > 0 || list.noDataText.getVisibility() == View.VISIBLE));
        return list;
    }

    static RecyclerView rows(view_point_info list) {
        return list.findViewById(R.id.rv_info_active);
    }

    /**
     * Saves a point at (lat, lng) on a shape, in the body MeasureFragment.makeJSONCorrect builds
     * (coordinates as text, geometry as the text of its array); polyId 0 starts a new shape.
     * Returns the shape's id.
     */
    static int submitPoint(TestBackend backend, String type, int polyId, String[][] geometry, String lat, String lng,
                           String name, String desc, String photo) throws Exception {
        JSONArray shape = new JSONArray();
        // Each vertex is a {lat, lng} pair of strings, and the coordinates stay text to match the
        // body the app sends.
        for (String[] vertex : geometry)
            shape.put(new JSONObject().put("lat", vertex[0]).put("lng", vertex[1]));
        JSONObject reply = backend.post("m_submitPoint", new JSONObject().put("email", EMAIL)
                .put("poly", new JSONObject().put("type", type).put("geometry", shape.toString()).put("id", polyId))
                .put("point", new JSONObject().put("lat", lat).put("lng", lng).put("name", name).put("desc", desc).put("photo", photo)));
        // A failed save stops the test here instead of showing up later as an empty list.
        assertEquals("success", reply.getString("status"));
        return reply.getInt("poly_id");
    }
}
