/*
 * Tests survey_save_info, the screen that saves a surveyed point, under Robolectric on a fixed 360
 * by 640 dp xhdpi screen. Before each test, the device storage layout is set and
 * SurveyGate.surveyPoint passes the purchase and login gates, surveys a point at 12.5, 77.25 and
 * taps Done; the screen is then built from the intent this starts. Tests type into the fields, may
 * take a photo, tap Done and wait for a new toast, then read back what the backend stored.
 */
package org.zaldenia.measureapp.survey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.zaldenia.measureapp.R;
import org.zaldenia.measureapp.TestBackend;
import org.zaldenia.measureapp.survey.view_n_edit.view_survey_info;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SurveySaveInfoTest {

    @Rule
    public TestBackend backend = new TestBackend();

    /**
     * Kept so that a test can recreate the activity; screen is reassigned when that happens.
     */
    private ActivityController<survey_save_info> controller;
    private survey_save_info screen;

    @Before
    public void surveyAPoint() throws Exception {
        SurveyGate.useDeviceStorage();
        Intent intent = SurveyGate.surveyPoint(backend, 12.5, 77.25);
        assertEquals(survey_save_info.class.getName(), intent.getComponent().getClassName());
        controller = Robolectric.buildActivity(survey_save_info.class, intent).setup();
        screen = controller.get();
    }

    private void type(int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private void tapDoneAndAwaitToast() {
        // Counts toasts instead of reading the latest text, because a toast from the sign-in at
        // setup is already showing before Done is tapped.
        int shown = ShadowToast.shownToastCount();
        screen.findViewById(R.id.iv_done).performClick();
        // The wait ends at the first new toast, whether it reports success or an error.
        TestBackend.await(() -> ShadowToast.shownToastCount() > shown);
    }

    /** The surveys the backend stand-in holds for the signed-in user. */
    private JSONArray storedSurveys() throws Exception {
        // m_get_survey_info returns the user's surveys under data, one object per survey.
        return backend.post("m_get_survey_info", new JSONObject().put("email", SurveyGate.EMAIL)).getJSONArray("data");
    }

    @Test
    public void nameDescriptionAndCameraPhotoAreSavedAndTheListOpens() throws Exception {
        SurveyGate.installCamera(screen);
        type(R.id.et_name, " Well ");
        type(R.id.et_desc, "Village well");
        screen.findViewById(R.id.lay_cam).performClick();
        ShadowActivity.IntentForResult shot = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        // Recreating between starting the camera and getting its result checks that photoFile
        // survives recreation; the picture is written to the file the recreated screen holds.
        screen = controller.recreate().get();                   // e.g. turned while the camera is in front
        SurveyGate.takePicture(screen.photoFile);
        // The data intent is null, as when the camera writes to a file it was given, so the screen
        // must find the picture at photoFile itself.
        shadowOf(screen).callOnActivityResult(shot.requestCode, Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.iv_pic).getVisibility());

        tapDoneAndAwaitToast();

        assertEquals("Survey saved successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(view_survey_info.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // The u_id from the list is used to fetch the full record.
        JSONObject stored = backend.post("m_get_info_byID", new JSONObject().put("u_id", storedSurveys().getJSONObject(0).getString("u_id"))).getJSONObject("data");
        assertEquals("Point", stored.getString("type"));
        assertEquals("Well", stored.getString("name"));
        assertEquals("Village well", stored.getString("description"));
        // The geometry is stored as a JSON string, with lat and lng held as strings.
        assertEquals("[{\"lat\":\"12.5\",\"lng\":\"77.25\"}]", stored.getString("geometry"));
        // The stored photo is a server path, not the local photoFile path.
        assertEquals("/survey_images/1.png", stored.getString("photo"));
    }

    @Test
    public void anEmptyNameAndNoPhotoStillSave() throws Exception {
        tapDoneAndAwaitToast();

        assertEquals("Survey saved successfully", ShadowToast.getTextOfLatestToast());
        JSONObject stored = storedSurveys().getJSONObject(0);
        // In the list records the name comes back as polyname, and an empty name is saved as an
        // empty string rather than being refused.
        assertEquals("", stored.getString("polyname"));
    }

    @Test
    public void aFailedSaveSaysSoAndStaysOnTheScreen() throws Exception {
        // Stopping the backend's server makes the save request fail.
        backend.server.stop();
        type(R.id.et_name, "Well");
        tapDoneAndAwaitToast();

        assertEquals("Server Error.. Please try again!!", ShadowToast.getTextOfLatestToast());
        // A failed save starts no activity, so the list never opens.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
