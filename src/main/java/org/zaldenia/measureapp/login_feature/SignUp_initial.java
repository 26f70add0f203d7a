/*
 * Registers a user through Google sign-in, sending the account's name, email and photo to the
 * sign-up endpoint and saving the profile the server returns. A button click starts the Google
 * picker with request code 999, and onActivityResult passes the result to handleSignInResult,
 * which posts the sign-up JSON. onStringLoaded parses every reply as a sign-up response. A
 * "success" reply stores the profile in the "profile" preferences and opens main_activity, while
 * an "exists" reply opens SignIn. The email button hands off to main_signup, and onStart only
 * reports an account Google already has signed in.
 */
package org.zaldenia.measureapp.login_feature;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.kaopiz.kprogresshud.KProgressHUD;

import org.zaldenia.measureapp.R;
import org.zaldenia.measureapp.main_activity;
import org.zaldenia.measureapp.util.AppUtils;
import org.zaldenia.measureapp.callbacks.ApiRequest;
import org.zaldenia.measureapp.callbacks.ObjectResultListener;
import org.json.JSONObject;

public class SignUp_initial extends AppCompatActivity implements ObjectResultListener {
    /**
     * Only picker results carrying this code are passed on in onActivityResult.
     */
    private static int googleSignInRequestCode = 999;
    private static String logTag = "Login_Activity_LOGS";
    TextView displayNameText, givenNameText, emailText, familyNameText, tokenText, idText;
    ImageView profileImage;
    GoogleSignInOptions signInOptions;
    GoogleSignInClient googleSignInClient;
    com.google.firebase.FirebaseApp firebaseApp;
    private FirebaseAuth firebaseAuth;
    private KProgressHUD progressHud;

    private void onGoogleClick(View view) {
        startGoogleSignIn();
    }

