package org.zaldenia.measureapp.callbacks;

import com.a.b.u;

import org.json.JSONObject;

/**
 * Receives a result as a JSONObject or a u, tagged with what.
 */
public interface JsonResultListener {

    public void onJsonResult(JSONObject result, int what);

    public void onObjectResult(u result, int what);
}
