/*
 * Signs a user in either with an email and password or with a Google account, posting JSON to the
 * backend and storing the profile it returns. Email sign-in sends a request tagged 2 and Google
 * sign-in sends a sign-up request tagged 1000; both replies arrive in onStringLoaded, which picks
 * the parser by that tag. A successful parse writes the profile to the "profile" preferences,
 * opens the screen named by the "previous_screen" extra and finishes this activity. When the
 * server reports no purchase, it then posts the local purchase flag under tag 99. Each send method
 * replaces progressHud with a new HUD, and the callbacks dismiss whichever one it holds.
 */
package org.zaldenia.measureapp.login_feature;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.kaopiz.kprogresshud.KProgressHUD;

import org.zaldenia.measureapp.R;
import org.zaldenia.measureapp.activities.view_point_info;
import org.zaldenia.measureapp.main_activity;
import org.zaldenia.measureapp.survey.survey;
import org.zaldenia.measureapp.survey.view_n_edit.view_survey_info;
import org.zaldenia.measureapp.util.AppUtils;
import org.zaldenia.measureapp.util.NetworkUtils;
import org.zaldenia.measureapp.callbacks.ApiRequest;
import org.zaldenia.measureapp.callbacks.ObjectResultListener;
import org.json.JSONException;
import org.json.JSONObject;

public class SignIn extends AppCompatActivity implements ObjectResultListener {
    EditText emailInput, passwordInput;
    TextView signUpLink;
    Button signInButton;
    GoogleSignInClient googleSignInClient;
    GoogleSignInOptions signInOptions;
    /**
     * Request code for the Google account picker; onActivityResult hands only results carrying
     * this code to handleSignInResult.
     */
    private static int signInRequestCode = 9999;
    private String emailPattern = "[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*\\.[a-zA-Z]+";
    private KProgressHUD progressHud;
    /**
     * Filled from the "previous_screen" intent extra in setupActionBar and read by
     * saveProfileAndNavigate to choose where to go after sign-in.
     */
    private String previousScreen = "";

    /**
     * task.getResult throws ApiException when the Google sign-in did not succeed, and that case is
     * reported with a toast. A chosen account is registered through the sign-up endpoint rather
     * than the sign-in one, with the fixed mobile "0000000000", the password "empty" and acc_type
     * "google".
     */
    private void handleSignInResult(Task<GoogleSignInAccount> task) {
        try {
            GoogleSignInAccount gg_account = task.getResult(ApiException.class);
            // send data
            if (gg_account != null)
                Log.d("", "handleSignInResult:Display name: " + gg_account.getDisplayName() + "\n Given Name :" + gg_account.getGivenName() + "\n Email :" + gg_account.getEmail() + "\n ID :" + gg_account.getId() + "\n family :" + gg_account.getFamilyName() + "\n photo :" + gg_account.getPhotoUrl());
            if (gg_account != null) {
                // A missing photo URL is sent as the text "No image", so toString is never called
                // on a null Uri.
                if (gg_account.getPhotoUrl() != null)
                    sendSignUpRequest(gg_account.getGivenName(), gg_account.getFamilyName(), "0000000000", "empty", gg_account.getEmail(), gg_account.getPhotoUrl().toString(), "google");
                else
                    sendSignUpRequest(gg_account.getGivenName(), gg_account.getFamilyName(), "0000000000", "empty", gg_account.getEmail(), "No image", "google");
            }

        } catch (ApiException e) {
            Log.w("", "signInResult:failed code=" + e.getStatusCode());
            Toast.makeText(this, "Google sign-in failed: no account chosen", Toast.LENGTH_SHORT).show();
        }
    }

    private static void ignoreClick(View view) {

    }

