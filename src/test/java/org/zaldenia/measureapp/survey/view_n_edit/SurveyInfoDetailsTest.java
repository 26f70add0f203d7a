/*
 * Checks survey_info_details opened for a saved polygon: it draws the outline and its points from
 * the TestBackend, opens a point's editor dialog when its marker is tapped, takes a camera photo
 * into that dialog and saves the edit. submitPoint seeds the backend the way the measure screen
 * would. The test reads the stored point back with m_getPolyPointsById to confirm its name,
 * description and photo path. It also checks that a photo taken for one point is not saved with
 * another, and that a camera result reaching a recreated screen is dropped without failing. Waits
 * use TestBackend.await because the screen loads and saves asynchronously.
 */
package org.zaldenia.measureapp.survey.view_n_edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.zaldenia.measureapp.R;
import org.zaldenia.measureapp.TestBackend;
import org.zaldenia.measureapp.survey.SurveyGate;

/** survey_info_details, opened with a shape's poly id and type: its outline, its points and their details. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SurveyInfoDetailsTest {

    @Rule
    public TestBackend backend = new TestBackend();

    /** A point saved with its shape, as the measure screen sends it (m_submitPoint). */
    private int submitPoint(int polyId, String lat, String lng, String name) throws Exception {
        JSONArray outline = new JSONArray();
        for (double[] vertex : new double[][]{{10.0, 20.0}, {10.0, 20.002}, {10.002, 20.002}, {10.002, 20.0}})
            outline.put(new JSONObject().put("lat", vertex[0]).put("lng", vertex[1]));
        JSONObject poly = new JSONObject().put("type", "Polygon").put("geometry", outline.toString()).put("id", polyId);
        // The point's coordinates are sent as strings, and its description is the name plus "
        // notes", which the dialog check relies on.
        JSONObject point = new JSONObject().put("lat", lat).put("lng", lng).put("name", name).put("desc", name + " notes").put("photo", "");
        return backend.post("m_submitPoint", new JSONObject().put("email", SurveyGate.EMAIL).put("poly", poly).put("point", point)).getInt("poly_id");
    }

    @Test
    public void drawsTheShapeAndItsPointsAndAPointsDetailsAreEditedWithAPhoto() throws Exception {
        int polyId = submitPoint(0, "10.0005", "20.0005", "Gate");
        submitPoint(polyId, "10.0015", "20.0015", "Pump");
        SurveyGate.useDeviceStorage();
        SurveyGate.installCamera(RuntimeEnvironment.getApplication());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), survey_info_details.class)
                .putExtra("poly_id", String.valueOf(polyId)).putExtra("type", "Polygon");
        ActivityController<survey_info_details> controller = Robolectric.buildActivity(survey_info_details.class, intent).setup();
        survey_info_details screen = controller.get();
        GoogleMap map = SurveyGate.mapOf(screen);
        // The square's centre latitude is 10.001; the camera settling there is taken as the sign
        // that the shape is drawn.
        TestBackend.await(() -> Math.abs(map.getCameraPosition().target.latitude - 10.001) < 1e-6);

        // the user pans to the second point and taps its marker
        map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(10.0015, 20.0015)));
        // After the pan, the second point's marker is at the map centre, so a centre tap hits it.
        SurveyGate.tapMap(screen, 0.5f, 0.5f);
        TestBackend.await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.et_name) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.et_name);
        assertEquals("Pump", name.getText().toString());
        assertEquals("Pump notes", ((EditText) dialog.findViewById(R.id.et_desc)).getText().toString());

        dialog.findViewById(R.id.iv_upload_image).performClick();
        ShadowActivity.IntentForResult shot = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        // The picture is written into the file the screen chose for the shot before the OK result
        // is delivered, as a camera app would do.
        SurveyGate.takePicture(screen.photoFile);
        shadowOf(screen).receiveResult(shot.intent, Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.iv_image).getVisibility());

        name.setText("Hand pump");
        // The toast count is taken before saving, so the wait ends on a new toast and not an
        // earlier one.
        int shown = ShadowToast.shownToastCount();
        dialog.findViewById(R.id.btn_save).performClick();
        TestBackend.await(() -> ShadowToast.shownToastCount() > shown);

        assertEquals("Point updated successfully", ShadowToast.getTextOfLatestToast());
        // Points are looked up by their coordinates, and the backend names the description field
        // descrip.
        JSONObject stored = backend.post("m_getPolyPointsById", new JSONObject().put("lat", 10.0015).put("lng", 20.0015)).getJSONObject("data");
        assertEquals("Hand pump", stored.getString("name"));
        assertEquals("Pump notes", stored.getString("descrip"));
        assertEquals("/point_images/1.png", stored.getString("photo"));

        // tapped again, the point shows the saved photo from the backend
        SurveyGate.tapMap(screen, 0.5f, 0.5f);
        // The wait needs a dialog other than the first, since the first stays the latest until the
        // new one is built.
        TestBackend.await(() -> ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().findViewById(R.id.et_name) != null);
        ImageView photo = ShadowDialog.getLatestDialog().findViewById(R.id.iv_image);
        // The stored photo loads separately from the dialog's fields, so it needs its own wait.
        TestBackend.await(() -> photo.getDrawable() != null);
        assertEquals("Hand pump", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_name)).getText().toString());
        assertNotNull("the saved photo is shown", photo.getDrawable());

        // the first point's dialog starts without the photo taken for the other, and saves none
        map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(10.0005, 20.0005)));
        SurveyGate.tapMap(screen, 0.5f, 0.5f);
        // markerProgress being hidden means the first point's details have loaded into the new
        // dialog.
        TestBackend.await(() -> !screen.markerProgress.isShowing());
        Dialog gate = ShadowDialog.getLatestDialog();
        assertEquals("Gate", ((EditText) gate.findViewById(R.id.et_name)).getText().toString());
        gate.findViewById(R.id.btn_save).performClick();
        TestBackend.await(() -> !screen.saveProgress.isShowing());
        // The Gate point keeps an empty photo, so the Pump shot did not carry over.
        assertEquals("", backend.post("m_getPolyPointsById", new JSONObject().put("lat", 10.0005).put("lng", 20.0005)).getJSONObject("data").getString("photo"));

        // a shot returning to the screen recreated meanwhile finds no dialog and is dropped
        SurveyGate.tapMap(screen, 0.5f, 0.5f);
        TestBackend.await(() -> !screen.markerProgress.isShowing());
        // The camera is launched from the dialog; then the activity is recreated and request code
        // 12 with RESULT_OK goes to the new instance. There is no assertion, so the test requires
        // only that this does not throw.
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_upload_image).performClick();
        shadowOf(controller.recreate().get()).callOnActivityResult(12, Activity.RESULT_OK, null);
    }
}
