// Stand-in for Google Play services Tasks' Task: Play services need their host, which Robolectric
// lacks. The stand-in's tasks are complete when made: they hold a result or an exception.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Task<TResult> {
    private final TResult result;
    private final Exception exception;

    Task(TResult result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    /**
     * The result; an exception of the given type is thrown as it is, any other one wrapped.
     */
    public <X extends Throwable> TResult getResult(Class<X> exceptionType) throws X {
        if (exceptionType.isInstance(exception)) {
            throw exceptionType.cast(exception);
        }
        if (exception != null) {
            // Plain RuntimeException here; the library throws RuntimeExecutionException.
            throw new RuntimeException(exception);
        }
        return result;
    }

    /**
     * The listener runs on the main thread, after the current work there.
     */
    public Task<TResult> addOnCompleteListener(Activity activity, OnCompleteListener<TResult> listener) {
        // Activity ignored; the library drops the listener once that activity stops.
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(this));
        return this;
    }
}