    /**
     * On success, registers with the fixed mobile "0000000000", the password "empty" and acc_type
     * "google", using "No image" when the account has no photo URL. A failed sign-in is only
     * logged and shows no toast.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> task) {
        try {
            GoogleSignInAccount gg_account = task.getResult(ApiException.class);
            // send data
            if (gg_account != null)
                Log.d(logTag, "handleSignInResult:Display name: " + gg_account.getDisplayName() + "\n Given Name :" + gg_account.getGivenName() + "\n Email :" + gg_account.getEmail() + "\n ID :" + gg_account.getId() + "\n family :" + gg_account.getFamilyName() + "\n photo :" + gg_account.getPhotoUrl());
            if (gg_account != null) {
                if (gg_account.getPhotoUrl() != null)
                    sendSignUpRequest(gg_account.getGivenName(), gg_account.getFamilyName(), "0000000000", "empty", gg_account.getEmail(), gg_account.getPhotoUrl().toString(), "google");
                else
                    sendSignUpRequest(gg_account.getGivenName(), gg_account.getFamilyName(), "0000000000", "empty", gg_account.getEmail(), "No image", "google");
            }

        } catch (ApiException e) {
            Log.w(logTag, "signInResult:failed code=" + e.getStatusCode());
        }
    }

    /**
     * The "exists" status sends the user to SignIn with previous_screen "no_point", which leads to
     * main_activity after signing in. "success" stores the profile. Other statuses and any parse
     * exception show the same network-problem toast.
     */
    private void parseSignUpResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.getString("status").equalsIgnoreCase("exists")) {
                Toast.makeText(this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                startActivity(AppUtils.createIntent(SignUp_initial.this, SignIn.class).putExtra("previous_screen", "no_point"));

            } else if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                Toast.makeText(this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                JSONObject json_data = jsonObject.getJSONObject("data");
                String email = json_data.getString("email");
                String profile_photo = "";
                String acc_type = json_data.getString("acc_type");
                // Google accounts keep the returned photo. Other account types get the backend
                // host prefixed to a non-empty photo, and an empty photo stays "".
                if (acc_type.equalsIgnoreCase("google"))
                    profile_photo = json_data.getString("photo");
                else if (!TextUtils.isEmpty(json_data.getString("photo")))
                    profile_photo = "https://backend.example" + json_data.getString("photo");

                Log.d("save_profile_pic", "parseResponse: " + profile_photo);
                String mobile = json_data.getString("mobile");
                String first_name = json_data.getString("fname");
                String last_name = json_data.getString("lname");
                //save values in shared prefs
                saveProfileAndNavigate(profile_photo, email, first_name, last_name, mobile);
            } else
                Toast.makeText(this, "Network problem.Please try again.", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Network problem.Please try again.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Stores no purchase flag and always opens main_activity before finishing; a null photo is
     * saved as "No image".
     */
    private void saveProfileAndNavigate(String profile_photo, String email, String fname, String lname, String mobile) {

        SharedPreferences prefs = getSharedPreferences("profile", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        if (profile_photo != null)
            editor.putString("image", profile_photo);
        else
            editor.putString("image", "No image");
        editor.putString("email", email);
        editor.putString("first_name", fname);
        editor.putString("last_name", lname);
        editor.putString("mobile", mobile);
        editor.apply();
        startActivity(AppUtils.createIntent(SignUp_initial.this, main_activity.class));
        finish();
    }

    /**
     * Tag 1 is sent, but onStringLoaded here ignores the tag and parses every reply as a sign-up
     * response.
     */
    private void sendSignUpRequest(String fname, String lname, String mobile, String password, String email, String photo, String type) {
        progressHud = AppUtils.createProgressHud(this, "Connecting...", "Creating Profile");
        ApiRequest request = new ApiRequest();
        String post_data = buildSignUpJson(fname, lname, mobile, email, password, photo, type);
        request.sendRequest(this, this, "https://backend.example/m_sign_up", "kuchbhi", post_data, 1);
        Log.d("post_data_check", "post_data: " + post_data);
    }

    /**
     * Returns null if building the JSON fails; ispurchased is read locally through isPurchased
     * rather than passed in.
     */
    private String buildSignUpJson(String fname, String lname, String mobile, String email, String password, String photo, String type) {
        String output = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("fname", fname);
            jsonObject.put("lname", lname);
            jsonObject.put("mobile", mobile);
            jsonObject.put("email", email);
            jsonObject.put("pw", password);
            jsonObject.put("photo", photo);
            jsonObject.put("acc_type", type);
            jsonObject.put("ispurchased", isPurchased());
            output = jsonObject.toString();
            Log.d("volley_response", "make_json: " + output);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return output;
    }

    private void startGoogleSignIn() {
        Intent signInIntent = googleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, googleSignInRequestCode);
    }

    private void bindViews() {
        profileImage = (ImageView) findViewById(R.id.iv_dp);
        displayNameText = (TextView) findViewById(R.id.tv_display_name);
        emailText = (TextView) findViewById(R.id.tv_email);
        givenNameText = (TextView) findViewById(R.id.tv_given_name);
        idText = (TextView) findViewById(R.id.tv_id);
        familyNameText = (TextView) findViewById(R.id.tv_family);
        tokenText = (TextView) findViewById(R.id.tv_token_id);
    }

    /**
     * Returns false when the "purchased" key is absent from the "purchase" preferences.
     */
    private Boolean isPurchased() {
        SharedPreferences prefs = getSharedPreferences("purchase", MODE_PRIVATE);
        return prefs.getBoolean("purchased", false);
    }

    /**
     * Shows the Volley error and dismisses the HUD created by sendSignUpRequest.
     */
    @Override
    public void onStringError(VolleyError error, int requestCode) {
        Toast.makeText(this, "Error: " + error.toString(), Toast.LENGTH_SHORT).show();
        Log.d("constant_in_all_logs", "Onerror: signup : " + error.toString());
        progressHud.dismiss();
    }

    /**
     * The HUD is dismissed after parsing. By then saveProfileAndNavigate may already have started
     * main_activity and finished this activity.
     */
    @Override
    public void onStringLoaded(String response, int requestCode) {
        parseSignUpResponse(response);
        progressHud.dismiss();
    }

    /**
     * Only results with googleSignInRequestCode reach handleSignInResult. A cancelled or failed
     * pick surfaces as a failed task, whose getResult throws ApiException, rather than through
     * resultCode.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result returned from launching the Intent from GoogleSignInClient.getSignInIntent(...);
        if (requestCode == googleSignInRequestCode) {
            // The Task returned from this call is always completed, no need to attach
            // a listener.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }

    }

    /**
     * Builds the Google client here, before any click can call startGoogleSignIn. The email button
     * opens main_signup with acc_type "aerogms".
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_demo);
        firebaseApp = com.google.firebase.FirebaseApp.initializeApp(this);
        bindViews();

        this.firebaseAuth = FirebaseAuth.getInstance();
        signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();
        googleSignInClient = GoogleSignIn.getClient(this, signInOptions);
        Button google_button = (Button) findViewById(R.id.btn_google);
        Button email_button = (Button) findViewById(R.id.btn_email);
        google_button.setOnClickListener(this::onGoogleClick);
        email_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(AppUtils.createIntent(SignUp_initial.this, main_signup.class).putExtra("acc_type", "aerogms"));

            }
        });

    }

    /**
     * GoogleSignIn.getLastSignedInAccount returns null when no Google account is signed in to this
     * app. An existing account is only logged and toasted, with no registration or navigation.
     */
    @Override
    protected void onStart() {
        super.onStart();
        GoogleSignInAccount gg_account = GoogleSignIn.getLastSignedInAccount(this);
        if (gg_account != null) {
            Log.d(logTag, "handleSignInResult:Display name: " + gg_account.getDisplayName() + "\n Given Name :" + gg_account.getGivenName() + "\n Email :" + gg_account.getEmail() + "\n ID :" + gg_account.getId() + "\n family :" + gg_account.getFamilyName() + "\n uri :" + gg_account.getPhotoUrl());
            Toast.makeText(this, "Already signed in", Toast.LENGTH_SHORT).show();
        }
    }
}
