/*
 * Stand-in for Instacapture (com.tarek360.instacapture), which the package registry here does not
 * serve. capture() hides the views it is given, draws every visible window root of the app
 * (com.d.window.WindowViewFinder: the activity, its dialogs and popups) into one Bitmap at the
 * window's place on screen, shows the views again and hands the Bitmap to the listener. It runs
 * on the calling thread, which must be the main thread since it draws views.
 */
package com.tarek360.instacapture;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.WindowManager;

import com.d.window.WindowViewEntry;
import com.d.window.WindowViewFinder;
import com.tarek360.instacapture.listener.SimpleScreenCapturingListener;

import java.util.ArrayList;
import java.util.List;

public final class Instacapture {

    public static final Instacapture INSTANCE = new Instacapture();

    private Instacapture() {
    }

    /**
     * Synchronous, unlike the library, which captures in the background and reports on the main
     * thread.
     */
    public void capture(Activity activity, SimpleScreenCapturingListener listener, View... ignoredViews) {
        listener.onCaptureStarted();
        List<View> hidden = new ArrayList<>();
        for (View view : ignoredViews) {
            if (view.getVisibility() == View.VISIBLE) {
                view.setVisibility(View.INVISIBLE);
                hidden.add(view);
            }
        }
        Bitmap bitmap;
        try {
            bitmap = drawWindows(activity);
        } catch (RuntimeException e) {
            listener.onCaptureFailed(e);
            return;
        } finally {
            for (View view : hidden) {
                view.setVisibility(View.VISIBLE);
            }
        }
        listener.onCaptureComplete(bitmap);
    }

    /** The Bitmap has the size of the activity's window; the other windows are placed relative to it. */
    private Bitmap drawWindows(Activity activity) {
        View decorView = activity.getWindow().getDecorView();
        int[] origin = new int[2];
        decorView.getLocationOnScreen(origin);
        Bitmap bitmap = Bitmap.createBitmap(decorView.getWidth(), decorView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        int[] location = new int[2];
        for (WindowViewEntry entry : WindowViewFinder.INSTANCE.getWindowViews(activity)) {
            WindowManager.LayoutParams params = entry.getLayoutParams();
            // A dialog dims what lies below it, as on screen.
            if ((params.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                canvas.drawColor(Color.argb((int) (255 * params.dimAmount), 0, 0, 0));
            }
            View view = entry.getView();
            view.getLocationOnScreen(location);
            canvas.save();
            canvas.translate(location[0] - origin[0], location[1] - origin[1]);
            // Drawn as ordinary views; the library also copies GLSurfaceView, TextureView and
            // Google Maps contents, which here may come out blank.
            view.draw(canvas);
            canvas.restore();
        }
        return bitmap;
    }
}
