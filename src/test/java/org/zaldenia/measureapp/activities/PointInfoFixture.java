package org.zaldenia.measureapp.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.zaldenia.measureapp.R;
import org.zaldenia.measureapp.TestBackend;
import org.zaldenia.measureapp.login_feature.SignIn;

/** The user's way in (sign-up at the stand-in, sign-in through SignIn) and saved points. */
final class PointInfoFixture {

    static final String EMAIL = "asha@mail.example";
    static final String PASSWORD = "secret1";

    private PointInfoFixture() {
    }

    /** Signs in and opens the list SignIn starts, waiting for its first load. */
    static view_point_info openList() {
        Intent intent = signIn();
        assertEquals(view_point_info.class.getName(), intent.getComponent().getClassName());
        view_point_info list = Robolectric.buildActivity(view_point_info.class, intent).setup().get();
        TestBackend.await(() -> !list.loadingDialog.isShowing() && (rows(list).getChildCount() > 0 || list.noDataText.getVisibility() == View.VISIBLE));
        return list;
    }

    static RecyclerView rows(view_point_info list) {
        return list.findViewById(R.id.rv_info_active);
    }

    /** POSTs a JSON body to the backend stand-in and returns its reply. */
    static JSONObject post(TestBackend backend, String path, JSONObject body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + backend.server.getPort() + "/" + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        for (int b; (b = in.read()) >= 0; )
            reply.write(b);
        return new JSONObject(reply.toString("UTF-8"));
    }

    /** Registers the user as main_signup does for an e-mail account. */
    static void signUp(TestBackend backend) throws Exception {
        post(backend, "m_sign_up", new JSONObject().put("fname", "Asha").put("lname", "Rao").put("mobile", "9876543210")
                .put("email", EMAIL).put("pw", PASSWORD).put("photo", "").put("acc_type", "aerogms").put("ispurchased", false));
    }

    /**
     * Signs in through SignIn's form, opened as main_activity's drawer opens it for the point list,
     * and returns the intent SignIn then starts.
     */
    static Intent signIn() {
        SignIn signIn = Robolectric.buildActivity(SignIn.class,
                new Intent().putExtra("previous_screen", "view_point")).setup().get();
        ((EditText) signIn.findViewById(R.id.et_emailId)).setText(EMAIL);
        ((EditText) signIn.findViewById(R.id.et_password)).setText(PASSWORD);
        signIn.findViewById(R.id.btn_signin).performClick();
        TestBackend.await(signIn::isFinishing);
        return shadowOf(signIn).getNextStartedActivity();
    }

    /**
     * Saves a point at (lat, lng) on a shape, in the body MeasureFragment.makeJSONCorrect builds
     * (coordinates as text, geometry as the text of its array); polyId 0 starts a new shape.
     * Returns the shape's id.
     */
    static int submitPoint(TestBackend backend, String type, int polyId, String[][] geometry, String lat, String lng,
                           String name, String desc, String photo) throws Exception {
        JSONArray shape = new JSONArray();
        for (String[] vertex : geometry)
            shape.put(new JSONObject().put("lat", vertex[0]).put("lng", vertex[1]));
        JSONObject reply = post(backend, "m_submitPoint", new JSONObject().put("email", EMAIL)
                .put("poly", new JSONObject().put("type", type).put("geometry", shape.toString()).put("id", polyId))
                .put("point", new JSONObject().put("lat", lat).put("lng", lng).put("name", name).put("desc", desc).put("photo", photo)));
        assertEquals("success", reply.getString("status"));
        return reply.getInt("poly_id");
    }

    /** The GoogleMap a screen's SupportMapFragment (R.id.map) hands out. */
    static GoogleMap mapOf(FragmentActivity activity) {
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }
}
