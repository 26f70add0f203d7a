/*
 * Holds one process-wide Volley queue, built on first use, and sends either POSTs with a JSON text
 * body or GETs that expect a JSON object. Each call's code is captured by its listeners, so one
 * receiver can tell its replies apart. Both kinds of request pass their URL through resolveUrl
 * first, so the property redirect applies to both.
 */
package org.zaldenia.measureapp.callbacks;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;

/**
 * Sends the app's server calls through one Volley queue. Replies and errors come back on the
 * main thread with the caller's request code unchanged.
 */
public class ApiRequest {

    /**
     * When this system property is set (e.g. "http://127.0.0.1:8099"), every request goes to that
     * address instead of the scheme, host and port written in the URL; path and query are kept.
     */
    public static final String SERVER_PROPERTY = "measureapp.server";

    /**
     * Shared by every ApiRequest instance. It is created once under getQueue's lock and never
     * stopped.
     */
    private static RequestQueue queue;

    /**
     * The queue Volley.newRequestQueue builds on API 9+, made here directly: that method also
     * names Volley's old HttpClient stack, whose org.apache.http classes a JVM test run lacks.
     */
    private static synchronized RequestQueue getQueue(Context context) {
        if (queue == null) {
            // The disk cache sits in a "volley" folder under the app's cache directory.
            queue = new RequestQueue(new DiskBasedCache(new File(context.getApplicationContext().getCacheDir(), "volley")), new BasicNetwork(new HurlStack()));
            queue.start();
        }
        return queue;
    }

    /**
     * Returns the URL as written, or with its scheme, host and port replaced by the address in
     * the "measureapp.server" system property when that is set.
     */
    public static String resolveUrl(String url) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || server.isEmpty())
            return url;
        int slash = url.indexOf('/', url.indexOf("://") + 3);
        return (server.endsWith("/") ? server.substring(0, server.length() - 1) : server) + (slash < 0 ? "" : url.substring(slash));
    }

    /**
     * POSTs the JSON text as the body. The listener must be an ObjectResultListener: it gets the
     * reply body through onStringLoaded, a failure through onStringError. The tag is the Volley
     * request tag.
     */
    public void sendRequest(Context context, Object listener, String url, String tag, final String json, final int code) {
        // The cast fails at once if the listener lacks the interface, before any request is
        // queued.
        final ObjectResultListener resultListener = (ObjectResultListener) listener;
        StringRequest request = new StringRequest(Request.Method.POST, resolveUrl(url), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                resultListener.onStringLoaded(response, code);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                resultListener.onStringError(error, code);
            }
        }) {
            @Override
            public byte[] getBody() {
                // The body is the UTF-8 bytes of the JSON text, whatever charset the reply uses.
                return json.getBytes(StandardCharsets.UTF_8);
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };
        request.setTag(tag);
        // Bodies may carry a base64 photo; a POST is not sent twice on a slow reply.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        getQueue(context).add(request);
    }

    /**
     * GETs the URL (parameters already in its query) and hands the reply as a JSONObject to
     * onJsonResult, a failure to onJsonError.
     */
    public void fetchJson(Context context, String url, final JsonResultListener listener, final int code) {
        // The GET has no body. Volley parses the reply as a JSONObject, and a reply that is not an
        // object reaches the error listener. This request keeps Volley's default retry policy and
        // has no tag.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, resolveUrl(url), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                listener.onJsonResult(response, code);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onJsonError(error, code);
            }
        });
        getQueue(context).add(request);
    }
}