    /**
     * Handles the reply to the sign-up request (tag 1000). The "exists" status reopens this screen
     * with previous_screen "no_point", so the later sign-in lands on main_activity. "success"
     * stores the profile, and any other status shows a network toast. Any exception, including a
     * missing JSON key, is only printed.
     */
    private void parseSignUpResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.getString("status").equalsIgnoreCase("exists")) {
                Toast.makeText(this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                startActivity(AppUtils.createIntent(SignIn.this, SignIn.class).putExtra("previous_screen", "no_point"));

            } else if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                //delete shared prefs
                getSharedPreferences("purchase", MODE_PRIVATE).edit().clear().apply();
                // The "purchase" preferences were cleared just above, so isPurchased reports false
                // when the purchase update below builds its JSON.
                Toast.makeText(this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                JSONObject json_data = jsonObject.getJSONObject("data");
                String email = json_data.getString("email");
                String profile_photo = "";
                String acc_type = json_data.getString("acc_type");
                // Google accounts keep the photo exactly as returned. Other account types get the
                // backend host prefixed to a non-empty photo, and an empty photo stays "".
                if (acc_type.equalsIgnoreCase("google"))
                    profile_photo = json_data.getString("photo");
                else if (!TextUtils.isEmpty(json_data.getString("photo")))
                    profile_photo = "https://backend.example" + json_data.getString("photo");

                Log.d("save_profile_pic", "parseResponse: " + profile_photo);
                String mobile = json_data.getString("mobile");
                String first_name = json_data.getString("fname");
                String last_name = json_data.getString("lname");
                Boolean ispurchased = json_data.getBoolean("ispurchased");
                //save values in shared prefs
                saveProfileAndNavigate(profile_photo, email, first_name, last_name, mobile, ispurchased);
                // Only an account the server marks as not purchased triggers the update. It runs
                // after saveProfileAndNavigate has already started the next screen and called
                // finish, and its reply comes back with tag 99.
                if (!ispurchased)
                    sendPurchaseUpdate(email);
            } else
                Toast.makeText(this, "Network problem.Please try again.", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tag 2 is not matched explicitly in onStringLoaded; it reaches parseSignInResponse through
     * the final else branch.
     */
    private void sendSignInRequest(String username, String password) {
        progressHud = AppUtils.createProgressHud(SignIn.this, "Connecting...", "Signing-In");
        ApiRequest request = new ApiRequest();
        String post_data = buildSignInJson(username, password);
        Log.d("api_hit", "request: sign in");
        request.sendRequest(this, this, "https://backend.example/m_signin", "kuchbhi", post_data, 2);
    }

    /**
     * Saves the profile and always leaves this activity. A null photo is stored as "No image",
     * while an empty string is stored unchanged. Destination, compared ignoring case: "view_point"
     * opens view_point_info, "survey" opens survey, "survey_info" opens view_survey_info, and
     * anything else, such as "no_point", opens main_activity.
     */
    private void saveProfileAndNavigate(String profile_photo, String email, String fname, String lname, String mobile, Boolean ispurchased) {
        SharedPreferences prefs = getSharedPreferences("profile", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        if (profile_photo != null) {
            editor.putString("image", profile_photo);
            Log.d("sign_in", "save_profile_data: " + profile_photo);
        } else
            editor.putString("image", "No image");
        editor.putString("email", email);
        editor.putString("first_name", fname);
        editor.putString("last_name", lname);
        editor.putString("mobile", mobile);
        editor.putBoolean("ispurchased", ispurchased);
        editor.apply();
        startActivity(AppUtils.createIntent(SignIn.this, previousScreen.equalsIgnoreCase("view_point") ? view_point_info.class : previousScreen.equalsIgnoreCase("survey") ? survey.class : previousScreen.equalsIgnoreCase("survey_info") ? view_survey_info.class : main_activity.class));
        finish();
    }

    /**
     * Called here only for Google accounts; tag 1000 routes the reply to parseSignUpResponse.
     */
    private void sendSignUpRequest(String fname, String lname, String mobile, String password, String email, String photo, String type) {
        progressHud = AppUtils.createProgressHud(this, "Connecting...", "Creating Profile");
        ApiRequest request = new ApiRequest();
        String post_data = buildSignUpJson(fname, lname, mobile, email, password, photo, type);
        request.sendRequest(this, this, "https://backend.example/m_sign_up", "kuchbhi", post_data, 1000);
        Log.d("post_data_check", "post_data: " + post_data);
    }

    /**
     * Returns "" if building the JSON fails, whereas buildSignUpJson returns null in that case.
     */
    private String buildSignInJson(String username, String password) {
        String output = "";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("email", username);
            jsonObject.put("pw", password);
            output = jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return output;
    }

    /**
     * The ispurchased field comes from the local "purchase" preferences through isPurchased, not
     * from the caller.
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

    /**
     * Checks connectivity first, then the trimmed email against emailPattern, then that the
     * password field is not empty. A valid form sends the request and returns before the error
     * code runs; otherwise only the first failing field gets an error marker.
     */
    private void onSignInClick(View view) {
        if (NetworkUtils.isInternetConnected(SignIn.this)) {
            EditText wrongInput;
            String msg;
            if (emailInput.getText().toString().trim().matches(emailPattern) && emailInput.getText().toString().trim().length() > 0) {
                if (passwordInput.getText().length() > 0) {
                    sendSignInRequest(emailInput.getText().toString().trim(), passwordInput.getText().toString().trim());
                    return;
                }
                msg = "Empty field";
                wrongInput = passwordInput;
            } else {
                msg = "Invalid Email";
                wrongInput = emailInput;
            }
            wrongInput.setError(msg);
        } else
            Toast.makeText(SignIn.this, "Please Connect to internet!!!", Toast.LENGTH_SHORT).show();

    }

    /**
     * Any status other than "fail" (compared ignoring case) is treated as success and must carry a
     * "data" object. A missing key throws JSONException, which is only printed, and the screen
     * stays open.
     */
    private void parseSignInResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.getString("status").equalsIgnoreCase("fail"))
                Toast.makeText(this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
            else {
                Toast.makeText(this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                JSONObject json_data = jsonObject.getJSONObject("data");
                String email = json_data.getString("email");
                Log.d("log_profile_image", "parse_response: " + json_data.getString("photo"));
                //set profile
                String profile_photo = json_data.getString("photo").equalsIgnoreCase(email + ".png") ? "https://backend.example" + json_data.getString("photo") : json_data.getString("photo");
                String mobile = json_data.getString("mobile");
                String first_name = json_data.getString("fname");
                String last_name = json_data.getString("lname");
                Boolean ispurchased = json_data.getBoolean("ispurchased");
                Log.d("data_check", "parse_response:purchases " + ispurchased);
                //save values in shared prefs
                saveProfileAndNavigate(profile_photo, email, first_name, last_name, mobile, ispurchased);
                //send purchase value to server
                if (!ispurchased)
                    sendPurchaseUpdate(email);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void onGoogleClick(View view) {
        startGoogleSignIn();
    }

    /**
     * Posts the email with the local purchase flag under tag 99; onStringLoaded only logs the
     * reply.
     */
    private void sendPurchaseUpdate(String email) {
        progressHud = AppUtils.createProgressHud(this, "Connecting...", "Saving...");
        ApiRequest request = new ApiRequest();
        String post_data = buildPurchaseJson(email);
        Log.d("api_hit", "request: " + post_data);
        request.sendRequest(this, this, "https://backend.example/m_app_purchases", "kuchbhi", post_data, 99);
    }

    /**
     * Returns "" if building the JSON fails.
     */
    private String buildPurchaseJson(String email) {
        String output = "";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("email", email);
            jsonObject.put("ispurchased", isPurchased());
            output = jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return output;
    }

    /**
     * Colours the action bar and the status bar with app_main_color; the window flags change only
     * when an action bar exists. It also loads previousScreen, which saveProfileAndNavigate later
     * reads.
     */
    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        Window window = getWindow();
        if (actionBar != null) {
            actionBar.setTitle("Sign In");
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.app_main_color)));
            if (window != null) {

                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(ContextCompat.getColor(SignIn.this, R.color.app_main_color));
            }
        }
        previousScreen = getIntent().getStringExtra("previous_screen");
    }

    /**
     * Besides finding the views, builds the Google sign-in client with an email request, which
     * startGoogleSignIn needs. The email button opens main_signup with acc_type "aerogms".
     */
    private void bindViews() {
        emailInput = (EditText) findViewById(R.id.et_emailId);
        passwordInput = (EditText) findViewById(R.id.et_password);
        signUpLink = (TextView) findViewById(R.id.tv_signup);
        signInButton = (Button) findViewById(R.id.btn_signin);
        signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();
        googleSignInClient = GoogleSignIn.getClient(this, signInOptions);
        Button google_button = (Button) findViewById(R.id.btn_google);
        google_button.setOnClickListener(this::onGoogleClick);
        Button email_button = (Button) findViewById(R.id.btn_email);
        email_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(AppUtils.createIntent(SignIn.this, main_signup.class).putExtra("acc_type", "aerogms"));
            }
        });
    }

    /**
     * The picker's result returns to onActivityResult with signInRequestCode.
     */
    private void startGoogleSignIn() {
        Intent signInIntent = googleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, signInRequestCode);
    }

    /**
     * Must run after bindViews, which assigns signInButton and signUpLink.
     */
    private void setListeners() {
        signInButton.setOnClickListener(this::onSignInClick);
        signUpLink.setOnClickListener(SignIn::ignoreClick);
    }

    /**
     * Reads the "purchased" flag from the "purchase" preferences; when the key is missing, both
     * the contains check and the default give false.
     */
    private Boolean isPurchased() {
        SharedPreferences prefs = getSharedPreferences("purchase", MODE_PRIVATE);
        if (prefs.contains("purchased"))
            return prefs.getBoolean("purchased", false);
        return false;
    }

    /**
     * A failed request of any tag shows the Volley error and dismisses the HUD that progressHud
     * currently holds.
     */
    @Override
    public void onStringError(VolleyError error, int requestCode) {
        Toast.makeText(this, "Error: " + error.toString(), Toast.LENGTH_SHORT).show();
        Log.d("volley_response", "Onerror: " + error.toString());
        progressHud.dismiss();
    }

    /**
     * Routes by tag: 1000 goes to parseSignUpResponse, 99 is only logged, and anything else (the
     * sign-in tag 2) goes to parseSignInResponse. The HUD is dismissed after parsing.
     */
    @Override
    public void onStringLoaded(String response, int requestCode) {
        Log.d("volley_response", "Onresponse: " + response);
        if (requestCode == 1000) {
            Log.d("volley_response", "Onresponse: sign_up" + response);
            parseSignUpResponse(response);
        } else if (requestCode == 99) {
            // the reply to the purchase update (m_app_purchases) carries no profile to sign in with
            Log.d("volley_response", "Onresponse: purchases" + response);
        } else
            parseSignInResponse(response);
        progressHud.dismiss();
    }

    /**
     * Only results with signInRequestCode reach handleSignInResult. resultCode is not checked,
     * because a failed or cancelled pick surfaces as a failed task, whose getResult throws
     * ApiException.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result returned from launching the Intent from GoogleSignInClient.getSignInIntent(...);
        if (requestCode == signInRequestCode) {
            // The Task returned from this call is always completed, no need to attach
            // a listener.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }

    }

    /**
     * Back opens main_activity instead of returning to the previous screen; this activity is not
     * finished here.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(SignIn.this, main_activity.class));
    }

    /**
     * Order matters: bindViews creates the views and the Google client, setupActionBar loads
     * previousScreen, and setListeners needs the bound views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);
        bindViews();
        setupActionBar();
        setListeners();
    }

    /**
     * The home arrow opens main_activity and still passes the item on to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            startActivity(new Intent(this, main_activity.class));
        }
        return super.onOptionsItemSelected(item);
    }
}
