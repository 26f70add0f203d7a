package org.zaldenia.measureapp.callbacks;

import com.android.volley.VolleyError;

/**
 * Receives a loaded result as a VolleyError or a String, tagged with what.
 */
public interface ObjectResultListener {

    public void onStringError(VolleyError error, int what);

    public void onStringLoaded(String result, int what);

}
