/*
 * Checks the e-mail sign-up form from SignIn's button through to the backend. A test fills all
 * five fields, may pick a gallery photo through the pick intent's result, presses sign-up and
 * waits for the form to finish; the TestBackend's stored profile and the profile SharedPreferences
 * then show what was sent and kept. Other tests cover each validation rule, an empty mobile, a
 * form opened without extras, an e-mail already registered, and both offline and
 * unreachable-server failures. NATIVE graphics are needed because the tests decode and measure
 * real bitmaps.
 */
package org.zaldenia.measureapp.login_feature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.zaldenia.measureapp.Gallery;
import org.zaldenia.measureapp.R;
import org.zaldenia.measureapp.TestBackend;
import org.zaldenia.measureapp.main_activity;

import java.net.URL;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainSignupTest {

    @Rule
    public TestBackend backend = new TestBackend();
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The preferences the form writes on success, read back by the assertions.
     */
    private final SharedPreferences profile = app.getSharedPreferences("profile", 0);

    /** The form as SignIn's e-mail button opens it. */
    private main_signup openFromSignIn() {
        // previous_screen is set to no_point, the value preLoginScreen passes to SignIn.
        SignIn signIn = Robolectric.buildActivity(SignIn.class, new Intent(app, SignIn.class).putExtra("previous_screen", "no_point")).setup().get();
        signIn.findViewById(R.id.btn_email).performClick();
        // The next started activity is taken to be the sign-up form; getNextStartedActivity
        // consumes it.
        return Robolectric.buildActivity(main_signup.class, shadowOf(signIn).getNextStartedActivity()).setup().get();
    }

    private static EditText field(Activity form, int id) {
        return form.findViewById(id);
    }

    /**
     * All five fields are set every time, including to empty, so nothing from an earlier fill
     * carries over.
     */
    private static void fill(main_signup form, String first, String last, String email, String mobile, String password) {
        field(form, R.id.et_first_name).setText(first);
        field(form, R.id.et_last_name).setText(last);
        field(form, R.id.et_email).setText(email);
        field(form, R.id.et_mobile).setText(mobile);
        field(form, R.id.et_password).setText(password);
    }

    @Test
    public void formWithAGalleryPhotoSignsUpStoresTheProfileAndOpensMain() throws Exception {
        main_signup form = openFromSignIn();
        fill(form, "Cara", "Moss", "cara@example.com", "9123456789", "secret1");
        form.findViewById(R.id.iv_pic).performClick();
        Intent pick = shadowOf(form).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The picked 400 by 300 photo comes back as a RESULT_OK result, and the form shows it
        // scaled to 200 wide.
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Gallery.photo(folder.getRoot(), 400, 300)));
        Bitmap shown = ((BitmapDrawable) ((ImageView) form.findViewById(R.id.iv_pic)).getDrawable()).getBitmap();
        assertEquals(200, shown.getWidth());

        form.findViewById(R.id.btn_signup).performClick();
        // The form finishes once sign-up has been answered, so waiting for isFinishing waits for
        // the whole request.
        TestBackend.await(form::isFinishing);

        assertEquals("Registered successfully", ShadowToast.getTextOfLatestToast());
        assertNotNull(Accounts.started(form, main_activity.class));
        JSONObject stored = Accounts.stored(backend, "cara@example.com");
        assertEquals("Cara", stored.getString("fname"));
        assertEquals("9123456789", stored.getString("mobile"));
        // The stored photo is a path on the backend's server; fetching it from the local port and
        // decoding it shows the uploaded image is the 200-wide one, not the 400-wide original.
        Bitmap uploaded = BitmapFactory.decodeStream(new URL("http://127.0.0.1:" + backend.server.getPort() + stored.getString("photo")).openStream());
        assertEquals(200, uploaded.getWidth());
        assertEquals("Cara", profile.getString("first_name", null));
        assertEquals("Moss", profile.getString("last_name", null));
        assertEquals("cara@example.com", profile.getString("email", null));
        assertEquals("9123456789", profile.getString("mobile", null));
        // The image preference joins a fixed host prefix to that path rather than the local port.
        assertEquals("https://backend.example" + stored.getString("photo"), profile.getString("image", null));
    }

    @Test
    public void eachRuleMarksItsFieldAndNothingIsSent() {
        main_signup form = openFromSignIn();
        // Columns are first name, last name, e-mail, mobile, password, the field expected to carry
        // the error, and its text; only that field is checked per row. The last two rows show an
        // empty mobile passes on its own, but with an empty password too the error lands on the
        // mobile field.
        Object[][] cases = {
                {"", "Moss", "cara@example.com", "9123456789", "secret1", R.id.et_first_name, "Empty Field"},
                {"Cara", "", "cara@example.com", "9123456789", "secret1", R.id.et_last_name, "Empty Field"},
                {"Cara", "Moss", "cara@example", "9123456789", "secret1", R.id.et_email, "Invalid Field"},
                {"Cara", "Moss", "cara@example.com", "912345678", "secret1", R.id.et_mobile, "Invalid Mobile No"},
                {"Cara", "Moss", "cara@example.com", "9123456789", "", R.id.et_password, "Empty Field"},
                {"Cara", "Moss", "cara@example.com", "9123456789", "12345", R.id.et_password, "Minimum 6 character allowed"},
                {"Cara", "Moss", "cara@example.com", "", "12345", R.id.et_password, "Minimum 6 character allowed"},
                {"Cara", "Moss", "cara@example.com", "", "", R.id.et_mobile, "Empty Field"},
        };
        for (Object[] c : cases) {
            // Errors are cleared first, so a mark left by the previous row cannot satisfy this
            // row's assertion.
            for (int id : new int[]{R.id.et_first_name, R.id.et_last_name, R.id.et_email, R.id.et_mobile, R.id.et_password})
                field(form, id).setError(null);
            fill(form, (String) c[0], (String) c[1], (String) c[2], (String) c[3], (String) c[4]);
            form.findViewById(R.id.btn_signup).performClick();
            assertEquals(c[6], field(form, (Integer) c[5]).getError());
        }
        // No dialog was ever created, so no request's progress was shown for any row.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void anEmptyMobileIsSentAsTenZeros() throws Exception {
        main_signup form = openFromSignIn();
        fill(form, "Cara", "Moss", "cara@example.com", "", "secret1");

        form.findViewById(R.id.btn_signup).performClick();
        TestBackend.await(form::isFinishing);

        // With no mobile typed, ten zeros are sent, and no photo picked leaves the image
        // preference empty.
        assertEquals("0000000000", Accounts.stored(backend, "cara@example.com").getString("mobile"));
        assertEquals("", profile.getString("image", null));
    }

    @Test
    public void withoutAnAccountTypeTheFormStillSignsUp() throws Exception {
        // Built with no intent, so there is no previous_screen extra.
        main_signup form = Robolectric.buildActivity(main_signup.class).setup().get();
        fill(form, "Cara", "Moss", "cara@example.com", "9123456789", "secret1");

        form.findViewById(R.id.btn_signup).performClick();
        TestBackend.await(form::isFinishing);

        assertEquals("Moss", Accounts.stored(backend, "cara@example.com").getString("lname"));
    }

    @Test
    public void aKnownEmailSaysExistsAndOpensSignIn() throws Exception {
        backend.signUp("cara@example.com", "secret1");
        main_signup form = openFromSignIn();
        fill(form, "Cara", "Moss", "cara@example.com", "9123456789", "secret2");

        form.findViewById(R.id.btn_signup).performClick();
        // Waits for the first toast rather than for the form to finish.
        TestBackend.await(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("Email already registered, please sign in", ShadowToast.getTextOfLatestToast());
        assertNotNull(Accounts.started(form, SignIn.class));
        // The profile preferences stay untouched.
        assertFalse(profile.contains("email"));
        // The account keeps the last name signUp gave it; the form's details are not written over
        // it.
        assertEquals("Lee", Accounts.stored(backend, "cara@example.com").getString("lname"));
    }

    @Test
    public void withoutAConnectionOrAServerItSaysSo() throws Exception {
        main_signup form = openFromSignIn();
        fill(form, "Cara", "Moss", "cara@example.com", "9123456789", "secret1");
        // Offline, the toast appears during the click itself, so no wait is needed.
        TestBackend.online(false);
        form.findViewById(R.id.btn_signup).performClick();
        assertEquals("Please Connect to internet!!!", ShadowToast.getTextOfLatestToast());

        TestBackend.online(true);
        // With the connection back, the request goes to a port where nothing listens.
        Accounts.unreachableServer();
        form.findViewById(R.id.btn_signup).performClick();
        TestBackend.await(() -> ShadowToast.getTextOfLatestToast().startsWith("Error"));

        // The error toast names Volley's NoConnectionError; the progress dialog is closed and the
        // form stays open for another try.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error: com.android.volley.NoConnectionError"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(form.isFinishing());
    }
}
