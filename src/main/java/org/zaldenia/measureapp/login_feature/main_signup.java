/*
 * Collects sign-up details for a new account, either typed in or prefilled from Google account
 * extras in the launching intent, checks them field by field and posts them as JSON to the sign-up
 * endpoint. onCreate binds the views, reads the intent extras into fields and wires the image and
 * submit clicks; a gallery image picked by the user comes back through onActivityResult and is
 * kept as a base64 string for the submit path. The server reply arrives through the
 * ObjectResultListener callbacks. On "success" the returned profile is stored in the "profile"
 * preferences and the main screen opens; on "exists" the user is sent to SignIn. Either callback
 * dismisses the progress HUD that was created before sending.
 */
package org.zaldenia.measureapp.login_feature;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.kaopiz.kprogresshud.KProgressHUD;

import org.zaldenia.measureapp.R;
import org.zaldenia.measureapp.callbacks.ApiRequest;
import org.zaldenia.measureapp.callbacks.ObjectResultListener;
import org.zaldenia.measureapp.util.AppUtils;
import org.zaldenia.measureapp.util.ImageUtils;
import org.zaldenia.measureapp.util.NetworkUtils;
import org.zaldenia.measureapp.main_activity;
import org.json.JSONObject;

public class main_signup extends AppCompatActivity implements ObjectResultListener {

    private EditText firstNameInput, lastNameInput, emailInput, passwordInput, mobileInput;
    private ImageView profileImageView, editPicSmallView;
    private Button signUpButton;

