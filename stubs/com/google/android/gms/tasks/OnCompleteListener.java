// Stand-in for Google Play services Tasks' OnCompleteListener: Play services need their host, which
// Robolectric lacks.
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
