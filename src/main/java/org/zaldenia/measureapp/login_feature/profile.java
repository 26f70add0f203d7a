/*
 * Shows and edits the signed-in user's profile: name, email, phone, website, address, profession,
 * photo and a premium badge. Views are filled first from several SharedPreferences files. When
 * opened from the main screen, the profile is also fetched from the server, and the reply is
 * written back to those files. When reopened by the edit screen with the "editted" flag, the
 * stored edits are shown. The save menu item posts every shown field plus any newly picked photo
 * as JSON, and sign-out clears the files after Google sign-out succeeds.
 */
package org.zaldenia.measureapp.login_feature;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.kaopiz.kprogresshud.KProgressHUD;

import de.hdodenhof.circleimageview.CircleImageView;

import org.zaldenia.measureapp.R;
import org.zaldenia.measureapp.main_activity;
import org.zaldenia.measureapp.callbacks.ApiRequest;
import org.zaldenia.measureapp.callbacks.JsonResultListener;
import org.zaldenia.measureapp.callbacks.ObjectResultListener;
import org.zaldenia.measureapp.util.AppUtils;
import org.zaldenia.measureapp.util.ImageUtils;
import org.zaldenia.measureapp.util.NetworkUtils;
import org.json.JSONObject;

/**
 * Both listener interfaces are used: the save request reports through the string callbacks and the
 * profile fetch through the JSON callbacks, so neither callback checks the request code.
 */
public class profile extends AppCompatActivity implements JsonResultListener, ObjectResultListener {

    GoogleSignInOptions googleSignInOptions;
    GoogleSignInClient googleSignInClient;
    /**
     * Each HUD is created just before its request is sent: loadProgress before the fetch in
     * initFromPreferences, saveProgress in saveProfile. Only the matching callbacks dismiss them.
     */
    KProgressHUD loadProgress,saveProgress;
    LinearLayout phoneLayout,
            websiteLayout,
            addressLayout,
            professionLayout,
            topLayout;

    TextView firstNameView,
            lastNameView,
            phoneView,
            emailView,
            websiteView,
            streetView,
            cityView,
            stateView,
            pincodeView,
            countryView,
            professionView,
            premiumView;
    CircleImageView profileImage;
    /**
     * Base64 form of the photo picked in onActivityResult. It stays empty until a photo is picked,
     * and makeJson sends it as "photo".
     */
    String encodedPhoto="";
    /**
     * Set to 1 from the "editted" intent extra or after a photo is picked; the save menu item
     * sends data only when it is 1.
     */
    int editedFlag = 0;
    MenuItem saveMenuItem = null;

