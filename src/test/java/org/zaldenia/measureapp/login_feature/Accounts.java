/*
 * Static helpers the sign-in tests share. signedIn puts a full profile on the TestBackend and
 * writes a profile into SharedPreferences whose first name differs, so a test can tell fetched
 * data from stored data. profileFromMain then opens the profile screen the way main_activity does
 * and waits for its fetch, and stored reads back what the backend kept. started follows screen
 * changes through the intents a screen started, and unreachableServer makes requests fail.
 */
package org.zaldenia.measureapp.login_feature;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import android.widget.TextView;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.zaldenia.measureapp.R;
import org.zaldenia.measureapp.main_activity;
import org.robolectric.RuntimeEnvironment;
import org.zaldenia.measureapp.TestBackend;

import java.net.ServerSocket;

/** What the sign-in tests share: accounts on the backend stand-in, the connection, started screens. */
final class Accounts {

    /**
     * No instances; every member is static.
     */
    private Accounts() {
    }

    /**
     * Ann's account with a full profile on the stand-in, where she has since been renamed Anna, and
     * the profile SignIn stored for her when she signed in as Ann.
     */
    static void signedIn(TestBackend backend) throws Exception {
        // The account must exist before m_updateprofile can give it a profile.
        backend.signUp("ann@example.com", "secret1");
        backend.post("m_updateprofile", new JSONObject().put("email", "ann@example.com").put("data", new JSONObject()
                .put("fname", "Anna").put("lname", "Lee").put("mobile", "9876543210").put("website", "ann.example.com")
                .put("street", "1 Hill Road").put("city", "Pune").put("state", "MH").put("pincode", "411001").put("country", "India")
                .put("profession", "Surveyor").put("photo", "")));
        // commit() writes synchronously, so the values are in place before any screen built
        // afterwards reads them.
        RuntimeEnvironment.getApplication().getSharedPreferences("profile", 0).edit().putString("first_name", "Ann")
                .putString("last_name", "Lee").putString("email", "ann@example.com").putString("mobile", "9876543210")
                .putString("image", "").commit();
    }

    /** The profile as the main screen's drawer opens it for a signed-in user, once its fetch is answered. */
    static profile profileFromMain() {
        main_activity main = Robolectric.buildActivity(main_activity.class).setup().get();
        // The drawer row starts profile; that intent is taken from main's started activities and
        // used to build the screen, so it carries whatever extras main put on it.
        main.findViewById(R.id.lay_login).performClick();
        profile screen = Robolectric.buildActivity(profile.class, started(main, profile.class)).setup().get();
        // The wait ends only once a dialog exists and is no longer showing, that is after the
        // progress shown for the fetch has closed, whether the fetch succeeded or failed.
        TestBackend.await(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
        return screen;
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** What the stand-in keeps for the account, as m_getprofile answers (the "data" object). */
    static JSONObject stored(TestBackend backend, String email) throws Exception {
        // optJSONObject gives null when the answer has no data object.
        return backend.get("m_getprofile?email=" + email).optJSONObject("data");
    }

    /** Sends ApiRequest to a loopback port where nothing listens. */
    static void unreachableServer() throws Exception {
        int port;
        // Port 0 lets the system pick a free port; closing the socket at once leaves nothing
        // listening there, so connections are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        System.setProperty("measureapp.server", "http://127.0.0.1:" + port);
    }

    /** The next activity the screen started, skipping any others it started before, or null. */
    static Intent started(Activity screen, Class<?> target) {
        // getNextStartedActivity removes each intent it returns, so intents skipped here are gone
        // for later calls too; intents without a component never match.
        for (Intent next = shadowOf(screen).getNextStartedActivity(); next != null; next = shadowOf(screen).getNextStartedActivity())
            if (next.getComponent() != null && next.getComponent().getClassName().equals(target.getName()))
                return next;
        return null;
    }
}
