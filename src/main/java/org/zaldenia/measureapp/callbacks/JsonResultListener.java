package org.zaldenia.measureapp.callbacks;

import com.android.volley.VolleyError;

import org.json.JSONObject;

/**
 * Receives a result as a JSONObject or a VolleyError, tagged with what.
 */
public interface JsonResultListener {

    public void onJsonResult(JSONObject result, int what);

    public void onJsonError(VolleyError error, int what);
}
