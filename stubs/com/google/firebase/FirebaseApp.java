// Stand-in for Firebase's FirebaseApp: Firebase needs the Play services host, which Robolectric lacks.
// There is nothing to set up.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static final FirebaseApp INSTANCE = new FirebaseApp();

    private FirebaseApp() {
    }

    public static FirebaseApp initializeApp(Context context) {
        // Never null, unlike the library when no Firebase options are found.
        return INSTANCE;
    }
}
