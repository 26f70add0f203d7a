// Stand-in for Google Play services Auth's GoogleSignInAccount: Play services need their host, which
// Robolectric lacks. No account is made or checked here: it is read from the sign-in result Intent's
// String extras "id", "email", "displayName", "givenName", "familyName" and "photoUrl".
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.net.Uri;

public class GoogleSignInAccount {
    private final String id;
    private final String email;
    private final String displayName;
    private final String givenName;
    private final String familyName;
    private final Uri photoUrl;

    /**
     * An absent extra leaves that field null, and photoUrl goes through Uri.parse unchecked; Play
     * services fill these from a real account.
     */
    GoogleSignInAccount(Intent data) {
        id = data.getStringExtra("id");
        email = data.getStringExtra("email");
        displayName = data.getStringExtra("displayName");
        givenName = data.getStringExtra("givenName");
        familyName = data.getStringExtra("familyName");
        String photo = data.getStringExtra("photoUrl");
        photoUrl = photo == null ? null : Uri.parse(photo);
    }

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getGivenName() {
        return givenName;
    }

    public String getFamilyName() {
        return familyName;
    }

    public Uri getPhotoUrl() {
        return photoUrl;
    }
}
