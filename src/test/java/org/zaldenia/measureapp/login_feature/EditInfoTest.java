/*
 * Checks Edit_info as the profile screen opens it: each test signs in, loads the profile from the
 * TestBackend, presses a row, builds Edit_info from the intent that row started, edits fields and
 * saves from the menu. A save that passes validation starts profile again, and building that
 * intent shows what the screen would display next; a rejected save starts nothing, which save
 * reports as null. Since the profile is fetched from the backend, the fields start with the
 * backend's values rather than the stored first name.
 */
package org.zaldenia.measureapp.login_feature;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static org.zaldenia.measureapp.login_feature.Accounts.text;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.zaldenia.measureapp.R;
import org.zaldenia.measureapp.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class EditInfoTest {

    @Rule
    public TestBackend backend = new TestBackend();

    private final Application app = RuntimeEnvironment.getApplication();
    private profile screen;

    @Before
    public void openProfile() throws Exception {
        Accounts.signedIn(backend);
        screen = Accounts.profileFromMain();
    }

    /** Edit_info as the profile's row opens it. */
    private Edit_info edit(int row) {
        screen.findViewById(row).performClick();
        // Building from the started intent gives Edit_info exactly the extras the profile row
        // sent.
        return Robolectric.buildActivity(Edit_info.class, Accounts.started(screen, Edit_info.class)).setup().get();
    }

    /** Save in Edit_info's menu, and the profile it hands back to, or null when it stays. */
    private profile save(Edit_info edit) {
        shadowOf(edit).clickMenuItem(R.id.menu_save);
        // A rejected save leaves no profile intent, so started returns null; a passing save's
        // intent is consumed here, so a second save on the same form finds only its own.
        Intent back = Accounts.started(edit, profile.class);
        return back == null ? null : Robolectric.buildActivity(profile.class, back).setup().get();
    }

    private static EditText field(Edit_info edit, int id) {
        return edit.findViewById(id);
    }

    @Test
    public void theNameIsEditedAndShownBack() {
        Edit_info edit = edit(R.id.lay_top);
        assertEquals("Anna", field(edit, R.id.et_first_name).getText().toString());
        // Leading and trailing spaces are set on purpose; the check below expects them trimmed
        // away.
        field(edit, R.id.et_first_name).setText(" Annie ");
        field(edit, R.id.et_last_name).setText("Rao");

        profile back = save(edit);

        assertEquals("Annie", text(back, R.id.tv_first_name));
        assertEquals("Rao", text(back, R.id.tv_last_name));
        // Fields not on this form keep their loaded values.
        assertEquals("9876543210", text(back, R.id.tv_phone));
    }

    @Test
    public void theAddressIsEditedAndShownBack() {
        Edit_info edit = edit(R.id.lay_address);
        assertEquals("1 Hill Road", field(edit, R.id.et_street).getText().toString());
        assertEquals("India", field(edit, R.id.et_country).getText().toString());
        field(edit, R.id.et_city).setText("Mumbai");

        profile back = save(edit);

        assertEquals("Mumbai", text(back, R.id.tv_city));
        assertEquals("1 Hill Road", text(back, R.id.tv_street));
        assertEquals("411001", text(back, R.id.tv_pincode));
    }

    @Test
    public void theContactTakesTenCharactersOrNone() {
        Edit_info edit = edit(R.id.lay_phone);
        assertEquals("9876543210", field(edit, R.id.et_phone).getText().toString());

        // Five digits are rejected: the field gets the error and no profile is started.
        field(edit, R.id.et_phone).setText("98765");
        assertNull(save(edit));
        assertEquals("Invalid No.", field(edit, R.id.et_phone).getError());

        field(edit, R.id.et_phone).setText("9000000001");
        assertEquals("9000000001", text(save(edit), R.id.tv_phone));

        Edit_info again = edit(R.id.lay_phone);
        // An empty contact is accepted and shown empty, so the rule is ten characters or nothing.
        field(again, R.id.et_phone).setText("");
        assertEquals("", text(save(again), R.id.tv_phone));
    }

    @Test
    public void theProfessionSpinnerStartsAtTheCurrentEntryAndNeedsAChoice() {
        Edit_info edit = edit(R.id.lay_profession);
        Spinner spinner = edit.findViewById(R.id.spn_profession);
        String[] entries = app.getResources().getStringArray(R.array.spn_profession);
        String[] shown = new String[spinner.getAdapter().getCount()];
        // Every adapter item is read, so the check covers order as well as content.
        for (int i = 0; i < shown.length; i++)
            shown[i] = spinner.getAdapter().getItem(i).toString();
        assertArrayEquals(entries, shown);
        assertEquals("Surveyor", spinner.getSelectedItem());

        // Position 0 is refused with a toast, so it counts as no choice made.
        spinner.setSelection(0);
        assertNull(save(edit));
        assertEquals("Please Select profession to save.", ShadowToast.getTextOfLatestToast());

        // Position 3 must hold Engineer in R.array.spn_profession for this to pass.
        spinner.setSelection(3);
        assertEquals("Engineer", text(save(edit), R.id.tv_profession));
    }

    @Test
    public void anUnknownProfessionStartsAtOther() {
        // Built directly with type and value extras, where value is the profile's prompt text and
        // matches no entry in the array.
        Edit_info edit = Robolectric.buildActivity(Edit_info.class, new Intent(app, Edit_info.class)
                .putExtra("type", "Profession").putExtra("value", "Add your profession")).setup().get();

        assertEquals("Other", ((Spinner) edit.findViewById(R.id.spn_profession)).getSelectedItem());
    }
}
