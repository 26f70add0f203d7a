/*
 * Checks view_survey_info, the list of the signed-in user's surveys: its rows, opening a row,
 * renaming and deleting through a row's popup menu, a failed fetch, and starting with no stored
 * email. openList loads the screen through SurveyGate and keeps its RecyclerView. row, text and
 * chooseFromMore act on laid-out rows, and tapTick touches the tick drawable inside the name
 * field. storedSurveys reads the backend's copy, so each change is checked on both sides.
 */
package org.zaldenia.measureapp.survey.view_n_edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.zaldenia.measureapp.R;
import org.zaldenia.measureapp.TestBackend;
import org.zaldenia.measureapp.main_activity;
import org.zaldenia.measureapp.survey.SurveyGate;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ViewSurveyInfoTest {

    @Rule
    public TestBackend backend = new TestBackend();

    private view_survey_info screen;
    private RecyclerView list;

    private void openList(int rows) throws Exception {
        screen = SurveyGate.openSurveyList(backend, rows);
        list = screen.findViewById(R.id.rv_info_active);
    }

    private View row(int position) {
        // Returns the view for a laid-out position; a position with no holder gives null, and
        // reading itemView then throws.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private void chooseFromMore(View row, int itemId) {
        // The lay_delete view opens the more menu; the item handler is then called directly, as a
        // tap on the item would call it.
        row.findViewById(R.id.lay_delete).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
    }

    /** A finger tap on the tick at the right end of the name field. */
    private void tapTick(EditText field) {
        // Idling lets layout finish, so the field's position and size are real.
        shadowOf(Looper.getMainLooper()).idle();
        int[] place = new int[2];
        field.getLocationInWindow(place);
        // x is the centre of the right compound drawable: field left + width - right padding -
        // half the drawable width, e.g. 16 + 500 - 12 - 48/2 = 480.
        float x = place[0] + field.getWidth() - field.getPaddingRight() - field.getCompoundDrawables()[2].getBounds().width() / 2f;
        float y = place[1] + field.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        View decor = screen.getWindow().getDecorView();
        // Down and up go through the decor view in window coordinates, so the field's own touch
        // handling decides whether the tick was hit.
        decor.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private JSONArray storedSurveys() throws Exception {
        return backend.post("m_get_survey_info", new JSONObject().put("email", SurveyGate.EMAIL)).getJSONArray("data");
    }

    @Test
    public void listShowsTheUsersSurveysAndARowOpensItsDetails() throws Exception {
        SurveyGate.storeSurvey(backend, SurveyGate.EMAIL, "Polygon", "Field", "[]", "");
        // A survey of another user, which the list leaves out.
        SurveyGate.storeSurvey(backend, "someone@mail.example", "Line", "Road", "[]", "");
        SurveyGate.storeSurvey(backend, SurveyGate.EMAIL, "Point", "Well", "[]", "");
        openList(2);

        assertEquals("Field", text(row(0), R.id.tv_name));
        // Rows show the stored ids, so the left-out survey leaves a gap: 1, then 3.
        assertEquals("ID: 1", text(row(0), R.id.tv_polyid));
        // The date shown is today's, in yyyy-MM-dd.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), text(row(0), R.id.tv_date));
        assertEquals("Well", text(row(1), R.id.tv_name));
        assertEquals("ID: 3", text(row(1), R.id.tv_polyid));

        Intent details = SurveyGate.openRow(screen, 1);
        assertEquals(survey_info_details_test.class.getName(), details.getComponent().getClassName());
        assertEquals("3", details.getStringExtra("poly_id"));
        assertEquals("Point", details.getStringExtra("type"));
    }

    @Test
    @Config(qualifiers = "w600dp-h960dp-xhdpi")                 // the tick near a wide screen's edge
    public void renameRefusesAnEmptyNameThenRenamesAndDeleteLeavesNothing() throws Exception {
        SurveyGate.storeSurvey(backend, SurveyGate.EMAIL, "Line", "Road", "[]", "");
        openList(1);

        chooseFromMore(row(0), R.id.menu_rename);
        EditText nameField = row(0).findViewById(R.id.et_name);
        assertEquals(View.VISIBLE, nameField.getVisibility());
        assertEquals("Road", nameField.getText().toString());
        // An empty name is refused with an error on the field, and the stored name stays
        // unchanged.
        nameField.setText("");
        tapTick(nameField);
        assertEquals("Empty Field", nameField.getError().toString());
        assertEquals("Road", storedSurveys().getJSONObject(0).getString("polyname"));

        nameField.setText("Main road");
        // Keeping the old adapter lets the wait detect that the list reloaded with a new one after
        // the rename.
        RecyclerView.Adapter<?> before = list.getAdapter();
        tapTick(nameField);
        TestBackend.await(() -> list.getAdapter() != before && list.getChildCount() == 1);
        assertEquals("Renamed successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("Main road", text(row(0), R.id.tv_name));
        assertEquals("Main road", storedSurveys().getJSONObject(0).getString("polyname"));

        chooseFromMore(row(0), R.id.menu_delete);
        // Deleting the last survey hides the list and shows the no-data view.
        View nothing = screen.findViewById(R.id.tv_no_data);
        TestBackend.await(() -> nothing.getVisibility() == View.VISIBLE);
        assertEquals("Deleted successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(0, storedSurveys().length());
    }

    @Test
    public void aFailedFetchSaysSo() throws Exception {
        main_activity main = SurveyGate.passGates(backend);
        // The server is stopped before the list opens, so its fetch fails.
        backend.server.stop();
        Intent intent = SurveyGate.pickDrawerItem(main, R.id.nav_survey_info);
        int shown = ShadowToast.shownToastCount();
        screen = Robolectric.buildActivity(view_survey_info.class, intent).setup().get();
        TestBackend.await(() -> ShadowToast.shownToastCount() > shown);

        assertEquals("Server Issue! Please try again!", ShadowToast.getTextOfLatestToast());
        // A failed fetch is reported by a toast, not shown as an empty list.
        assertEquals(View.GONE, screen.findViewById(R.id.tv_no_data).getVisibility());
    }

    @Test
    public void withoutAStoredEmailNothingIsFetchedAndTheLoadingEnds() {
        // Built without passGates, so no email is stored; the loading dialog must not be left
        // showing.
        screen = Robolectric.buildActivity(view_survey_info.class).setup().get();
        assertFalse(screen.loadingDialog.isShowing());
    }
}
