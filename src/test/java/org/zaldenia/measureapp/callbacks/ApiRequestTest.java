package org.zaldenia.measureapp.callbacks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;

import com.android.volley.VolleyError;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;

import server.BackendServer;

/** ApiRequest against the backend stand-in on loopback, through the "measureapp.server" setting. */
@RunWith(RobolectricTestRunner.class)
public class ApiRequestTest {

    private BackendServer backend;
    private Context context;

    /** Records the one callback a request reaches. */
    static class Result implements ObjectResultListener, JsonResultListener {
        String body;
        JSONObject json;
        VolleyError error;
        int code = -1;

        @Override
        public void onObjectLoaded(VolleyError result, int what) {
            error = result;
            code = what;
        }

        @Override
        public void onStringLoaded(String result, int what) {
            body = result;
            code = what;
        }

        @Override
        public void onJsonResult(JSONObject result, int what) {
            json = result;
            code = what;
        }

        @Override
        public void onObjectResult(VolleyError result, int what) {
            error = result;
            code = what;
        }
    }

    @Before
    public void setUp() throws Exception {
        backend = new BackendServer(0);
        backend.start();
        System.setProperty(ApiRequest.SERVER_PROPERTY, "http://127.0.0.1:" + backend.getPort());
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        System.clearProperty(ApiRequest.SERVER_PROPERTY);
        backend.stop();
    }

    /** Volley delivers on the main looper: run it until the callback has fired. */
    private Result await(Result result) throws InterruptedException {
        for (int i = 0; i < 1000 && result.code == -1; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return result;
    }

    private Result post(String url, String json, int code) throws InterruptedException {
        Result result = new Result();
        new ApiRequest().sendRequest(context, result, url, "kuchbhi", json, code);
        return await(result);
    }

    private void signUp() throws Exception {
        String json = new JSONObject().put("fname", "Ann").put("lname", "Lee").put("mobile", "5551234").put("email", "ann@mail.example")
                .put("pw", "secret").put("photo", "").put("acc_type", "aerogms").put("ispurchased", false).toString();
        Result result = post("https://backend.example/m_sign_up", json, 1);
        assertEquals(1, result.code);
        assertEquals("success", new JSONObject(result.body).getString("status"));
    }

    @Test
    public void postIsAnsweredWithBodyAndCode() throws Exception {
        signUp();

        Result signIn = post("https://backend.example/m_signin", new JSONObject().put("email", "ann@mail.example").put("pw", "secret").toString(), 2);
        assertEquals(2, signIn.code);
        JSONObject reply = new JSONObject(signIn.body);
        assertEquals("success", reply.getString("status"));
        assertEquals("Ann", reply.getJSONObject("data").getString("fname"));

        Result wrong = post("https://backend.example/m_signin", new JSONObject().put("email", "ann@mail.example").put("pw", "nope").toString(), 2);
        assertEquals("fail", new JSONObject(wrong.body).getString("status"));
    }

    @Test
    public void getIsAnsweredAsJson() throws Exception {
        signUp();

        Result result = new Result();
        new ApiRequest().fetchJson(context, "https://profile-api.example/m_getprofile?email=" + Uri.encode("ann@mail.example"), result, 4);
        await(result);

        assertEquals(4, result.code);
        assertNotNull(result.json);
        assertEquals("success", result.json.getString("status"));
        assertEquals("Lee", result.json.getJSONObject("data").getString("lname"));
        assertEquals("null", result.json.getJSONObject("data").getString("website"));
    }

    @Test
    public void unreachableServerReachesErrorCallback() throws Exception {
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty(ApiRequest.SERVER_PROPERTY, "http://127.0.0.1:" + closedPort);

        Result result = post("https://points.example/m_submitPoint", "{}", 5);

        assertEquals(5, result.code);
        assertTrue(result.error != null && result.body == null);
    }
}
