/*
 * Fetches the signed-in user's saved shapes from the server and lists them, or shows a no-data
 * text when there are none. onCreate reads the stored email and, when one is present and a
 * connection exists, posts it through ApiRequest under request code 6. onStringLoaded routes each
 * reply by its code. Replies to 9 and 10 close the HUD that onHudReady handed over, start a fresh
 * fetch so the list shows the change, and toast the server's message. loadingDialog is replaced on
 * every fetch; refreshDialog changes only through onHudReady.
 */
package org.zaldenia.measureapp.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.util.ArrayList;

import org.zaldenia.measureapp.R;
import org.zaldenia.measureapp.adapter.PointInfoAdapter;
import org.zaldenia.measureapp.callbacks.ApiRequest;
import org.zaldenia.measureapp.callbacks.ObjectResultListener;
import org.zaldenia.measureapp.listener.HudReadyListener;
import org.zaldenia.measureapp.model.FeedEntry;
import org.zaldenia.measureapp.util.AppUtils;
import org.zaldenia.measureapp.util.NetworkUtils;
import org.zaldenia.measureapp.main_activity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the shapes the user saved from the measure screen (point info) for the email stored in
 * the "profile" preferences. callId 6 is the list fetch; 9 (delete) and 10 (rename) are sent by
 * PointInfoAdapter, which hands their HUD over through onHudReady.
 */
public class view_point_info extends AppCompatActivity implements HudReadyListener, ObjectResultListener {

    private SharedPreferences profilePrefs;

    KProgressHUD loadingDialog, refreshDialog;

    RecyclerView pointList;
    ArrayList<FeedEntry> points;

    TextView noDataText;

    /**
     * Each success reply builds a new list and installs a new adapter, so a refetch replaces the
     * rows rather than adding to them. A status other than success only toasts. A malformed reply
     * or a missing field is caught and printed, and the list already shown stays in place.
     */
    private void parsePointList(final String response) {
        try {
            JSONObject object = new JSONObject(response);
            if (object.getString("status").equalsIgnoreCase("success")) {
                points = new ArrayList<>();
                // As on the survey list, "no records found!" marks an empty result, sent without "data".
                JSONArray data = object.getString("message").equalsIgnoreCase("no records found!") ? new JSONArray() : object.getJSONArray("data");
                for (int i = 0; i < data.length(); i++) {
                    // Same fields as the survey list: the adapter shows u_id as the ID, the type
                    // picks the icon, polyname is the name and date the date.
                    JSONObject dataObject = data.getJSONObject(i);
                    FeedEntry entry = new FeedEntry();
                    entry.setAuthorImage(dataObject.getString("u_id"));
                    entry.setAuthorName(dataObject.getString("type"));
                    entry.setTitle(dataObject.getString("polyname"));
                    entry.setImageUrl(dataObject.getString("date"));
                    points.add(entry);
                }
                // Exactly one of the list and the no-data text is visible, and an empty result
                // shows the text.
                pointList.setVisibility(points.isEmpty() ? View.GONE : View.VISIBLE);
                noDataText.setVisibility(points.isEmpty() ? View.VISIBLE : View.GONE);
                // The activity is passed twice: once as the listener for the adapter's delete and
                // rename requests, and once as the receiver of their HUD.
                pointList.setAdapter(new PointInfoAdapter(this, points, this, this));
            } else {
                Toast.makeText(this, "Not getting data from server...!!!", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Toasts the server's message for a delete or rename only on a success status. Any other
     * status, or an unparsable reply, shows nothing.
     */
    private void handleActionResponse(final String response) {
        try {
            JSONObject object = new JSONObject(response);
            if (object.getString("status").equalsIgnoreCase("success")) {
                Toast.makeText(this, object.getString("message"), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With no connection, nothing is sent and loadingDialog keeps whatever HUD it held before.
     */
    private void showLoadingAndFetch() {
        if (NetworkUtils.isInternetConnected(this)) {
            // This HUD is dismissed for code 6 in onStringLoaded after parsing, or in
            // onStringError.
            loadingDialog = AppUtils.createProgressHud(this, "Connecting...", "Getting data...");
            new ApiRequest().sendRequest(this,
                    this,
                    "https://measure-api.example/m_get_point_info",
                    "kuchbhi",
                    buildFetchJson(),
                    6);
        } else {
            Toast.makeText(this, "Please Connect to internet!!!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The body is {"email": ...}, and an unset email is sent as an empty string.
     */
    private String buildFetchJson() {
        JSONObject object = new JSONObject();
        try {
            object.put("email", profilePrefs.getString("email", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    @Override
    public void onStringError(VolleyError error, int callId) {
        // The fetch HUD is dismissed for any failed request; the action HUD is dismissed only for
        // codes 9 and 10.
        loadingDialog.dismiss();
        if (callId == 10 || callId == 9)
            refreshDialog.dismiss();

        Toast.makeText(this, "Server Issue! Please try again!", Toast.LENGTH_SHORT).show();
        Log.d("json_hit_api", "Onerror: " + error.toString());
    }

    @Override
    public void onHudReady(KProgressHUD hud) {
        this.refreshDialog = hud;
    }

    @Override
    public void onStringLoaded(final String response, int callId) {
        if (callId == 6) {
            parsePointList(response);
            // The HUD is dismissed after parsing, so it stays up while the rows are built.
            loadingDialog.dismiss();
        } else if (callId == 10 || callId == 9) {
            // The action HUD closes first, then the refetch opens its own HUD. The toast follows,
            // so the message shows while the new list loads.
            refreshDialog.dismiss();
            showLoadingAndFetch();
            handleActionResponse(response);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back finishes this screen through super and also starts main_activity.
        startActivity(AppUtils.createIntent(this, main_activity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_demo2);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("View Point Info");
            actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.app_main_color)));
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        noDataText = (TextView) findViewById(R.id.tv_no_data);
        profilePrefs = getSharedPreferences("profile", Context.MODE_PRIVATE);

        pointList = (RecyclerView) findViewById(R.id.rv_info_active);
        pointList.setLayoutManager(new LinearLayoutManager(this));

        // With no stored email, no request is made and both views keep their layout visibility.
        if (!TextUtils.isEmpty(profilePrefs.getString("email", ""))) {
            showLoadingAndFetch();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every option, including the home-as-up arrow, starts main_activity. This screen is not
        // finished here.
        startActivity(AppUtils.createIntent(this, main_activity.class));
        return true;
    }
}
