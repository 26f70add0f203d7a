// Stand-in for Google Play services Tasks' Tasks: Play services need their host, which Robolectric
// lacks. The other stand-ins make their completed tasks here.
package com.google.android.gms.tasks;

public final class Tasks {
    private Tasks() {
    }

    public static <TResult> Task<TResult> forResult(TResult result) {
        return new Task<>(result, null);
    }

    public static <TResult> Task<TResult> forException(Exception e) {
        return new Task<>(null, e);
    }
}
