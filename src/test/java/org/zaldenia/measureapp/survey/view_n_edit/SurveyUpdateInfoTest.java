/*
 * Checks survey_update_info, the editor for a stored survey: it loads the survey's name,
 * description and photo from the TestBackend, takes a new photo from the gallery or the camera,
 * and saves the changes back. The first test reaches the editor the way a user does, through the
 * list and the details screen, then reads the saved survey back from the backend. The second test
 * opens the editor directly, starts the camera and recreates the activity before the result
 * returns, to check that the shot still reaches the preview.
 */
package org.zaldenia.measureapp.survey.view_n_edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.android.gms.maps.model.LatLng;

import java.io.ByteArrayOutputStream;
import java.io.File;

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
import org.robolectric.shadows.ShadowToast;
import org.zaldenia.measureapp.Gallery;
import org.zaldenia.measureapp.R;
import org.zaldenia.measureapp.TestBackend;
import org.zaldenia.measureapp.survey.SurveyGate;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SurveyUpdateInfoTest {

    @Rule
    public TestBackend backend = new TestBackend();

    @Test
    public void showsTheSurveyTakesChangesWithAGalleryPhotoAndSavesThem() throws Exception {
        // A blank 40 by 30 PNG, stored base64-encoded as the survey's photo so the editor has one
        // to show.
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.PNG, 100, png);
        SurveyGate.storeSurvey(backend, SurveyGate.EMAIL, "Polygon", "Field", SurveyInfoDetailsTestScreenTest.SQUARE, Base64.encodeToString(png.toByteArray(), Base64.DEFAULT));
        survey_info_details_test details = SurveyInfoDetailsTestScreenTest.openDetails(SurveyGate.openSurveyList(backend, 1), 0, new LatLng(10.0005, 20.0005));
        SurveyGate.tapMap(details, 0.5f, 0.5f);
        Intent intent = shadowOf(details).getNextStartedActivity();
        assertEquals(survey_update_info.class.getName(), intent.getComponent().getClassName());
        survey_update_info screen = Robolectric.buildActivity(survey_update_info.class, intent).setup().get();
        EditText name = screen.findViewById(R.id.et_name);
        EditText description = screen.findViewById(R.id.et_desc);
        // The fields are filled after an asynchronous fetch; a non-empty name marks it as
        // finished.
        TestBackend.await(() -> name.getText().length() > 0);
        assertEquals("Field", name.getText().toString());
        // storeSurvey is expected to store the name plus " notes" as the description.
        assertEquals("Field notes", description.getText().toString());
        ImageView preview = screen.findViewById(R.id.iv_pic);
        assertEquals(View.VISIBLE, preview.getVisibility());
        TestBackend.await(() -> preview.getDrawable() != null);
        assertNotNull("the stored photo is shown", preview.getDrawable());

        // The DCIM folder must exist before Gallery.photo puts a 400 by 300 picture into it.
        File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");
        dcim.mkdirs();
        screen.findViewById(R.id.lay_gallery).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The picked picture's Uri comes back as the data of the ACTION_PICK result.
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Gallery.photo(dcim, 400, 300)));

        name.setText("North field");
        description.setText("Fenced");
        // Counted before saving, so the wait ends only on a toast shown by this save.
        int shown = ShadowToast.shownToastCount();
        screen.findViewById(R.id.iv_done).performClick();
        TestBackend.await(() -> ShadowToast.shownToastCount() > shown);

        assertEquals("Survey updated successfully", ShadowToast.getTextOfLatestToast());
        // After a successful save, the editor returns to the survey list.
        assertEquals(view_survey_info.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // Reads survey 1 back to confirm that the name, the description and the new photo path
        // were stored.
        JSONObject stored = backend.post("m_get_info_byID", new JSONObject().put("u_id", "1")).getJSONObject("data");
        assertEquals("North field", stored.getString("name"));
        assertEquals("Fenced", stored.getString("description"));
        assertEquals("/survey_images/2.png", stored.getString("photo"));
    }

    @Test
    public void aCameraShotReturningToARecreatedScreenIsShown() throws Exception {
        // The type is Point although the geometry is the square; this test covers only the photo.
        SurveyGate.storeSurvey(backend, SurveyGate.EMAIL, "Point", "Well", SurveyInfoDetailsTestScreenTest.SQUARE, "");
        SurveyGate.useDeviceStorage();
        SurveyGate.installCamera(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), survey_update_info.class).putExtra("poly_id", "1").putExtra("type", "Point");
        ActivityController<survey_update_info> controller = Robolectric.buildActivity(survey_update_info.class, intent).setup();
        controller.get().findViewById(R.id.lay_cam).performClick();
        ShadowActivity.IntentForResult shot = shadowOf(controller.get()).getNextStartedActivityForResult();

        // The shot was requested from the first instance, but the picture is written to the
        // recreated one's photoFile, so the test passes only if that path survives recreation.
        survey_update_info screen = controller.recreate().get();
        SurveyGate.takePicture(screen.photoFile);
        // The original request code is reused, so the result is taken as the camera shot.
        shadowOf(screen).callOnActivityResult(shot.requestCode, Activity.RESULT_OK, null);
        // A width of 100 shows the preview holds the picture takePicture wrote.
        assertEquals(100, ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.iv_pic)).getDrawable()).getBitmap().getWidth());
    }
}
