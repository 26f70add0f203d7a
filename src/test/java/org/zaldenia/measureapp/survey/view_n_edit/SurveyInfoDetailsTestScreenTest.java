/*
 * Checks survey_info_details_test, the screen a survey list row opens: it draws the stored
 * polygon, line or point, and a tap on the shape opens survey_update_info with the shape's poly id
 * and type. openDetails is shared with SurveyUpdateInfoTest; it opens a row through SurveyGate and
 * waits until the camera reaches the shape's centre. openedScreen turns the next started activity
 * into one comparable string, or null when nothing was started.
 */
package org.zaldenia.measureapp.survey.view_n_edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.zaldenia.measureapp.TestBackend;
import org.zaldenia.measureapp.survey.SurveyGate;

/** survey_info_details_test: one survey's geometry drawn from the backend, the editor opened from it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SurveyInfoDetailsTestScreenTest {

    /**
     * A square 0.001 degrees on a side, centred on 10.0005, 20.0005; SurveyUpdateInfoTest stores
     * it too.
     */
    static final String SQUARE = "[{\"lat\":\"10.0\",\"lng\":\"20.0\"},{\"lat\":\"10.0\",\"lng\":\"20.001\"},"
            + "{\"lat\":\"10.001\",\"lng\":\"20.001\"},{\"lat\":\"10.001\",\"lng\":\"20.0\"}]";

    @Rule
    public TestBackend backend = new TestBackend();

    /** Opens the details of a row and waits until its shape is drawn (the camera then frames it). */
    static survey_info_details_test openDetails(view_survey_info list, int position, LatLng centre) {
        Intent intent = SurveyGate.openRow(list, position);
        assertEquals(survey_info_details_test.class.getName(), intent.getComponent().getClassName());
        survey_info_details_test details = Robolectric.buildActivity(survey_info_details_test.class, intent).setup().get();
        GoogleMap map = SurveyGate.mapOf(details);
        // Both coordinates must be within 1e-6 degrees of the expected centre, about 0.1 m, before
        // the shape counts as drawn.
        TestBackend.await(() -> Math.abs(map.getCameraPosition().target.latitude - centre.latitude) < 1e-6
                && Math.abs(map.getCameraPosition().target.longitude - centre.longitude) < 1e-6);
        return details;
    }

    private static String openedScreen(survey_info_details_test details) {
        Intent next = shadowOf(details).getNextStartedActivity();
        // Joining class, poly id and type lets each test check all three in one comparison, e.g.
        // "...survey_update_info 1 Polygon".
        return next == null ? null : next.getComponent().getClassName() + " " + next.getStringExtra("poly_id") + " " + next.getStringExtra("type");
    }

    @Test
    public void polygonIsDrawnAndATapInsideOpensTheEditor() throws Exception {
        SurveyGate.storeSurvey(backend, SurveyGate.EMAIL, "Polygon", "Field", SQUARE, "");
        survey_info_details_test details = openDetails(SurveyGate.openSurveyList(backend, 1), 0, new LatLng(10.0005, 20.0005));
        assertEquals("Record found", ShadowToast.getTextOfLatestToast());

        // A tap at 2% of the width lies left of the square, so nothing opens.
        SurveyGate.tapMap(details, 0.02f, 0.5f);
        assertNull(openedScreen(details));
        SurveyGate.tapMap(details, 0.5f, 0.5f);
        assertEquals(survey_update_info.class.getName() + " 1 Polygon", openedScreen(details));
    }

    @Test
    public void lineAndPointAreDrawnAndOpenTheEditorFromTheirShape() throws Exception {
        SurveyGate.storeSurvey(backend, SurveyGate.EMAIL, "Line", "Road", "[{\"lat\":\"10.0\",\"lng\":\"20.0\"},{\"lat\":\"10.0\",\"lng\":\"20.002\"}]", "");
        SurveyGate.storeSurvey(backend, SurveyGate.EMAIL, "Point", "Well", "[{\"lat\":\"12.5\",\"lng\":\"77.25\"}]", "");
        view_survey_info list = SurveyGate.openSurveyList(backend, 2);

        // The line's centre is the midpoint of its two vertices, 20.001 between 20.0 and 20.002.
        survey_info_details_test line = openDetails(list, 0, new LatLng(10.0, 20.001));
        SurveyGate.tapMap(line, 0.5f, 0.5f);
        assertEquals(survey_update_info.class.getName() + " 1 Line", openedScreen(line));

        // A point's centre is the point itself; ids 1 and 2 follow the order in which the surveys
        // were stored.
        survey_info_details_test point = openDetails(list, 1, new LatLng(12.5, 77.25));
        SurveyGate.tapMap(point, 0.5f, 0.5f);
        assertEquals(survey_update_info.class.getName() + " 2 Point", openedScreen(point));
    }
}
