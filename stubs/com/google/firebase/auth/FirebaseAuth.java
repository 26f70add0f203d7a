// Stand-in for Firebase Auth's FirebaseAuth: Firebase needs the Play services host, which Robolectric
// lacks. No Firebase user is ever signed in here, so signing out changes nothing.
package com.google.firebase.auth;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        // Needs no FirebaseApp; the library throws without one.
        return INSTANCE;
    }

    public void signOut() {
    }
}
