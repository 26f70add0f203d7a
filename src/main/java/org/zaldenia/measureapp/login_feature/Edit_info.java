/*
 * Edits one profile detail chosen by the launching Intent. The "type" extra decides which input
 * section is shown and filled, either from the "value" extra or from a Bundle. The save menu item
 * writes that section's fields to its own private SharedPreferences file and then opens profile.
 * onCreate binds the views before filling them, so bindViews must run before populateFromIntent.
 * saveChanges finds the section to save by checking which layout is visible, so the visibility set
 * while filling is the state that links reading and writing.
 */
package org.zaldenia.measureapp.login_feature;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import org.zaldenia.measureapp.R;

public class Edit_info extends AppCompatActivity {
    LinearLayout websiteLayout, addressLayout, professionLayout, phoneLayout, nameLayout;
    EditText websiteField, phoneField, firstNameField, lastNameField, streetField, cityField, stateField, pincodeField, countryField;
    Spinner professionSpinner;
    /**
     * There is one preference file per section, named after that section and opened in
     * populateFromIntent. Each is written only by the matching branch of saveChanges.
     */
    SharedPreferences namePrefs, contactPrefs, professionPrefs, addressPrefs, websitePrefs;
    /**
     * Set to "website" only when the website section is saved; no other branch changes it.
     */
    String editedKey = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_info);
        bindViews();
        populateFromIntent();
    }

    /**
     * Looks up every input and section layout by id. Later methods use these fields without null
     * checks, so this has to run first.
     */
    private void bindViews() {
        websiteField = (EditText) findViewById(R.id.et_website);
        websiteLayout = (LinearLayout) findViewById(R.id.lay_website);
        addressLayout = (LinearLayout) findViewById(R.id.lay_address);
        professionLayout = (LinearLayout) findViewById(R.id.lay_profession);
        phoneLayout = (LinearLayout) findViewById(R.id.lay_phone);
        phoneField = (EditText) findViewById(R.id.et_phone);
        nameLayout = (LinearLayout) findViewById(R.id.lay_name);
        firstNameField = (EditText) findViewById(R.id.et_first_name);
        lastNameField = (EditText) findViewById(R.id.et_last_name);
        streetField = (EditText) findViewById(R.id.et_street);
        cityField = (EditText) findViewById(R.id.et_city);
        stateField = (EditText) findViewById(R.id.et_state);
        pincodeField = (EditText) findViewById(R.id.et_pincode);
        countryField = (EditText) findViewById(R.id.et_country);
        professionSpinner = (Spinner) findViewById(R.id.spn_profession);
    }

    private void populateFromIntent() {
        ActionBar actionBar = getSupportActionBar();
        Window window = getWindow();
        if (actionBar != null) {
            actionBar.setTitle("Update");
            actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.app_main_color)));

            //draw an opaque status bar in the app colour
            if (window != null) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(ContextCompat.getColor(this, R.color.app_main_color));
            }
        }
        // Both extras are read up front. type must be present because isEmpty is called on it, and
        // value is compared case-insensitively against keys or list entries below.
        String type = getIntent().getStringExtra("type");
        String value = getIntent().getStringExtra("value");
        // An empty type shows no section, but the preference handles below are still opened.
        if (!type.isEmpty()) {
            if (type.equalsIgnoreCase("website")) {
                websiteLayout.setVisibility(View.VISIBLE);
                websiteField.setText(value);

            } else if (type.equalsIgnoreCase("address")) {
                addressLayout.setVisibility(View.VISIBLE);
                // The address fields are filled from the "Address" Bundle extra only when value is
                // also "Address" in any case; otherwise the section is shown empty.
                if (type.equalsIgnoreCase("Address") && value.equalsIgnoreCase("Address")) {
                    Bundle bu = getIntent().getBundleExtra("Address");
                    if (bu != null) {
                        streetField.setText(bu.getString("street"));
                        cityField.setText(bu.getString("city"));
                        stateField.setText(bu.getString("state"));
                        pincodeField.setText(bu.getString("pincode"));
                        countryField.setText(bu.getString("country"));
                    }
                }
            } else if (type.equalsIgnoreCase("profession")) {
                professionLayout.setVisibility(View.VISIBLE);
                // The loop stops at the first entry matching value ignoring case and sets index 8
                // after each entry that does not match. A match therefore wins, no match leaves 8,
                // and an empty array leaves -1. For example, value equal to entry 3 gives 3, and
                // an unknown value gives 8.
                int index = -1;
                String[] professionArray = getResources().getStringArray(R.array.spn_profession);
                for (int i = 0; i < professionArray.length; i++) {
                    if (professionArray[i].equalsIgnoreCase(value)) {
                        index = i;
                        break;
                    }
                    // falls back to position 8 when no entry matches
                    index = 8;
                }
                professionSpinner.setSelection(index);

            } else if (type.equalsIgnoreCase("phone")) {
                phoneLayout.setVisibility(View.VISIBLE);
                phoneField.setText(value);

            } else if (type.equalsIgnoreCase("main")) {
                // The name section is shown only when value is also "main"; the first and last
                // names come from the "main" Bundle extra.
                if (value.equalsIgnoreCase("main")) {
                    nameLayout.setVisibility(View.VISIBLE);
                    Bundle bu = getIntent().getBundleExtra("main");
                    if (bu != null) {
                        firstNameField.setText(bu.getString("first_name"));
                        lastNameField.setText(bu.getString("last_name"));
                    }
                }
            }
        }

        // These are opened after the section is filled. saveChanges, which is reached only from
        // the menu, relies on these handles.
        namePrefs = getSharedPreferences("name", Context.MODE_PRIVATE);
        contactPrefs = getSharedPreferences("contact", Context.MODE_PRIVATE);
        websitePrefs = getSharedPreferences("website", Context.MODE_PRIVATE);
        addressPrefs = getSharedPreferences("address", Context.MODE_PRIVATE);
        professionPrefs = getSharedPreferences("profession", Context.MODE_PRIVATE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the save item is handled; returning false for anything else leaves the item to
        // default menu handling.
        if (item.getItemId() == R.id.menu_save) {
            saveChanges();
            return true;
        }
        return false;
    }

    /**
     * Saves the first visible section, checked in the order name, phone, website, address,
     * profession. It then opens profile with "view" naming that section and "editted" set to 1. A
     * failed check, or no visible section, returns without starting anything.
     */
    private void saveChanges() {
        Intent i;
        if (nameLayout.getVisibility() == View.VISIBLE) {
            SharedPreferences.Editor editor = namePrefs.edit();
            editor.putString("first_name", firstNameField.getText().toString().trim());
            editor.putString("last_name", lastNameField.getText().toString().trim());
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so profile can read the new values when it starts.
            editor.apply();
            i = new Intent(this, profile.class);
            i.putExtra("view", "name");
            i.putExtra("editted", 1);

        } else if (phoneLayout.getVisibility() == View.VISIBLE) {
            // The length check uses the untrimmed text, while the stored value is trimmed. A
            // 10-character entry or an empty field is saved; 9 characters, for example, shows the
            // error and stays on screen.
            if (phoneField.getText().length() == 10 || phoneField.getText().length() == 0) {
                SharedPreferences.Editor editor = contactPrefs.edit();
                editor.putString("contact", phoneField.getText().toString().trim());
                editor.apply();
                i = new Intent(this, profile.class);
                i.putExtra("view", "contact");
                i.putExtra("editted", 1);
            } else {
                phoneField.setError("Invalid No.");
                return;
            }

        } else if (websiteLayout.getVisibility() == View.VISIBLE) {
            SharedPreferences.Editor editor = websitePrefs.edit();
            editor.putString("website", websiteField.getText().toString().trim());
            editor.apply();
            editedKey = "website";
            i = new Intent(this, profile.class);
            i.putExtra("view", "website");
            i.putExtra("editted", 1);

        } else if (addressLayout.getVisibility() == View.VISIBLE) {
            SharedPreferences.Editor editor = addressPrefs.edit();
            editor.putString("street", streetField.getText().toString().trim());
            editor.putString("city", cityField.getText().toString().trim());
            editor.putString("state", stateField.getText().toString().trim());
            editor.putString("pincode", pincodeField.getText().toString().trim());
            editor.putString("country", countryField.getText().toString().trim());
            editor.apply();
            i = new Intent(this, profile.class);
            i.putExtra("view", "address");
            i.putExtra("editted", 1);

        } else if (professionLayout.getVisibility() == View.VISIBLE) {
            // Position 0 counts as no choice and is refused with a toast. The saved entry keeps
            // both the item text and its position as a string, so position 3 is stored as "3".
            if (professionSpinner.getSelectedItemPosition() > 0) {
                SharedPreferences.Editor editor = professionPrefs.edit();
                editor.putString("profession", professionSpinner.getSelectedItem().toString());
                editor.putString("index", String.valueOf(professionSpinner.getSelectedItemPosition()));
                editor.apply();
                i = new Intent(this, profile.class);
                i.putExtra("view", "profession");
                i.putExtra("editted", 1);
            } else {
                Toast.makeText(this, "Please Select profession to save.", Toast.LENGTH_SHORT).show();
                return;
            }

        } else
            return;

        // Reached only by branches that assigned i, since every other path has already returned.
        i.putExtra("parent", "edit");
        startActivity(i);
    }
}
