/*
 * Gives each test its own BackendServer over loopback HTTP, plus helpers that act on it directly
 * or through app screens. before starts the server and publishes its URL in the
 * ApiRequest.SERVER_PROPERTY system property, and after undoes both, so the property is set only
 * while a server runs. post and get call the server through HttpURLConnection and parse every
 * reply, error or not, as JSON; signUp and purchased are built on them. await, signIn and online
 * drive Robolectric's main looper, activities and connectivity shadows.
 */
package org.zaldenia.measureapp;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.EditText;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.zaldenia.measureapp.callbacks.ApiRequest;
import org.zaldenia.measureapp.login_feature.SignIn;

import server.BackendServer;

/**
 * Runs the backend stand-in on loopback for one test and points ApiRequest at it through the
 * "measureapp.server" setting.
 */
public class TestBackend extends ExternalResource {

    /**
     * Replaced on every before() call, so tests that restart the server see the new instance here.
     */
    public BackendServer server;

    @Override
    protected void before() throws Throwable {
        server = new BackendServer(0);
        server.start();
        // Built from getPort() rather than the 0 given to the constructor, so the URL names the
        // port the running server reports; it is set only after start().
        System.setProperty(ApiRequest.SERVER_PROPERTY, "http://127.0.0.1:" + server.getPort());
    }

    @Override
    protected void after() {
        // Cleared before stopping so the property never outlives its server, and before() can run
        // again to restart.
        System.clearProperty(ApiRequest.SERVER_PROPERTY);
        server.stop();
    }

    /** Runs the main looper (where Volley delivers) until the condition holds, for at most 10 s. */
    public static void await(BooleanSupplier condition) {
        // At most 1000 rounds, each advancing the looper 10 ms and sleeping 10 ms of real time, so
        // about 10 s. On timeout it returns quietly and the caller's own assertion reports the
        // failure.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                // The real sleep lets work on other threads, such as the server's, progress while
                // the main looper is idle.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Keeps the interrupt flag set; the loop goes on polling.
                Thread.currentThread().interrupt();
            }
        }
    }

    /** POSTs a JSON body to the stand-in (path as "m_sign_up") and returns its reply, an error reply too. */
    public JSONObject post(String path, JSONObject body) throws Exception {
        HttpURLConnection connection = open(path);
        // Enabling output makes HttpURLConnection send the request as a POST.
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        return read(connection);
    }

    /** GETs from the stand-in (path with its query, as "m_getprofile?email=...") and returns its reply. */
    public JSONObject get(String pathAndQuery) throws Exception {
        return read(open(pathAndQuery));
    }

    private HttpURLConnection open(String path) throws Exception {
        return (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort() + "/" + path).openConnection();
    }

    private static JSONObject read(HttpURLConnection connection) throws Exception {
        // A status of 400 or above is read from the error stream, because getInputStream would
        // throw for it, so error replies also come back as JSON; a body that is not JSON throws.
        try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** Registers an e-mail account (not purchased) as the sign-up form does. */
    public void signUp(String email, String password) throws Exception {
        post("m_sign_up", new JSONObject().put("fname", "Ann").put("lname", "Lee").put("mobile", "9876543210").put("email", email)
                .put("pw", password).put("photo", "").put("acc_type", "aerogms").put("ispurchased", false));
    }

    /** Whether the stand-in's profile of the account is marked purchased (false while it cannot be read). */
    public boolean purchased(String email) {
        try {
            // Any failure, including a missing data object or field, counts as not purchased.
            return get("m_getprofile?email=" + email).getJSONObject("data").getBoolean("ispurchased");
        } catch (Exception e) {
            return false;
        }
    }

    /** Signs in through the form of the SignIn screen the intent opens; returns the screen it then starts. */
    public static Intent signIn(Intent opened, String email, String password) {
        SignIn screen = Robolectric.buildActivity(SignIn.class, opened).setup().get();
        ((EditText) screen.findViewById(R.id.et_emailId)).setText(email);
        ((EditText) screen.findViewById(R.id.et_password)).setText(password);
        screen.findViewById(R.id.btn_signin).performClick();
        // The form's request is asynchronous, and the screen finishing marks its end.
        // getNextStartedActivity gives null when nothing was started.
        await(screen::isFinishing);
        return shadowOf(screen).getNextStartedActivity();
    }

    /** Wi-Fi connected, or no network at all. */
    public static void online(boolean connected) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null;
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        // Mobile is cleared too, so no other network replaces the missing Wi-Fi.
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        // A null active network is what connectivity checks see as being offline.
        shadowOf(manager).setActiveNetworkInfo(wifi);
    }
}
