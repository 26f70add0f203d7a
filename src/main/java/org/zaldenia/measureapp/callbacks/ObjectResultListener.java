package org.zaldenia.measureapp.callbacks;

import com.a.b.u;

/**
 * Receives a loaded result as a u or a String, tagged with what.
 */
public interface ObjectResultListener {

    public void onObjectLoaded(u result, int what);

    public void onStringLoaded(String result, int what);

}
