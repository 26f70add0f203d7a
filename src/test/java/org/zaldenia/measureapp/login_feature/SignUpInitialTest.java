/*
 * Exercises SignUp_initial under Robolectric with the TestBackend rule. A Google result, fed in
 * through the googleSignIn helper, either registers a new account and opens main_activity, or
 * sends the user to SignIn when the email already belongs to an email-and-password account. Tests
 * check the toast, the next started activity, the "profile" preferences and the account the
 * backend holds. A Google sign-out after each test clears the chosen account.
 */
package org.zaldenia.measureapp.login_feature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.auth.api.signin.GoogleSignIn;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.zaldenia.measureapp.R;
import org.zaldenia.measureapp.TestBackend;
import org.zaldenia.measureapp.main_activity;

@RunWith(RobolectricTestRunner.class)
public class SignUpInitialTest {

    @Rule
    public TestBackend backend = new TestBackend();

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences profile = app.getSharedPreferences("profile", 0);

    @After
    public void forgetGoogleAccount() {
        GoogleSignIn.getClient(app, null).signOut();
    }

    /**
     * Builds a fresh screen, taps the Google button and answers the activity it started with
     * RESULT_OK and an account with the given email, given name Dev and family name Rao, but no
     * photo URL.
     */
    private SignUp_initial googleSignIn(String email) {
        SignUp_initial screen = Robolectric.buildActivity(SignUp_initial.class).setup().get();
        screen.findViewById(R.id.btn_google).performClick();
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("email", email).putExtra("givenName", "Dev").putExtra("familyName", "Rao"));
        return screen;
    }

    @Test
    public void googleAccountSignsUpAndOpensMain() throws Exception {
        SignUp_initial screen = googleSignIn("dev@example.com");
        TestBackend.await(screen::isFinishing);

        assertEquals("Registered successfully", ShadowToast.getTextOfLatestToast());
        assertNotNull(Accounts.started(screen, main_activity.class));
        assertEquals("Dev", profile.getString("first_name", null));
        assertEquals("Rao", profile.getString("last_name", null));
        assertEquals("dev@example.com", profile.getString("email", null));
        // The account carried no photoUrl extra, so the profile holds the text "No image" rather
        // than a missing value.
        assertEquals("No image", profile.getString("image", null));
        // The family name is stored on the backend account under lname.
        assertEquals("Rao", Accounts.stored(backend, "dev@example.com").getString("lname"));
    }

    @Test
    public void googleWithTheEmailOfAnEmailAccountSaysExistsAndOpensSignIn() throws Exception {
        // The email already belongs to a password account, so the Google sign-up must be refused.
        backend.signUp("dev@example.com", "secret1");
        SignUp_initial screen = googleSignIn("dev@example.com");
        // Waits on a toast rather than on isFinishing, since the test does not depend on whether
        // this screen closes.
        TestBackend.await(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("Email already registered, please sign in", ShadowToast.getTextOfLatestToast());
        // SignIn is opened with previous_screen "no_point", so after signing in the user lands on
        // main_activity, as SignInTest shows.
        assertEquals("no_point", Accounts.started(screen, SignIn.class).getStringExtra("previous_screen"));
    }

    @Test
    public void emailButtonOpensTheSignUpForm() {
        SignUp_initial screen = Robolectric.buildActivity(SignUp_initial.class).setup().get();

        screen.findViewById(R.id.btn_email).performClick();

        Intent form = shadowOf(screen).getNextStartedActivity();
        assertEquals(main_signup.class.getName(), form.getComponent().getClassName());
        assertEquals("aerogms", form.getStringExtra("acc_type"));
    }
}
