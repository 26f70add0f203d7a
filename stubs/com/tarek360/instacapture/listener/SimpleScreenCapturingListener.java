/*
 * Stand-in for Instacapture's SimpleScreenCapturingListener (com.tarek360.instacapture), which the
 * package registry here does not serve. Hears how a capture went; every callback does nothing
 * until overridden.
 */
package com.tarek360.instacapture.listener;

import android.graphics.Bitmap;

public class SimpleScreenCapturingListener {

    public void onCaptureStarted() {
    }

    public void onCaptureFailed(Throwable e) {
    }

    public void onCaptureComplete(Bitmap bitmap) {
    }
}
