/*
 * Checks the profile screen from opening to save and sign-out. Most tests seed the account with
 * Accounts.signedIn and open profile as main_activity's drawer does, so they see the backend's
 * profile, whose first name differs from the stored one. Edits go through Edit_info and come back
 * as a new profile activity built from the started intent; the menu's save sends the profile to
 * the TestBackend, which Accounts.stored reads back. Photo tests pick a generated 400 by 300
 * picture through the pick intent's result and need NATIVE graphics to decode it.
 */
package org.zaldenia.measureapp.login_feature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.zaldenia.measureapp.login_feature.Accounts.text;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;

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

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest {

    @Rule
    public TestBackend backend = new TestBackend();
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void fromTheMainScreenItLoadsTheProfileFromTheBackendAndShowsIt() throws Exception {
        Accounts.signedIn(backend);

        profile screen = Accounts.profileFromMain();

        // The first name shown is the backend's, not the one in preferences, so the screen shows
        // fetched data.
        assertEquals("Anna", text(screen, R.id.tv_first_name));
        assertEquals("Lee", text(screen, R.id.tv_last_name));
        assertEquals("ann@example.com", text(screen, R.id.tv_email));
        assertEquals("9876543210", text(screen, R.id.tv_phone));
        assertEquals("ann.example.com", text(screen, R.id.tv_website));
        assertEquals("1 Hill Road", text(screen, R.id.tv_street));
        assertEquals("Pune", text(screen, R.id.tv_city));
        assertEquals("411001", text(screen, R.id.tv_pincode));
        assertEquals("Surveyor", text(screen, R.id.tv_profession));
    }

    @Test
    public void anEditComesBackWithTheLoadedProfileAndSaveSendsIt() throws Exception {
        Accounts.signedIn(backend);
        profile screen = Accounts.profileFromMain();

        screen.findViewById(R.id.lay_website).performClick();
        Edit_info edit = Robolectric.buildActivity(Edit_info.class, Accounts.started(screen, Edit_info.class)).setup().get();
        EditText website = edit.findViewById(R.id.et_website);
        assertEquals("ann.example.com", website.getText().toString());
        website.setText("ann.example.org");
        shadowOf(edit).clickMenuItem(R.id.menu_save);
        // The profile intent Edit_info started carries the whole loaded profile back, so untouched
        // fields still show the backend's values.
        profile back = Robolectric.buildActivity(profile.class, Accounts.started(edit, profile.class)).setup().get();

        assertEquals("ann.example.org", text(back, R.id.tv_website));
        assertEquals("9876543210", text(back, R.id.tv_phone));
        assertEquals("Anna", text(back, R.id.tv_first_name));
        assertEquals("Pune", text(back, R.id.tv_city));

        // Save is made on the returned screen, which knows of the edit.
        shadowOf(back).clickMenuItem(R.id.menu_save);
        TestBackend.await(() -> "Profile updated successfully".equals(ShadowToast.getTextOfLatestToast()));
        // After saving, the screen starts main_activity.
        assertNotNull(Accounts.started(back, main_activity.class));
        JSONObject stored = Accounts.stored(backend, "ann@example.com");
        assertEquals("ann.example.org", stored.getString("website"));
        assertEquals("9876543210", stored.getString("mobile"));
        assertEquals("Anna", stored.getString("fname"));
        // Fields nobody edited are sent unchanged.
        assertEquals("Surveyor", stored.getString("profession"));
    }

    @Test
    public void aGalleryPhotoShowsIsSavedAndIsWhatTheMainScreenShowsNext() throws Exception {
        Accounts.signedIn(backend);
        profile screen = Accounts.profileFromMain();

        screen.findViewById(R.id.iv_pic).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivity();
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Gallery.photo(folder.getRoot(), 400, 300)));
        // The picked photo is shown scaled to 200 wide.
        assertEquals(200, ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.iv_pic)).getDrawable()).getBitmap().getWidth());
        // A new photo counts as an edit, so save goes through.
        shadowOf(screen).clickMenuItem(R.id.menu_save);
        TestBackend.await(() -> "Profile updated successfully".equals(ShadowToast.getTextOfLatestToast()));

        String photo = Accounts.stored(backend, "ann@example.com").getString("photo");
        // The message shows the path if the prefix check fails.
        assertTrue(photo, photo.startsWith("/profile_images/"));
        // Opening the profile again from a new main screen uses the image preference the save
        // wrote.
        ImageView shown = Accounts.profileFromMain().findViewById(R.id.iv_pic);
        // That preference is a fixed host prefix joined to the stored path.
        assertEquals("https://profile-api.example" + photo, app.getSharedPreferences("profile", 0).getString("image", null));
        Drawable layoutPicture = app.getResources().getDrawable(R.drawable.nav_login);
        // Drawables made from one resource share a constant state, so a different one means the
        // view now shows the fetched picture instead of the layout's nav_login.
        TestBackend.await(() -> shown.getDrawable() != null && shown.getDrawable().getConstantState() != layoutPicture.getConstantState());
        assertNotSame("the stand-in's photo is shown", layoutPicture.getConstantState(), shown.getDrawable().getConstantState());
    }

    @Test
    public void absentFieldsShowPromptsAndAreSavedEmpty() throws Exception {
        backend.signUp("ann@example.com", "secret1");
        // A backend account without a profile and preferences without a mobile leave the screen
        // with fields that have nothing to show.
        app.getSharedPreferences("profile", 0).edit().putString("first_name", "Ann").putString("last_name", "Lee")
                .putString("email", "ann@example.com").putString("image", "").commit();
        profile screen = Accounts.profileFromMain();
        assertEquals("", text(screen, R.id.tv_website));
        assertEquals("Add your website", ((TextView) screen.findViewById(R.id.tv_website)).getHint().toString());

        screen.findViewById(R.id.iv_pic).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivity();
        // Only the photo changes, which is enough to allow save.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Gallery.photo(folder.getRoot(), 400, 300)));
        shadowOf(screen).clickMenuItem(R.id.menu_save);
        TestBackend.await(() -> "Profile updated successfully".equals(ShadowToast.getTextOfLatestToast()));

        JSONObject stored = Accounts.stored(backend, "ann@example.com");
        // Fields never filled are sent as JSON null, not as their prompt text.
        for (String absent : new String[]{"website", "profession", "street"})
            assertTrue(absent, stored.isNull(absent));
        // mobile keeps the value the account already held on the backend.
        assertEquals("9876543210", stored.getString("mobile"));
        screen.findViewById(R.id.lay_website).performClick();
        Edit_info edit = Robolectric.buildActivity(Edit_info.class, Accounts.started(screen, Edit_info.class)).setup().get();
        // Edit_info opens empty for an absent field, not with the hint.
        assertEquals("", ((EditText) edit.findViewById(R.id.et_website)).getText().toString());
    }

    @Test
    public void saveNeedsAnEditAndAConnection() throws Exception {
        Accounts.signedIn(backend);
        profile screen = Accounts.profileFromMain();

        shadowOf(screen).clickMenuItem(R.id.menu_save);
        // Nothing edited: save is refused with a toast.
        assertEquals("Update data first to save.", ShadowToast.getTextOfLatestToast());

        TestBackend.online(false);
        // Still with nothing edited, offline gives the connection toast instead, so the connection
        // is checked before the edit.
        shadowOf(screen).clickMenuItem(R.id.menu_save);
        assertEquals("Please Connect to internet!!!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anUnreachableServerKeepsTheStoredProfileAndClosesTheProgress() throws Exception {
        Accounts.signedIn(backend);
        Accounts.unreachableServer();

        // The fetch fails; the progress closes and the preferences' first name is shown, not the
        // backend's.
        profile screen = Accounts.profileFromMain();

        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Ann", text(screen, R.id.tv_first_name));
        assertEquals("ann@example.com", text(screen, R.id.tv_email));
    }

    @Test
    public void signOutClearsTheProfileSignsOutAndTheMainScreenShowsLoginAgain() throws Exception {
        Accounts.signedIn(backend);
        // A Google sign-in result is taken before the screen opens; after sign-out,
        // getLastSignedInAccount must give null.
        GoogleSignIn.getSignedInAccountFromIntent(new Intent().putExtra("email", "ann@example.com"));
        profile screen = Accounts.profileFromMain();

        shadowOf(screen).clickMenuItem(R.id.menu_signout);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Succesfully signed out.", ShadowToast.getTextOfLatestToast());
        // All six preference files are emptied, not only profile.
        for (String file : new String[]{"profile", "name", "contact", "website", "address", "profession"}) {
            SharedPreferences prefs = app.getSharedPreferences(file, 0);
            assertTrue(file, prefs.getAll().isEmpty());
        }
        assertNull(GoogleSignIn.getLastSignedInAccount(app));
        // main_activity built from the intent sign-out started shows Login again.
        main_activity main = Robolectric.buildActivity(main_activity.class, Accounts.started(screen, main_activity.class)).setup().get();
        assertEquals("Login", text(main, R.id.tv_login));
    }
}
