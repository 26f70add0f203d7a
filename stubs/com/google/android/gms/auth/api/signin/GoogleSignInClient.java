// Stand-in for Google Play services Auth's GoogleSignInClient: Play services need their host, which
// Robolectric lacks. Its sign-in Intent names the Google sign-in action; whatever answers it returns
// the account as extras (see GoogleSignInAccount).
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
    GoogleSignInClient() {
    }

    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
    }

    /**
     * Forgets the last signed-in account; the Task completes successfully.
     */
    public Task<Void> signOut() {
        // Clears only the in-memory account; nothing stored on the device changes.
        GoogleSignIn.lastAccount = null;
        return Tasks.forResult(null);
    }
}