    /**
     * The empty defaults are replaced in setupViews by intent extras, which are null when an extra
     * is absent; that is why accountType is checked with TextUtils.isEmpty before use.
     */
    private String accountType = "", googleFirstName = "", googleLastName = "";
    private String photoUrl="" , email  ="", emailPattern = "[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*\\.[a-zA-Z]+";
    /**
     * Stays empty until the user picks an image, so a non-Google sign-up without a picture sends
     * an empty photo field.
     */
    private String base64Image = "";
    /**
     * Created only in sendSignUpRequest, so both network callbacks depend on a request having been
     * sent before they dismiss it.
     */
    private KProgressHUD progressHud;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_signup);

        // The views must be bound first, because setupViews and setListeners both use the view
        // fields.
        bindViews();

        setupViews();

        setListeners();
    }

    private void bindViews() {
        firstNameInput = (EditText) findViewById(R.id.et_first_name);
        lastNameInput = (EditText) findViewById(R.id.et_last_name);
        emailInput = (EditText) findViewById(R.id.et_email);
        passwordInput = (EditText) findViewById(R.id.et_password);
        mobileInput = (EditText) findViewById(R.id.et_mobile);
        profileImageView = (ImageView) findViewById(R.id.iv_pic);
        signUpButton = (Button) findViewById(R.id.btn_signup);
        editPicSmallView = (ImageView) findViewById(R.id.iv_edit_pic_small);
    }

    private void setupViews() {
        // setting the action bar color with heading
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        Window window = getWindow();
        // The status bar is coloured only when there is an action bar. The translucent flag is
        // cleared and system bar drawing is enabled so that setStatusBarColor takes effect.
        if(actionBar != null) {
            actionBar.setTitle("Sign Up");
            actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.app_main_color)));
            if (window != null) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(ContextCompat.getColor(this,R.color.app_main_color));
            }
        }

        // getting the type of login from the intent
        accountType = getIntent().getStringExtra("acc_type");
        googleFirstName = getIntent().getStringExtra("first_name");
        googleLastName = getIntent().getStringExtra("last_name");
        email = getIntent().getStringExtra("email");
        photoUrl = getIntent().getStringExtra("image");

        // "google" fills in and locks the name, email and photo. "aerogms" clears them. Any other
        // value, or a missing extra, leaves the layout defaults as they are.
        if(!TextUtils.isEmpty(accountType)) {

            // if the user type is google then prefilling the fields
            if(accountType.equalsIgnoreCase("google")) {
                // A disabled view gets no click callbacks, so Google users cannot replace the
                // Google photo through the picker listener.
                profileImageView.setEnabled(false);
                firstNameInput.setEnabled(false);
                lastNameInput.setEnabled(false);
                editPicSmallView.setVisibility(View.GONE);
                firstNameInput.setText(googleFirstName);
                lastNameInput.setText(googleLastName);
                // Glide loads the Google photo URL into the view asynchronously.
                com.bumptech.glide.Glide.with(this).load(photoUrl).into(profileImageView);
                emailInput.setText(email );
                emailInput.setEnabled(false);
            } else if(accountType.equalsIgnoreCase("aerogms")) {
                firstNameInput.setText("");
                lastNameInput.setText("");
                emailInput.setText("");
                profileImageView.setImageResource(R.drawable.nav_login);
            }

        }
        // Logs the purchase flag read from the "purchase" preferences; the same flag is sent as
        // "ispurchased" in the request JSON.
        Log.d("ispurchased", "onCreateThings: " + isPurchased());
    }

    private void setListeners() {

        // setting the listener for image picker
        profileImageView.setOnClickListener(view -> {onPickImageClick(view);
        });

        // listener for submit button
        signUpButton.setOnClickListener(view -> onSubmitClick(view));
    }

    private void onPickImageClick(View view) {
        openImagePicker();
    }

    /**
     * Checks run in a fixed order: internet, first name, last name, email pattern, mobile,
     * password. Only the first failing field gets an error and nothing is sent. The mobile number
     * is optional: if it is empty a placeholder is sent, and if it is given it must be exactly 10
     * characters, so "12345" shows "Invalid Mobile No".
     */
    private void onSubmitClick(View view) {
        // first checking the internet connection
        if(NetworkUtils.isInternetConnected(this)) {

            if(!TextUtils.isEmpty(firstNameInput.getText().toString())) {
                if(!TextUtils.isEmpty(lastNameInput.getText().toString())) {

                    // The input is trimmed before matching, so surrounding spaces do not make a
                    // valid address fail.
                    if(emailInput.getText().toString().trim().matches(emailPattern) && emailInput.getText().toString().trim().length() > 0) {

                        if(!TextUtils.isEmpty(mobileInput.getText().toString())) {
                            if(mobileInput.getText().toString().length() == 10) {

                                if(!TextUtils.isEmpty(passwordInput.getText().toString())) {

                                    // The length check counts the untrimmed text, so 6 characters
                                    // are needed before trim() is applied to the value that is
                                    // sent.
                                    if(passwordInput.getText().length() >= 6) {

                                        // getting the data to post
                                        String first_name ="", last_name = "", email_id = "", pass_word= "";
                                        String mobile = "";
                                        String photo = accountType;
                                        // Google sign-ups take the names and email from the intent
                                        // extras rather than the disabled fields, and send the
                                        // photo URL. Other accounts send the typed values and the
                                        // base64 image.
                                        if(!"google".equalsIgnoreCase(accountType)) {
                                            first_name = firstNameInput.getText().toString().trim();
                                            last_name = lastNameInput.getText().toString().trim();
                                            mobile = mobileInput.getText().toString().trim();
                                            pass_word = passwordInput.getText().toString().trim();
                                            email_id = emailInput.getText().toString().trim();
                                            photo = base64Image;

                                        } else {
                                            first_name = googleFirstName;
                                            last_name = googleLastName;
                                            mobile = mobileInput.getText().toString().trim();
                                            pass_word = passwordInput.getText().toString().trim();
                                            photo = photoUrl;
                                            email_id = email;

                                        }

                                        // send sign up request

                                        sendSignUpRequest(first_name, last_name, mobile, pass_word, email_id,photo, accountType);

                                    } else {
                                        passwordInput.setError("Minimum 6 character allowed");
                                    }

                                } else {
                                    passwordInput.setError("Empty Field");
                                }

                            } else {
                                mobileInput.setError("Invalid Mobile No");
                            }

                        } else {
                            // This is the path for an empty mobile number; it still needs a
                            // password of at least 6 characters.
                            if(!TextUtils.isEmpty(passwordInput.getText().toString())) {

                                if(passwordInput.getText().length() >= 6) {

                                    // getting the data to post
                                    String first_name ="", last_name = "", email_id = "", pass_word= "";
                                    // This placeholder is sent in place of a real number when the
                                    // mobile field is left empty.
                                    String mobile = "0000000000";

                                    String photo = accountType;
                                    if(!"google".equalsIgnoreCase(accountType)) {
                                        first_name = firstNameInput.getText().toString().trim();
                                        last_name = lastNameInput.getText().toString().trim();
                                        pass_word = passwordInput.getText().toString().trim();
                                        email_id = emailInput.getText().toString().trim();
                                        photo = base64Image;

                                    } else {
                                        first_name = googleFirstName;
                                        last_name = googleLastName;
                                        pass_word = passwordInput.getText().toString().trim();
                                        photo = photoUrl;
                                        email_id = email;
                                    }

                                    // send sign up request

                                    sendSignUpRequest(first_name, last_name, mobile, pass_word, email_id, photo, accountType);

                                } else {
                                    passwordInput.setError("Minimum 6 character allowed");
                                }

                            } else {
                                mobileInput.setError("Empty Field");
                            }
                        }

                    } else {
                        emailInput.setError("Invalid Field");
                    }

                } else {
                    lastNameInput.setError("Empty Field");
                }

            } else {
                firstNameInput.setError("Empty Field");
            }

        } else {
            Toast.makeText(this, "Please Connect to internet!!!",Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Request code 1 is the one onActivityResult checks for before reading the picked image.
     */
    private void openImagePicker() {
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(photoPickerIntent, 1);
    }


    /**
     * The parameters put email before the password, unlike sendSignUpRequest, so callers must pass
     * them in this order. Returns null if building the JSON throws.
     */
    private String buildRequestJson(String first_name, String last_name, String mobile,String email,
                                    String pass_word, String photo, String acc_type) {
        String result = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("fname", first_name);
            jsonObject.put("lname", last_name);
            jsonObject.put("mobile", mobile);
            jsonObject.put("email", email);
            jsonObject.put("pw", pass_word);
            jsonObject.put("photo", photo);
            jsonObject.put("acc_type", acc_type);
            jsonObject.put("ispurchased", isPurchased());
            // The string is taken before the password is masked, so the request body holds the
            // real password and only the logged copy shows "****".
            result = jsonObject.toString();
            // the password is masked before logging
            jsonObject.put("pw", "****");
            Log.d("volley_response", "make_json: " + jsonObject.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private void sendSignUpRequest(String first_name, String last_name, String mobile,String pass_word, String email, String Photo, String account_type) {
        // showing the progress dialog
        progressHud = AppUtils.createProgressHud(this, "Connecting...","Creating Profile");

        // send network request
        ApiRequest apiRequest = new ApiRequest();
        // The request body is built with the real password and photo; request code 1 is passed
        // back to both callbacks.
        apiRequest.sendRequest(this, this, "https://backend.example/m_sign_up", "kuchbhi", buildRequestJson(first_name, last_name, mobile, email, pass_word, Photo, account_type), 1);
        // A second JSON is built only for logging, with the password and photo replaced so neither
        // is written to the log.
        Log.d("post_data_check", "post_data: " + buildRequestJson(first_name, last_name, mobile, email, "****", "empty", account_type));

    }

    // parsing json for different cases

    private void parseResponse(String response) {
        // On "exists" the server message is shown and SignIn opens, with this screen left on the
        // back stack. On "success" the "data" object is read and saved. Any other status, invalid
        // JSON or a missing key shows the network-problem toast.
        String image = "", email = "", first_name = "", last_name= "", mobile = "";
        String status = "";
        String message  = "";
        try {
            JSONObject jsonObject = new JSONObject(response);
            status  = jsonObject.getString("status");
            if(status.equalsIgnoreCase("exists")) {
                message = jsonObject.getString("message");
                Toast.makeText(this, message ,Toast.LENGTH_SHORT).show();
                startActivity(AppUtils.createIntent(this, SignIn.class).putExtra("previous_screen", "no_point"));

            } else if (status.equalsIgnoreCase("success")) {
                message = jsonObject.getString("message");
                Toast.makeText(this, message ,Toast.LENGTH_SHORT).show();
                JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                email = jsonObject1.getString("email");
                if(jsonObject1.getString("acc_type").equalsIgnoreCase("google")) {
                    image = jsonObject1.getString("photo");
                } else if (!TextUtils.isEmpty(jsonObject1.getString("photo"))){
                    image = "https://backend.example" + jsonObject1.getString("photo");
                }
                Log.d("save_profile_pic", "parseResponse: " + image);
                first_name = jsonObject1.getString("fname");
                last_name = jsonObject1.getString("lname");
                mobile = jsonObject1.getString("mobile");
                saveProfileAndOpenMain(image, email, first_name,last_name, mobile);

            } else {
                Toast.makeText(this, "Network problem.Please try again.",Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Network problem.Please try again.",Toast.LENGTH_SHORT).show();
        }
    }

    // saving profile to shared preference and opening main activity
    private void saveProfileAndOpenMain(String image, String email, String first_name, String last_name, String mobile) {
        // Holds the profile fields of the signed-up user under fixed keys in the private "profile"
        // store.
        SharedPreferences sp = getSharedPreferences("profile",
                MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        if(image != null) {
            editor.putString("image", image);
        } else {
            editor.putString("image", "No image");
        }
        editor.putString("email", email);
        editor.putString("first_name",first_name);
        editor.putString("last_name",last_name);
        editor.putString("mobile",mobile);
        // apply() writes in the background, and finish() then removes sign-up from the back stack
        // once the main screen is started.
        editor.apply();

        // opening main activity
        startActivity(AppUtils.createIntent(this, main_activity.class));
        finish();
    }

    @Override
    public void onStringError(VolleyError error, int requestCode) {
        // The Volley error text is shown to the user and logged, and the HUD is then closed.
        Toast.makeText(this, "Error: " + error.toString(), Toast.LENGTH_SHORT).show();
        Log.d("constant_in_all_logs", "Onerror: signup : " + error.toString());
        progressHud.dismiss();

    }

    @Override
    public void onStringLoaded(String response, int requestCode) {
        Log.d("volley_response", "Onresponse: " + response);
        Log.d("constant_in_all_logs", "Onresponse: signup : " + response);
        // The reply is parsed before the HUD is dismissed; parsing may already have started
        // another activity.
        parseResponse(response);
        progressHud.dismiss();
    }

    /**
     * Defaults to false when no purchase has ever been stored.
     */
    private Boolean isPurchased() {
        boolean result = getSharedPreferences("purchase", MODE_PRIVATE)
                .getBoolean("purchased",  false);
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Handles only this screen's picker (code 1) with a confirmed result and a non-null URI; a
        // cancelled pick is ignored.
        if (requestCode == 1 && resultCode == RESULT_OK && data != null && data.getData() != null){

            try {
                Uri imageUri = data.getData();

                // make the image small and proper size
                Bitmap bitmap = ImageUtils.decodeSampledBitmap(ImageUtils.getRealPathFromUri(this, imageUri),
                        200, 200);

                Log.d("ImagePath ", "onActivityResult: " + data.getData().getPath() +
                        "\nreal path : "+ ImageUtils.getRealPathFromUri(this, imageUri)  + "\n base 64 : " + ImageUtils.encodeToBase64(bitmap));

                // This base64 string becomes the photo field of a non-Google sign-up. Any
                // exception while decoding or encoding is printed, and the pick is then dropped.
                base64Image = ImageUtils.encodeToBase64(bitmap);

                profileImageView.setImageBitmap(bitmap);

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}
