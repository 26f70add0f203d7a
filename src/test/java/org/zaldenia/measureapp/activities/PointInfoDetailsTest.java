/*
 * Exercises point_info_details end to end. Each test registers an account on a local
 * BackendServer, submits shape points through PointInfoFixture, opens the screen from the first
 * row of the saved-points list, and inspects the map through MapProbe. The map checks cover
 * polygon, line and other shape types and the fitted camera. Marker taps open an edit dialog whose
 * name, description and camera photo are saved and then read back from the server.
 * TestBackend.await bridges the screen's asynchronous requests by polling its progress dialogs and
 * toasts.
 */
package org.zaldenia.measureapp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.zaldenia.measureapp.activities.PointInfoFixture.openList;
import static org.zaldenia.measureapp.activities.PointInfoFixture.EMAIL;
import static org.zaldenia.measureapp.activities.PointInfoFixture.PASSWORD;
import static org.zaldenia.measureapp.activities.PointInfoFixture.rows;
import static org.zaldenia.measureapp.activities.PointInfoFixture.submitPoint;
import static org.zaldenia.measureapp.survey.SurveyGate.mapOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapProbe;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.zaldenia.measureapp.R;
import org.zaldenia.measureapp.TestBackend;
import org.zaldenia.measureapp.survey.SurveyGate;

