/*
 * Lists the surveys stored for the profile email and reloads that list after actions taken from
 * its rows. onCreate sets up the action bar, opens the "profile" preferences and the RecyclerView,
 * then calls showLoadingAndFetch, which sends the email with call id 6 when online.
 * parseSurveyList turns the reply into FeedEntry rows for PointListAdapter, or shows the no-data
 * text. The adapter gets this activity as both HudReadyListener and ObjectResultListener.
 * onHudReady stores the display it is given as refreshDialog, and replies with ids 9 or 10 close
 * it, refetch the list and show the server's message.
 */
package org.zaldenia.measureapp.survey.view_n_edit;

import android.content.Context;
import android.content.Intent;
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
import org.zaldenia.measureapp.adapter.PointListAdapter;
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

public class view_survey_info extends AppCompatActivity implements HudReadyListener, ObjectResultListener {

    private SharedPreferences profilePrefs;

    KProgressHUD loadingDialog, refreshDialog;

    RecyclerView surveyList;
    ArrayList<FeedEntry> surveys;

    TextView noDataText;

    private void parseSurveyList(final String response) {
        try {
            JSONObject object = new JSONObject(response);
            if (object.getString("status")
                    .equalsIgnoreCase("success")) {

                // The message "no records found!", in any letter case, hides the list and shows
                // the no-data text without reading "data".
                if (object.getString("message")
                        .equalsIgnoreCase("no records found!")) {
                    surveyList.setVisibility(View.GONE);
                    noDataText.setVisibility(View.VISIBLE);
                } else {
                    surveys = new ArrayList<>();
                    JSONArray data = object.getJSONArray("data");
                    Log.d("json_hit_api", "parse_response: " + data.length());

                    if (data.length() > 0) {
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject dataObject = data.getJSONObject(i);
                            FeedEntry entry = new FeedEntry();

                            // Each row's server values type, u_id, date and polyname go into
                            // FeedEntry through these four setters, in that order.
                            entry.setAuthorName(dataObject.getString("type"));
                            entry.setAuthorImage(dataObject.getString("u_id"));
                            entry.setImageUrl(dataObject.getString("date"));
                            entry.setTitle(dataObject.getString("polyname"));

                            surveys.add(entry);
                        }
                        Log.d("json_hit_api", "parse_response: list_size :" + surveys.size());

                    } else {

                        // An empty array also hides the list, yet an adapter holding the empty
                        // list is still attached below.
                        surveyList.setVisibility(View.GONE);
                        noDataText.setVisibility(View.VISIBLE);

                    }

                    PointListAdapter adapter = new PointListAdapter(this,
                            surveys,
                            this,
                            view_survey_info.this);
                    surveyList.setAdapter(adapter);
                }

            } else {
                //If got any server error

                Toast.makeText(view_survey_info.this,
                        "Not getting data from server...!!!",
                        Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            // A missing key in any row throws to here, so no adapter is attached and the previous
            // list stays on screen.
            e.printStackTrace();
        }
    }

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

    private void fetchSurveys() {

        ApiRequest apiRequest = new ApiRequest();
        // With no stored email, no request is sent and neither callback runs, so the loading
        // display is closed here.
        if (!TextUtils.isEmpty(profilePrefs.getString("email", ""))) {
            apiRequest.sendRequest(this,
                    this,
                    "https://survey-server.example/m_get_survey_info",
                    "kuchbhi",
                    buildFetchJson(),
                    6);
        } else {
            loadingDialog.dismiss();
        }

    }

    private void showLoadingAndFetch() {
        // Offline, no display is created and nothing is fetched; only a toast is shown.
        if (NetworkUtils.isInternetConnected(this)) {

            // Each call replaces loadingDialog with a new display, which the id 6 reply or any
            // error closes.
            loadingDialog = AppUtils.createProgressHud(this,
                    "Connecting...",
                    "Getting data...");

            fetchSurveys();

        } else {
            Toast.makeText(this, "Please Connect to internet!!!", Toast.LENGTH_SHORT).show();
        }
    }

    private String buildFetchJson() {

        JSONObject object = null;
        String data = "";
        try {
            object = new JSONObject();
            // The email key is added only when one is stored; otherwise the body is the empty
            // object "{}".
            if (!TextUtils.isEmpty(profilePrefs.getString("email", ""))) {
                object.put("email", profilePrefs.getString("email", ""));
            }
            data = object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return data;
    }

    @Override
    public void onStringError(VolleyError error, int callId) {

        // loadingDialog is closed for every failed call id, and refreshDialog is also closed for
        // ids 9 and 10.
        loadingDialog.dismiss();
        if (callId == 10 || callId == 9)
            refreshDialog.dismiss();

        Toast.makeText(this,
                "Server Issue! Please try again!",
                Toast.LENGTH_SHORT).show();

        Log.d("json_hit_api", "Onerror: " + error.toString());
    }

    @Override
    public void onHudReady(KProgressHUD hud) {
        // Holds whatever display the caller passes, to be dismissed when an action reply with id 9
        // or 10 arrives.
        this.refreshDialog = hud;
    }

    @Override
    public void onStringLoaded(final String response, int callId) {
        Log.d("json_hit_api", "Onresponse: " + response + "\n" + callId);
        if (callId == 6) {
            parseSurveyList(response);
            // The list is rebuilt before the loading display closes.
            loadingDialog.dismiss();

        } else if (callId == 10 || callId == 9) {
            //save or delete dialog
            refreshDialog.dismiss();
            // After an action reply the list is fetched again so the rows reflect the change, and
            // the server's message is shown last.
            showLoadingAndFetch();
            handleActionResponse(response);
        }

    }

    /**
     * This instance's action bar.
     */
    ActionBar actionBar = null;


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Each back press finishes this screen through super, vibrates through AppUtils and opens
        // main_activity.
        AppUtils.vibrate(100, this);
        startActivity(AppUtils.createIntent(this, main_activity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_demo2);

        actionBar = getSupportActionBar();
        // Title, colour, status bar and up arrow are applied only when an action bar exists.
        if (actionBar != null) {
            actionBar.setTitle("View Survey Info");
            actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.app_main_color)));
            AppUtils.applyStatusBarColor(this, this, 1);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        noDataText = (TextView) findViewById(R.id.tv_no_data);

        // The private "profile" preferences supply the "email" that decides whether a fetch is
        // sent, so they must be opened before showLoadingAndFetch runs.
        profilePrefs = getSharedPreferences(
                "profile",
                Context.MODE_PRIVATE);

        surveyList = (RecyclerView) findViewById(R.id.rv_info_active);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        surveyList.setLayoutManager(layoutManager);

        // Runs last because parsing and fetching need noDataText, profilePrefs and surveyList, all
        // assigned above.
        showLoadingAndFetch();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, the up arrow included, opens main_activity and is reported as handled.
        startActivity(new Intent(this, main_activity.class));


        return true;
    }
}