    /**
     * profilePrefs and imagePrefs both open the file named "profile", so an image written through
     * imagePrefs is the one read back as "image" through profilePrefs, and clearing profilePrefs
     * clears it too.
     */
    private SharedPreferences profilePrefs,namePrefs,contactPrefs,websitePrefs,addressPrefs,professionPrefs,imagePrefs;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        // Views must be bound before initFromPreferences writes to them, and listeners are
        // attached last.
        bindViews();
        initFromPreferences();
        setClickListeners();
    }

    private void bindViews() {
        phoneLayout = (LinearLayout) findViewById(R.id.lay_phone);
        websiteLayout = (LinearLayout) findViewById(R.id.lay_website);
        addressLayout = (LinearLayout) findViewById(R.id.lay_address);
        professionLayout = (LinearLayout) findViewById(R.id.lay_profession);
        emailView = (TextView) findViewById(R.id.tv_email);
        websiteView = (TextView) findViewById(R.id.tv_website);
        streetView = (TextView) findViewById(R.id.tv_street);
        cityView = (TextView) findViewById(R.id.tv_city);
        stateView = (TextView) findViewById(R.id.tv_state);
        pincodeView = (TextView) findViewById(R.id.tv_pincode);
        countryView = (TextView) findViewById(R.id.tv_country);
        professionView = (TextView) findViewById(R.id.tv_profession);
        firstNameView = (TextView) findViewById(R.id.tv_first_name);
        lastNameView = (TextView) findViewById(R.id.tv_last_name);
        profileImage = (CircleImageView) findViewById(R.id.iv_pic);
        phoneView = (TextView) findViewById(R.id.tv_phone);
        topLayout = (LinearLayout) findViewById(R.id.lay_top);
        premiumView = (TextView) findViewById(R.id.tv_premium);
    }

    private void initFromPreferences() {
        ActionBar actionBar = getSupportActionBar();
        Window window = this.getWindow();
        if (actionBar != null) {
            actionBar.setTitle("Profile");
            actionBar.setBackgroundDrawable(new ColorDrawable(this.getResources().getColor(R.color.app_main_color)));
            if (window != null) {
                // The translucent-status flag is cleared and system-bar drawing enabled because
                // setStatusBarColor only takes effect with that combination; this runs only when
                // an action bar exists.
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(ContextCompat.getColor(this, R.color.app_main_color));
            }
        }

        googleSignInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        // The edit screen reopens this activity with "editted" set to 1 and a "view" extra naming
        // the section that was changed; any other launch leaves the flag at 0.
        editedFlag = getIntent().getIntExtra("editted",0);
        Log.d("intent", "onCreate: " + editedFlag);
        // The client is only used by signOut.
        googleSignInClient = GoogleSignIn.getClient(this, googleSignInOptions);

        //init shared preferences
        profilePrefs = getSharedPreferences("profile", MODE_PRIVATE);
        namePrefs = getSharedPreferences("name", MODE_PRIVATE);
        contactPrefs = getSharedPreferences("contact", MODE_PRIVATE);
        websitePrefs = getSharedPreferences("website", MODE_PRIVATE);
        addressPrefs = getSharedPreferences("address", MODE_PRIVATE);
        professionPrefs = getSharedPreferences("profession", MODE_PRIVATE);
        // Same file as profilePrefs, opened under a second field.
        imagePrefs = getSharedPreferences("profile", MODE_PRIVATE);

        // Everything below, including the server fetch and the restore of edits, runs only when
        // the "profile" file holds both name keys. A user without stored names sees empty views.
        if (profilePrefs.contains("first_name") && profilePrefs.contains("last_name")) {
            // Names are shown only when both are non-empty. A stored pair like "Ann" and "" leaves
            // both views untouched.
            if (!TextUtils.isEmpty(profilePrefs.getString("first_name", "")) && !TextUtils.isEmpty(profilePrefs.getString("last_name", ""))) {
                Log.d("profile_sp", "onCreate: " + profilePrefs.getString("name", ""));
                firstNameView.setText(profilePrefs.getString("first_name",""));
                lastNameView.setText(profilePrefs.getString("last_name",""));
            }
            if (!TextUtils.isEmpty(profilePrefs.getString("image", ""))) {
                Log.d("profile_sp", "onCreate: " + profilePrefs.getString("image", ""));
                // The stored text "No Image" falls to the default drawable, and any other
                // non-empty value is loaded as an image source.
                if (!TextUtils.isEmpty(profilePrefs.getString("image", "")) && !profilePrefs.getString("image", "").equalsIgnoreCase("No Image")) {
                    Glide.with(this).load(profilePrefs.getString("image", "")).into(profileImage);
                }
                else
                    profileImage.setImageResource(R.drawable.nav_login);
            }
            if (!TextUtils.isEmpty(profilePrefs.getString("email", ""))) {
                emailView.setText(profilePrefs.getString("email", ""));
            }

            //getting parent view from intent
            String parentView = getIntent().getStringExtra("parent");
            Log.d("check", "onCreate: " + parentView);
            // Only a "main" parent triggers a fetch, and only with a stored email and a network
            // connection. The reply arrives in onJsonResult or onJsonError.
            if (!TextUtils.isEmpty(parentView) && parentView.equalsIgnoreCase("main")) {
                String userMail = profilePrefs.getString("email","");
                if(!TextUtils.isEmpty(userMail)){
                    if(NetworkUtils.isInternetConnected(this)) {
                        // Created before fetchProfile so that onJsonResult and onJsonError have a
                        // HUD to dismiss.
                        loadProgress = AppUtils.createProgressHud(this,"Connecting...","Getting data...");
                        fetchProfile(userMail);
                    }
                    else
                        Toast.makeText(this,"Please Connect to internet!!!",Toast.LENGTH_SHORT).show();
                }
            }



            //getting edited flag from intent
            if (editedFlag == 1) {
                // All sections are restored first; the branch below then re-applies only the
                // section named by "view", using the same values it just read.
                restoreFromPreferences();
                // When "editted" is 1, the "view" extra is expected to be present, because it is
                // compared with no null check.
                String viewedParent = getIntent().getStringExtra("view");
                if (viewedParent.equalsIgnoreCase("name")) {
                    if (namePrefs.contains("first_name") && namePrefs.contains("last_name")) {
                        firstNameView.setText(namePrefs.getString("first_name", ""));
                        lastNameView.setText(namePrefs.getString("last_name", ""));
                    }
                } else if (viewedParent.equalsIgnoreCase("contact")) {
                    if (contactPrefs.contains("contact"))
                        phoneView.setText(contactPrefs.getString("contact", ""));
                } else if (viewedParent.equalsIgnoreCase("website")) {
                    if (websitePrefs.contains("website"))
                        websiteView.setText(websitePrefs.getString("website", ""));
                } else if (viewedParent.equalsIgnoreCase("address")) {
                    // The address is shown only when all five keys exist; a partial set leaves all
                    // five views as they were.
                    if (addressPrefs.contains("street") &&
                            addressPrefs.contains("city") &&
                            addressPrefs.contains("state") &&
                            addressPrefs.contains("pincode") &&
                            addressPrefs.contains("country")) {
                        streetView.setText(addressPrefs.getString("street", ""));
                        cityView.setText(addressPrefs.getString("city", ""));
                        stateView.setText(addressPrefs.getString("state", ""));
                        countryView.setText(addressPrefs.getString("country", ""));
                        pincodeView.setText(addressPrefs.getString("pincode", ""));
                    }
                } else if (viewedParent.equalsIgnoreCase("profession")) {
                    if (professionPrefs.contains("profession"))
                        professionView.setText(professionPrefs.getString("profession", ""));
                }
            }
        }
    }

    /**
     * Copies every section from its own preferences file into the views, skipping any section
     * whose keys are absent. Name needs both keys, and address needs all five. A stored empty
     * image shows the default drawable. Any other image value is loaded with memory and disk
     * caching turned off, so a new picture behind an unchanged address is fetched again rather
     * than served stale.
     */
    private void restoreFromPreferences() {
        if (namePrefs.contains("first_name") && namePrefs.contains("last_name")) {
            firstNameView.setText(namePrefs.getString("first_name", ""));
            lastNameView.setText(namePrefs.getString("last_name", ""));
        }
        if (contactPrefs.contains("contact"))
            phoneView.setText(contactPrefs.getString("contact", ""));
        if (websitePrefs.contains("website"))
            websiteView.setText(websitePrefs.getString("website", ""));
        if (addressPrefs.contains("street") &&
                addressPrefs.contains("city") &&
                addressPrefs.contains("state") &&
                addressPrefs.contains("pincode") &&
                addressPrefs.contains("country")) {
            streetView.setText(addressPrefs.getString("street", ""));
            cityView.setText(addressPrefs.getString("city", ""));
            stateView.setText(addressPrefs.getString("state", ""));
            countryView.setText(addressPrefs.getString("country", ""));
            pincodeView.setText(addressPrefs.getString("pincode", ""));

        }
        if (professionPrefs.contains("profession"))
            professionView.setText(professionPrefs.getString("profession", ""));
        if (imagePrefs.contains("image")) {
            if (imagePrefs.getString("image", "").equalsIgnoreCase(""))
                profileImage.setImageResource(R.drawable.nav_login);
            else
                Glide.with(this).load(imagePrefs.getString("image", ""))
                        .apply(RequestOptions.skipMemoryCacheOf(true))
                        .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                        .into(profileImage);
        }
    }

    /**
     * Each section opens Edit_info with a "type" and the current "value" text. The address and
     * name sections also pass a Bundle keyed by the same string as their "type" extra, "Address"
     * or "main", holding the trimmed field texts.
     */
    private void setClickListeners() {
        phoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(profile.this, Edit_info.class);
                i.putExtra("type", "phone");
                i.putExtra("value", phoneView.getText().toString());
                startActivity(i);
            }
        });
        websiteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(profile.this, Edit_info.class);
                i.putExtra("type", "Website");
                i.putExtra("value", websiteView.getText().toString());
                startActivity(i);
            }
        });

        // The "value" extra here is the literal "Address"; the actual fields travel in the Bundle
        // under that key.
        addressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(profile.this, Edit_info.class);
                i.putExtra("type", "Address");
                i.putExtra("value", "Address");
                Bundle data = new Bundle();
                data.putString("street", streetView.getText().toString().trim());
                data.putString("city", cityView.getText().toString().trim());
                data.putString("state", stateView.getText().toString().trim());
                data.putString("pincode", pincodeView.getText().toString().trim());
                data.putString("country", countryView.getText().toString().trim());
                i.putExtra("Address", data);
                startActivity(i);
            }
        });

        professionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(profile.this, Edit_info.class);
                i.putExtra("type", "Profession");
                i.putExtra("value", professionView.getText().toString());
                startActivity(i);
            }
        });
        // Tapping the top area edits the first and last name together through the "main" bundle.
        topLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(profile.this, Edit_info.class);
                i.putExtra("type", "main");
                i.putExtra("value", "main");
                Bundle data = new Bundle();
                data.putString("first_name", firstNameView.getText().toString().trim());
                data.putString("last_name", lastNameView.getText().toString().trim());
                i.putExtra("main", data);
                startActivity(i);
            }
        });
        // Tapping the photo opens the gallery picker instead of Edit_info.
        profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickImage();
            }
        });

    }

    private void pickImage() {
        Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Request code 1 is the value onActivityResult checks before reading the picked image.
        startActivityForResult(pick, 1);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater inflater = getMenuInflater();
        // Both menu resources are inflated into the same menu, so the sign-out and save items
        // appear side by side.
        inflater.inflate(R.menu.menu_signout, menu);
        inflater.inflate(R.menu.menu_save,menu);
        saveMenuItem = menu.findItem(R.id.menu_save);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // signOut returns true at once. The actual clearing happens later in its completion
        // listener.
        if (item.getItemId() == R.id.menu_signout)
            return signOut();
        else if(item.getItemId() == R.id.menu_save){
            if(NetworkUtils.isInternetConnected(this)){
                // A save is sent only after an edit or a photo pick has set editedFlag to 1.
                // Otherwise the user is told to update data first and false is returned.
                if(editedFlag==1){
                    Toast.makeText(this,"Save",Toast.LENGTH_SHORT).show();
                    saveProfile();
                    return true;
                }
                else
                    Toast.makeText(this,"Update data first to save.",Toast.LENGTH_SHORT).show();
            }
            else
                Toast.makeText(this,"Please Connect to internet!!!",Toast.LENGTH_SHORT).show();
        }
        // Returning false for unhandled items, and for refused saves, leaves the event to default
        // menu handling.
        return false;
    }

    private Boolean signOut() {
        // Local data is cleared only if the Google sign-out task succeeds. On failure nothing is
        // cleared and no message is shown.
        googleSignInClient.signOut().addOnCompleteListener(this, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {
                    // Clearing profilePrefs also removes the stored image and email, since
                    // imagePrefs shares this file.
                    profilePrefs.edit().clear().apply();
                    FirebaseAuth.getInstance().signOut();
                    namePrefs.edit().clear().apply();
                    contactPrefs.edit().clear().apply();
                    websitePrefs.edit().clear().apply();
                    addressPrefs.edit().clear().apply();
                    professionPrefs.edit().clear().apply();
                    // The main screen is started from the application context; this activity
                    // itself is not finished here.
                    Intent i = new Intent(getApplicationContext(), main_activity.class);
                    startActivity(i);
                    Toast.makeText(profile.this, "Succesfully signed out.", Toast.LENGTH_SHORT).show();
                }
            }
        });
        return true;
    }

    /**
     * Sends the JSON from makeJson as request code 3 through ApiRequest.sendRequest. The reply
     * comes back through onStringLoaded or onStringError, and both dismiss saveProgress.
     */
    private void saveProfile(){
        saveProgress = AppUtils.createProgressHud(this,"Connecting...","Saving information");
        new ApiRequest().sendRequest(this,this,"https://profile-api.example/m_updateprofile","kuchbhi",makeJson(),3);
        // makeJson runs a second time here just for the log, rebuilding the same string from the
        // views.
        Log.d("post_response", "post_data: profile_data_post :" + makeJson());
    }

    private void fetchProfile(String email) {
        // The email is URL-encoded so characters such as "+" or "@" arrive intact in the query.
        // The reply comes back as request code 4 through onJsonResult or onJsonError.
        new ApiRequest().fetchJson(this, "https://profile-api.example/m_getprofile?email=" + Uri.encode(email), this, 4);
    }

    @Override
    public void onBackPressed() {
        // Back always opens the main screen. super is not called, so the default finish does not
        // happen here.
        Intent backIntent = AppUtils.createIntent(this,main_activity.class);
        startActivity(backIntent);
    }

    /**
     * Builds the save body from the trimmed view texts, so what is saved is exactly what is shown.
     * For example, phone "  123 " gives {"email":"…","data":{"mobile":"123",…,"photo":""}} when no
     * photo was picked. If any put throws, the error is only printed and the empty string is
     * returned.
     */
    private String makeJson() {
        String json = "";
        try {
            JSONObject parentObj = new JSONObject();
            parentObj.put("email",emailView.getText().toString().trim());
            JSONObject dataChild = new JSONObject();
            dataChild.put("fname", firstNameView.getText().toString().trim());
            dataChild.put("lname", lastNameView.getText().toString().trim());
            dataChild.put("mobile",phoneView.getText().toString().trim());
            dataChild.put("website",websiteView.getText().toString().trim());
            dataChild.put("street",streetView.getText().toString().trim());
            dataChild.put("city",cityView.getText().toString().trim());
            dataChild.put("state",stateView.getText().toString().trim());
            dataChild.put("pincode", pincodeView.getText().toString().trim());
            dataChild.put("country",countryView.getText().toString().trim());
            dataChild.put("profession",professionView.getText().toString().trim());
            // encodedPhoto is empty unless a photo was picked in this activity instance.
            dataChild.put("photo", encodedPhoto);
            parentObj.put("data",dataChild);
            Log.d("json", "make_json: " + parentObj.toString());
            json = parentObj.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * A status of "exists" or "success" shows the server's message, and "success" also opens the
     * main screen. Any other status gets a generic retry toast. Unparseable replies or missing
     * keys are only printed.
     */
    private void handleSaveResponse(String response) {
        try {
            JSONObject res = new JSONObject(response);
            if(res.getString("status").equalsIgnoreCase("exists"))
                Toast.makeText(this,res.getString("message"),Toast.LENGTH_SHORT).show();
            else if(res.getString("status").equalsIgnoreCase("success")){
                Toast.makeText(this,res.getString("message"),Toast.LENGTH_SHORT).show();
                startActivity(AppUtils.createIntent(this, main_activity.class));
            }
            else
                Toast.makeText(this,"Network problem.Please try again.",Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /******* Api Callbacks ********/

    @Override
    public void onStringError(VolleyError error, int requestCode) {
        // saveProgress is the HUD created by saveProfile; the failed save only dismisses it and
        // logs.
        saveProgress.dismiss();
        Log.d("post_response", "Onerror: " + error.toString());
    }

    @Override
    public void onStringLoaded(String response, int requestCode) {
        Log.d("post_response", "Onresponse: " + response);
        // The reply is handled before the HUD is dismissed, so on success the main screen is
        // started first.
        handleSaveResponse(response);
        saveProgress.dismiss();
    }

    @Override
    public void onJsonResult(JSONObject response, int requestCode) {
        Log.d("profile_get_edit", "response_obj: " + response.toString());
        // Views and preferences are updated before loadProgress is dismissed.
        applyProfileResponse(response);
        loadProgress.dismiss();
    }

    /**
     * The server sends absent values as the text "null", which is why fields are compared with
     * "null". An absent field shows a prompt as the view's hint and is stored as "".
     */
    private void applyProfileResponse(JSONObject response){
        try{
            // Any status other than "success" leaves the views and every preferences file
            // untouched.
            if(response.getString("status").equalsIgnoreCase("success")){
                SharedPreferences.Editor nameEditor = namePrefs.edit();
                SharedPreferences.Editor contactEditor = contactPrefs.edit();
                SharedPreferences.Editor websiteEditor = websitePrefs.edit();
                SharedPreferences.Editor addressEditor = addressPrefs.edit();
                SharedPreferences.Editor professionEditor = professionPrefs.edit();
                SharedPreferences.Editor imageEditor = imagePrefs.edit();
                // A missing key makes getString throw, and the catch at the end only prints.
                // Fields handled before the missing one stay applied. For example, with no
                // "website" key the name, email and contact are already shown and saved, but the
                // website, profession, address, photo and badge are skipped.
                JSONObject data = response.getJSONObject("data");
                firstNameView.setText(data.getString("fname"));
                lastNameView.setText(data.getString("lname"));
                nameEditor.putString("first_name",data.getString("fname"));
                nameEditor.putString("last_name",data.getString("lname"));
                nameEditor.apply();
                // The email is shown but not written to any preferences file here.
                emailView.setText(data.getString("email"));
                if(data.getString("mobile").equalsIgnoreCase("null")) {
                    // A hint shows only while the view's text is empty, so text already present
                    // from preferences stays visible over it.
                    phoneView.setHint("Add your mobile number");
                    contactEditor.putString("contact","");
                }
                else{
                    phoneView.setText(data.getString("mobile"));
                    contactEditor.putString("contact",data.getString("mobile"));
                }
                contactEditor.apply();

                if(data.getString("website").equalsIgnoreCase("null")){
                    websiteView.setHint("Add your website");
                    websiteEditor.putString("website","");
                }
                else {
                    websiteView.setText(data.getString("website"));
                    websiteEditor.putString("website",data.getString("website"));
                }
                websiteEditor.apply();
                if(data.getString("profession").equalsIgnoreCase("null")){
                    professionView.setHint("Add your profession");
                    professionEditor.putString("profession","");
                }
                else {
                    professionView.setText(data.getString("profession"));
                    professionEditor.putString("profession",data.getString("profession"));
                }
                professionEditor.apply();
                // When all five address parts are "null", only the street view gets a prompt
                // and nothing is written. Otherwise a "null" part blanks its view but keeps any
                // value already stored under its key.
                if(data.getString("street").equalsIgnoreCase("null") &&
                        data.getString("city").equalsIgnoreCase("null") &&
                        data.getString("state").equalsIgnoreCase("null") &&
                        data.getString("pincode").equalsIgnoreCase("null") &&
                        data.getString("country").equalsIgnoreCase("null"))
                    streetView.setHint("Add your Address here");
                else {
                    if(data.getString("street").equalsIgnoreCase("null")){
                        streetView.setText("");
                    }
                    else {
                        streetView.setText(data.getString("street"));
                        addressEditor.putString("street",data.getString("street"));
                    }
                    if(data.getString("city").equalsIgnoreCase("null")){
                        cityView.setText("");
                    }
                    else {
                        cityView.setText(data.getString("city"));
                        addressEditor.putString("city",data.getString("city"));
                    }
                    if(data.getString("state").equalsIgnoreCase("null")){
                        stateView.setText("");
                    }
                    else {
                        stateView.setText(data.getString("state"));
                        addressEditor.putString("state",data.getString("state"));
                    }
                    if(data.getString("pincode").equalsIgnoreCase("null")){
                        pincodeView.setText("");
                    }
                    else {
                        pincodeView.setText(data.getString("pincode"));
                        addressEditor.putString("pincode",data.getString("pincode"));
                    }
                    if(data.getString("country").equalsIgnoreCase("null")){
                        countryView.setText("");
                    }
                    else {
                        countryView.setText(data.getString("country"));
                        addressEditor.putString("country",data.getString("country"));
                    }
                    // Address edits are committed only in this branch; the all-"null" branch
                    // writes nothing.
                    addressEditor.apply();
                }
                Log.d("photo_get", "parseResponse_GET: " + data.getString("photo"));
                // The photo is skipped for "No Image" or an empty value, and the view keeps
                // whatever initFromPreferences loaded.
                if(!data.getString("photo").equalsIgnoreCase("No Image") && !data.getString("photo").equalsIgnoreCase("")){
                    String photoSource = resolvePhotoSource(data.getString("photo"));
                    // Sources other than "google" are relative paths, so the server host is
                    // prefixed before the value is stored as "image". A "google" photo is stored
                    // exactly as received.
                    imageEditor.putString("image",photoSource.equalsIgnoreCase("google") ? data.getString("photo") : "https://profile-api.example"+data.getString("photo"));
                    Log.d("check_check", "parseResponse_GET: " + "https://profile-api.example"+data.getString("photo"));
                    imageEditor.apply();
                    if(photoSource.equalsIgnoreCase("google")){
                        // The image is loaded with both caches off, so a replaced photo at the
                        // same address shows the new picture.
                        Glide.with(this).load(ApiRequest.resolveUrl(data.getString("photo")))
                                .apply(RequestOptions.skipMemoryCacheOf(true))
                                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                                .into(profileImage);
                    }
                    else{
                        Glide.with(this).load(ApiRequest.resolveUrl("https://profile-api.example"+data.getString("photo")))
                                .apply(RequestOptions.skipMemoryCacheOf(true))
                                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                                .into(profileImage);
                    }
                }
                // getBoolean throws if "ispurchased" is absent or not a boolean. The badge is only
                // ever turned on here, never hidden.
                if(data.getBoolean("ispurchased")){
                    showPremiumBadge();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private String resolvePhotoSource(String photoName){
        String[] splitStr = photoName.split("/");
        Log.d("checking_task", "split_string: original : " + photoName);
        String source = "google";
        if(splitStr[1].startsWith("profile_images")){
            source = "aerogms";
        }
        Log.d("checking_task", "split_string: original : " + source + "\nseprated :" + splitStr[1]);
        return source;
    }


    @Override
    public void onJsonError(VolleyError error, int requestCode) {
        // loadProgress is the HUD created just before fetchProfile; a failed fetch only dismisses
        // it and logs, and the preference-loaded values stay.
        loadProgress.dismiss();
        Log.d("profile_get_edit", "error_obj: " + error.toString());
    }

    /******* Image Loading *********/

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 ties this result to pickImage; a cancelled pick returns a result other
        // than RESULT_OK and changes nothing.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            if (data != null && data.getData() != null) {
                try {
                    Uri imageUri = data.getData();
                    // The picked content URI is turned into a file path and decoded with 200 by
                    // 200 passed as the sampling target, keeping the Base64 payload small.
                    Bitmap bm = ImageUtils.decodeSampledBitmap(ImageUtils.getRealPathFromUri(this, imageUri), 200, 200);
                    Log.d("ImagePath ", "onActivityResult: " + imageUri.getPath() + "\nreal path : " + ImageUtils.getRealPathFromUri(this, imageUri) + "\n base 64 : " + ImageUtils.encodeToBase64(bm));
                    // The encoded photo only goes out on the next save through makeJson; setting
                    // editedFlag lets that save proceed even with no text edits.
                    encodedPhoto = ImageUtils.encodeToBase64(bm);
                    profileImage.setImageBitmap(bm);
                    editedFlag = 1;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    private void showPremiumBadge(){
        // Premium status is shown by the visible label plus a yellow border around the photo.
        premiumView.setVisibility(View.VISIBLE);
        profileImage.setBorderColor(getResources().getColor(R.color.yellow));
    }

}
