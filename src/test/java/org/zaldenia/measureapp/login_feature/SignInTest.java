/*
 * Drives the SignIn screen under Robolectric against the TestBackend rule. Each test types
 * credentials or taps the Google or email button. It then waits with TestBackend.await until the
 * screen finishes or a toast appears, and checks the toast, the next started activity, the
 * "profile" shared preferences and the account the backend holds. The open and signIn helpers
 * build the screen with a previous_screen extra and fill in and submit the form, so each test only
 * changes its inputs. A Google sign-out after every test clears the chosen account, so one test's
 * Google sign-in does not carry into the next.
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
import android.widget.EditText;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.zaldenia.measureapp.Purchases;
import org.zaldenia.measureapp.R;
import org.zaldenia.measureapp.TestBackend;
import org.zaldenia.measureapp.activities.view_point_info;
import org.zaldenia.measureapp.main_activity;
import org.zaldenia.measureapp.survey.survey;
import org.zaldenia.measureapp.survey.view_n_edit.view_survey_info;

import com.google.android.gms.auth.api.signin.GoogleSignIn;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * Declared as a JUnit rule, so its setup and teardown wrap every test in this class.
     */
    @Rule
    public TestBackend backend = new TestBackend();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Mode 0 is MODE_PRIVATE; the screen under test writes the signed-in profile to this same
     * file, which is why the assertions read it back here.
     */
    private final SharedPreferences profile = app.getSharedPreferences("profile", 0);

    @After
    public void forgetGoogleAccount() {
        GoogleSignIn.getClient(app, null).signOut();
    }

    private SignIn open(String previousScreen) {
        // setup() takes the activity through create, start and resume, so its views exist when the
        // caller looks them up; previousScreen decides which screen a successful sign-in starts,
        // as signInOpensTheScreenTheUserCameFor checks.
        return Robolectric.buildActivity(SignIn.class, new Intent(app, SignIn.class).putExtra("previous_screen", previousScreen)).setup().get();
    }

    private static void signIn(SignIn screen, String email, String password) {
        ((EditText) screen.findViewById(R.id.et_emailId)).setText(email);
        ((EditText) screen.findViewById(R.id.et_password)).setText(password);
        // The click runs the same listener a user tap would; any request it starts finishes later,
        // so callers wait with TestBackend.await before asserting.
        screen.findViewById(R.id.btn_signin).performClick();
    }

    @Test
    public void signInFromTheDrawerStoresTheProfileOpensMainAndReportsThePurchase() throws Exception {
        // The account must exist first, or the backend rejects the credentials as in
        // wrongPasswordShowsTheServersMessageAndStays.
        backend.signUp("ann@example.com", "secret1");
        Purchases.buySurvey();
        main_activity main = Robolectric.buildActivity(main_activity.class).setup().get();
        main.findViewById(R.id.lay_login).performClick();
        // The SignIn screen is built from the very intent that the drawer's login item started, so
        // it gets whatever extras main_activity put on it.
        SignIn screen = Robolectric.buildActivity(SignIn.class, Accounts.started(main, SignIn.class)).setup().get();

        signIn(screen, "ann@example.com", "secret1");
        TestBackend.await(screen::isFinishing);

        assertEquals("Signed in successfully", ShadowToast.getTextOfLatestToast());
        assertNotNull(Accounts.started(screen, main_activity.class));
        assertEquals("Ann", profile.getString("first_name", null));
        assertEquals("Lee", profile.getString("last_name", null));
        assertEquals("ann@example.com", profile.getString("email", null));
        assertEquals("9876543210", profile.getString("mobile", null));
        // The default of true makes this check meaningful: the screen must itself have written
        // false for this key at sign-in, even though the purchase is reported to the backend
        // afterwards.
        assertFalse(profile.getBoolean("ispurchased", true));
        // The purchase report runs behind a progress dialog; the wait ends only once a dialog
        // exists and has been dismissed, and only then is the stored account read.
        TestBackend.await(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(Accounts.stored(backend, "ann@example.com").getBoolean("ispurchased"));
        // The latest toast is still the sign-in text, so reporting the purchase put up no
        // different message.
        assertEquals("Signed in successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signInOpensTheScreenTheUserCameFor() throws Exception {
        backend.signUp("ann@example.com", "secret1");
        // Each pair maps a previous_screen value to the activity class that must start after
        // sign-in; for example, "survey_info" must lead to view_survey_info.
        String[][] cases = {{"survey", survey.class.getName()}, {"survey_info", view_survey_info.class.getName()}, {"view_point", view_point_info.class.getName()}};
        for (String[] c : cases) {
            SignIn screen = open(c[0]);
            signIn(screen, "ann@example.com", "secret1");
            // Every pass opens a fresh screen and signs in the same account, so only the extra
            // differs between passes.
            TestBackend.await(screen::isFinishing);
            assertEquals(c[1], shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStays() throws Exception {
        backend.signUp("ann@example.com", "secret1");
        // With "no_point", a successful sign-in would start main_activity, as the Google test
        // shows, so the only outcome that matters here is staying put.
        SignIn screen = open("no_point");

        signIn(screen, "ann@example.com", "secret2");
        // Waits for any toast, because a failed sign-in never finishes the screen.
        TestBackend.await(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("Wrong email or password", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertNull(shadowOf(screen).getNextStartedActivity());
        // A failed sign-in leaves the profile without an email, so no partial profile is written.
        assertFalse(profile.contains("email"));
    }

    @Test
    public void emailPatternAndEmptyPasswordAreMarkedOnTheirFieldAndNothingIsSent() {
        SignIn screen = open("no_point");
        EditText email = screen.findViewById(R.id.et_emailId);
        EditText password = screen.findViewById(R.id.et_password);

        // Each bad address must put the error on the email field: an empty address, a domain
        // without a dot, a space, a doubled @ and a digit in the last label. The error is cleared
        // before each try, so every check sees a freshly set error.
        for (String bad : new String[]{"", "ann@example", "ann lee@example.com", "ann@@example.com", "ann@example.com1"}) {
            email.setError(null);
            signIn(screen, bad, "secret1");
            // bad is passed as the assertion message, so a failure names the address that slipped
            // through.
            assertEquals(bad, "Invalid Email", email.getError());
        }
        email.setError(null);
        // Surrounding spaces, mixed case, dots, an underscore, a digit, a hyphen and a multi-part
        // domain all pass the email check, so only the empty password is marked.
        signIn(screen, " ann.lee_2-x@Mail.Example.co.uk ", "");
        assertNull(email.getError());
        assertEquals("Empty field", password.getError());

        // No progress dialog ever appeared, which shows that none of the attempts above started a
        // request.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void withoutAConnectionItSaysSo() {
        // The connectivity check fails before any request is made, so the toast is already shown
        // when performClick returns and no await is needed.
        TestBackend.online(false);
        SignIn screen = open("no_point");

        signIn(screen, "ann@example.com", "secret1");

        assertEquals("Please Connect to internet!!!", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void anUnreachableServerShowsTheErrorAndClosesTheProgress() throws Exception {
        // After Accounts.unreachableServer, the request fails with Volley's NoConnectionError, and
        // the screen shows its text after "Error: ".
        Accounts.unreachableServer();
        SignIn screen = open("no_point");

        signIn(screen, "ann@example.com", "secret1");
        TestBackend.await(() -> ShadowToast.getTextOfLatestToast() != null);

        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Error: com.android.volley.NoConnectionError"));
        // The progress dialog opened for the request must be dismissed on failure rather than left
        // showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void googleAccountSignsUpThenSignsInWithItsNamesAndEmail() throws Exception {
        // The result intent carries the account fields the screen copies into the profile: email,
        // given name, family name and photo URL.
        Intent account = new Intent().putExtra("email", "bob@example.com").putExtra("givenName", "Bob").putExtra("familyName", "Stone")
                .putExtra("photoUrl", "https://photos.example/bob.png");
        // The first pass registers the new Google account and the second finds it registered and
        // signs in; both must end on main_activity with the same profile.
        String[] replies = {"Registered successfully", "Signed in successfully"};
        for (String reply : replies) {
            // Clearing the profile stops the second pass from succeeding on values left by the
            // first.
            profile.edit().clear().commit();
            SignIn screen = open("no_point");
            screen.findViewById(R.id.btn_google).performClick();
            // The Google button starts an activity for a result; that same request is answered
            // with RESULT_OK and the account intent, as the account picker would answer it.
            Intent request = shadowOf(screen).getNextStartedActivity();
            shadowOf(screen).receiveResult(request, Activity.RESULT_OK, account);
            TestBackend.await(screen::isFinishing);

            assertEquals(reply, ShadowToast.getTextOfLatestToast());
            assertNotNull(Accounts.started(screen, main_activity.class));
            assertEquals("Bob", profile.getString("first_name", null));
            assertEquals("Stone", profile.getString("last_name", null));
            assertEquals("bob@example.com", profile.getString("email", null));
            assertEquals("https://photos.example/bob.png", profile.getString("image", null));
        }
        // The backend holds the Google account under its email, with the given name stored under
        // fname.
        assertEquals("Bob", Accounts.stored(backend, "bob@example.com").getString("fname"));
    }

    @Test
    public void googleResultWithoutAnAccountIsToldAndSendsNothing() throws Exception {
        SignIn screen = open("no_point");
        screen.findViewById(R.id.btn_google).performClick();
        Intent request = shadowOf(screen).getNextStartedActivity();

        // RESULT_CANCELED with an empty intent is the answer when the user backs out of the
        // picker.
        shadowOf(screen).receiveResult(request, Activity.RESULT_CANCELED, new Intent());

        assertEquals("Google sign-in failed: no account chosen", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void emailButtonOpensTheSignUpForm() {
        SignIn screen = open("no_point");

        screen.findViewById(R.id.btn_email).performClick();

        Intent form = shadowOf(screen).getNextStartedActivity();
        // The form learns the account type from the acc_type extra; SignUp_initial's email button
        // must send the same value.
        assertEquals(main_signup.class.getName(), form.getComponent().getClassName());
        assertEquals("aerogms", form.getStringExtra("acc_type"));
    }
}