/** One saved shape's details, opened from its row in the saved-points list. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PointInfoDetailsTest {

    /**
     * Vertices as the strings submitPoint sends. SHAPE holds the same three as LatLng, for
     * comparing with what the map draws.
     */
    static final String[][] FIELD = {{"18.52", "73.85"}, {"18.53", "73.85"}, {"18.53", "73.86"}};
    static final List<LatLng> SHAPE = Arrays.asList(new LatLng(18.52, 73.85), new LatLng(18.53, 73.85), new LatLng(18.53, 73.86));
    /**
     * The first vertex, which is also where the first submitted point's marker sits.
     */
    static final LatLng GATE = new LatLng(18.52, 73.85);

    @Rule
    public TestBackend backend = new TestBackend();

    /**
     * Robolectric keeps public directories apart from external storage, where a device nests them
     * (and FileProvider's external-path root looks); FileProvider caches its roots across tests.
     */
    @Before
    public void nestPublicDirectories() throws Exception {
        SurveyGate.useDeviceStorage();
    }

    /**
     * Kept so that a test can recreate the opened screen.
     */
    private ActivityController<point_info_details> controller;

    /** Signs in, opens the list and taps the first row; waits for the shape to load. */
    private point_info_details openDetails() {
        view_point_info list = openList();
        rows(list).getChildAt(0).findViewById(R.id.lay_main).performClick();
        // The details screen is built from the intent the row tap started, so it gets the same
        // extras a real tap would pass.
        controller = Robolectric.buildActivity(point_info_details.class, shadowOf(list).getNextStartedActivity()).setup();
        point_info_details details = controller.get();
        // The screen's initial shape request ends when loadProgress is dismissed.
        TestBackend.await(() -> !details.loadProgress.isShowing());
        return details;
    }

    /** Taps the marker at the LatLng and waits for its details request to end. */
    private static void tapMarker(point_info_details details, LatLng at) {
        GoogleMap map = mapOf(details);
        MapProbe.tap((MapView) details.getSupportFragmentManager().findFragmentById(R.id.map).getView(), map, at);
        // markerProgress is null until the tap starts a request, so the not-null check keeps the
        // wait from ending early.
        TestBackend.await(() -> details.markerProgress != null && !details.markerProgress.isShowing());
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void drawsPolygonWithMarkersAndFitsCamera() throws Exception {
        backend.signUp(EMAIL, PASSWORD);
        // Here, passing 0 creates a shape and returns its id; the second call passes that id to
        // add a point to the same shape.
        int polyId = submitPoint(backend, "Polygon", 0, FIELD, "18.52", "73.85", "Gate", "Main gate", "");
        submitPoint(backend, "Polygon", polyId, FIELD, "18.53", "73.86", "Well", "", "");

        point_info_details details = openDetails();

        GoogleMap map = mapOf(details);
        assertEquals(1, MapProbe.polygons(map).size());
        // Only the first three points are compared, so any points the polygon holds after the
        // three vertices don't affect the result.
        assertEquals(SHAPE, MapProbe.polygons(map).get(0).getPoints().subList(0, 3));
        assertEquals(0, MapProbe.polylines(map).size());
        assertEquals(2, MapProbe.markers(map).size());
        assertEquals(GATE, MapProbe.markers(map).get(0).getPosition());
        // The camera is fitted to the shape's bounds: the centre latitude is (18.52 + 18.53) / 2 =
        // 18.525 and the longitude is (73.85 + 73.86) / 2 = 73.855.
        assertEquals(18.525, map.getCameraPosition().target.latitude, 0.001);
        assertEquals(73.855, map.getCameraPosition().target.longitude, 0.001);
        // A zoom above 12 shows the camera moved in on the small field rather than staying wide.
        assertTrue(map.getCameraPosition().zoom > 12);
    }

    @Test
    public void markerTapShowsItsDetailsInTheDialog() throws Exception {
        backend.signUp(EMAIL, PASSWORD);
        submitPoint(backend, "Polygon", 0, FIELD, "18.52", "73.85", "Gate", "Main gate", "");
        point_info_details details = openDetails();

        tapMarker(details, GATE);

        assertTrue(details.editDialog.isShowing());
        assertEquals("Gate", text(details.editDialog, R.id.et_name));
        assertEquals("Main gate", text(details.editDialog, R.id.et_desc));
    }

    @Test
    public void nameDescriptionAndStampedPhotoAreSaved() throws Exception {
        backend.signUp(EMAIL, PASSWORD);
        int polyId = submitPoint(backend, "Polygon", 0, FIELD, "18.52", "73.85", "Gate", "Main gate", "");
        submitPoint(backend, "Polygon", polyId, FIELD, "18.53", "73.86", "Well", "", "");
        point_info_details details = openDetails();
        tapMarker(details, GATE);
        Dialog dialog = details.editDialog;
        ((EditText) dialog.findViewById(R.id.et_name)).setText("North gate");
        ((EditText) dialog.findViewById(R.id.et_desc)).setText("Iron gate");

        // the camera app: it takes a white picture into the file it is handed
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        // Registering an activity with an IMAGE_CAPTURE filter lets the app's capture intent
        // resolve, so the screen starts it for a result.
        shadowOf(details.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter capturing = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capturing.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(details.getPackageManager()).addIntentFilterForActivity(camera, capturing);
        dialog.findViewById(R.id.iv_upload_image).performClick();
        ShadowActivity.IntentForResult capture = shadowOf(details).getNextStartedActivityForResult();
        // A requestCode of -1 marks activities started without a result, such as the screens on
        // the way here; they are skipped.
        while (capture.requestCode == -1) // the screens started on the way here
            capture = shadowOf(details).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Bitmap picture = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.WHITE);
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output URI's path under external_files maps back to a file in external storage,
        // which the app must have created before starting the capture.
        File file = new File(Environment.getExternalStorageDirectory(), output.getPath().replaceFirst("^/external_files/", ""));
        assertTrue(file.exists());
        try (OutputStream out = new FileOutputStream(file)) {
            // This white 400 x 300 JPEG is what the camera hands back.
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Delivers RESULT_OK for the capture intent, as returning from the camera would.
        shadowOf(details).receiveResult(capture.intent, Activity.RESULT_OK, new Intent());

        ImageView thumbnail = dialog.findViewById(R.id.iv_image);
        assertEquals(View.VISIBLE, thumbnail.getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.tv_dialog_pic).getVisibility());
        // The dialog's thumbnail is scaled to 100 pixels wide, while the preview below keeps the
        // full 400.
        assertEquals(100, ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth());

        thumbnail.performClick();
        Dialog preview = ShadowDialog.getLatestDialog();
        assertEquals("Lat: 18.52", text(preview, R.id.tv_lat));
        assertEquals("Lng: 73.85", text(preview, R.id.tv_lng));
        Bitmap stamped = ((BitmapDrawable) ((ImageView) preview.findViewById(R.id.dialog_iv_login)).getDrawable()).getBitmap();
        assertEquals(400, stamped.getWidth());
        // A white JPEG is fully opaque, so a pixel with alpha 0 inside x 20 to 379 and y 0 to 209
        // can only come from what the app drew on it.
        assertTrue("the coordinates are stamped on the photo", hasClearedPixel(stamped, 20, 0, 380, 210));
        preview.dismiss();

        dialog.findViewById(R.id.btn_save).performClick();
        // The save request ends with this toast.
        TestBackend.await(() -> "Point updated successfully".equals(ShadowToast.getTextOfLatestToast()));

        JSONObject point = backend.post("m_getPolyPointsById", new JSONObject().put("lat", 18.52).put("lng", 73.85)).getJSONObject("data");
        assertEquals("North gate", point.getString("name"));
        assertEquals("Iron gate", point.getString("descrip"));
        // Stored under /point_images/, so the photo reached the server along with the point.
        assertTrue(point.getString("photo").startsWith("/point_images/"));

        // the other marker's dialog starts without a photo, and is saved without one
        tapMarker(details, new LatLng(18.53, 73.86));
        // Counting toasts before the save lets the wait end on any new toast, whatever its text.
        int shown = ShadowToast.shownToastCount();
        details.editDialog.findViewById(R.id.btn_save).performClick();
        TestBackend.await(() -> ShadowToast.shownToastCount() > shown);
        // An empty photo string on the server means the point was saved without a photo.
        assertEquals("", backend.post("m_getPolyPointsById", new JSONObject().put("lat", 18.53).put("lng", 73.86)).getJSONObject("data").getString("photo"));

        // a shot returning to the screen recreated meanwhile finds no dialog and is dropped
        tapMarker(details, GATE);
        details.editDialog.findViewById(R.id.iv_upload_image).performClick();
        // The recreated screen has no dialog; the test passes as long as delivering the result
        // doesn't throw.
        shadowOf(controller.recreate().get()).callOnActivityResult(12, Activity.RESULT_OK, null);
    }

    /**
     * Scans columns from left to right - 1 and rows from top to bottom - 1, returning at the first
     * fully transparent pixel; that is 360 x 210 pixels for the call above.
     */
    private static boolean hasClearedPixel(Bitmap bitmap, int left, int top, int right, int bottom) {
        for (int x = left; x < right; x++)
            for (int y = top; y < bottom; y++)
                if (Color.alpha(bitmap.getPixel(x, y)) == 0)
                    return true;
        return false;
    }

    @Test
    public void backArrowReturnsToTheList() throws Exception {
        backend.signUp(EMAIL, PASSWORD);
        submitPoint(backend, "Line", 0, FIELD, "18.52", "73.85", "Gate", "", "");
        point_info_details details = openDetails();

        ViewGroup toolbar = details.findViewById(R.id.toolbar);
        // The navigation arrow is an ImageButton child of the toolbar, and clicking every such
        // child reaches it without knowing its index.
        for (int i = 0; i < toolbar.getChildCount(); i++)
            if (toolbar.getChildAt(i) instanceof ImageButton)
                toolbar.getChildAt(i).performClick();

        // Back works by starting view_point_info, which is read here from the next started
        // activity.
        assertEquals(view_point_info.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void lineShapeIsDrawnAsPolyline() throws Exception {
        backend.signUp(EMAIL, PASSWORD);
        submitPoint(backend, "Line", 0, FIELD, "18.52", "73.85", "Gate", "", "");

        GoogleMap map = mapOf(openDetails());

        assertEquals(1, MapProbe.polylines(map).size());
        // A line's points are compared whole, with no extra points allowed.
        assertEquals(SHAPE, MapProbe.polylines(map).get(0).getPoints());
        assertEquals(0, MapProbe.polygons(map).size());
        assertTrue(map.getCameraPosition().zoom > 12);
    }

    @Test
    public void shapeTypeNeitherPolygonNorLineShowsMarkersOnly() throws Exception {
        backend.signUp(EMAIL, PASSWORD);
        submitPoint(backend, "Point", 0, FIELD, "18.52", "73.85", "Gate", "", "");

        GoogleMap map = mapOf(openDetails());

        // Other types still draw a marker per point but no shape, and the camera stays at 0,0
        // because no fitting moved it.
        assertEquals(1, MapProbe.markers(map).size());
        assertEquals(0, MapProbe.polygons(map).size());
        assertEquals(0, MapProbe.polylines(map).size());
        assertEquals(new LatLng(0, 0), map.getCameraPosition().target);
    }

    @Test
    public void repliesWithoutDataDrawNothingAndOpenNoDialog() throws Exception {
        backend.signUp(EMAIL, PASSWORD);
        int polyId = submitPoint(backend, "Polygon", 0, FIELD, "18.52", "73.85", "Gate", "", "");
        point_info_details details = openDetails();
        // the shape is deleted elsewhere: the server now answers without data
        backend.post("m_survey_Delete", new JSONObject().put("u_id", String.valueOf(polyId)));

        tapMarker(details, GATE);
        // editDialog stays null because the reply without data opens no dialog.
        assertNull(details.editDialog);

        // Reopening with the same intent repeats the load against the deleted shape.
        point_info_details reopened = Robolectric.buildActivity(point_info_details.class, details.getIntent()).setup().get();
        TestBackend.await(() -> !reopened.loadProgress.isShowing());
        assertEquals("Server Issue...! Please try again...!", ShadowToast.getTextOfLatestToast());
        // The failed load leaves the map empty.
        assertEquals(0, MapProbe.markers(mapOf(reopened)).size());
        assertEquals(0, MapProbe.polygons(mapOf(reopened)).size());
    }

    @Test
    public void updateWithoutNewPhotoKeepsTheStoredPhoto() throws Exception {
        backend.signUp(EMAIL, PASSWORD);
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.PNG, 100, png);
        // The photo is sent as Base64 of a 40 x 30 PNG, the form submitPoint takes.
        submitPoint(backend, "Polygon", 0, FIELD, "18.52", "73.85", "Gate", "Main gate", android.util.Base64.encodeToString(png.toByteArray(), android.util.Base64.DEFAULT));
        // The server's stored path, compared after the update.
        String storedPhoto = backend.post("m_getPolyPointsById", new JSONObject().put("lat", 18.52).put("lng", 73.85)).getJSONObject("data").getString("photo");
        point_info_details details = openDetails();
        tapMarker(details, GATE);
        ImageView stored = details.editDialog.findViewById(R.id.iv_image);
        assertEquals(View.VISIBLE, stored.getVisibility());
        // The stored photo is loaded asynchronously, so the test waits for a drawable to appear.
        TestBackend.await(() -> stored.getDrawable() != null);
        assertNotNull("the stand-in's photo is shown", stored.getDrawable());
        stored.performClick();
        ImageView preview = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_iv_login);
        TestBackend.await(() -> preview.getDrawable() != null);
        assertNotNull("the preview shows it too", preview.getDrawable());
        ShadowDialog.getLatestDialog().dismiss();

        ((EditText) details.editDialog.findViewById(R.id.et_name)).setText("North gate");
        details.editDialog.findViewById(R.id.btn_save).performClick();
        TestBackend.await(() -> "Point updated successfully".equals(ShadowToast.getTextOfLatestToast()));

        JSONObject point = backend.post("m_getPolyPointsById", new JSONObject().put("lat", 18.52).put("lng", 73.85)).getJSONObject("data");
        assertEquals("North gate", point.getString("name"));
        // Saving without a new shot leaves the stored path unchanged.
        assertEquals(storedPhoto, point.getString("photo"));
    }
}
