/*
 * Explore screen that lists four fixed feed entries in a vertical RecyclerView. Each entry carries
 * the user's name and profile image, read from the "profile" shared preferences. onCreate colours
 * the action bar and status bar, reads the preferences into fullName and profileImage, then builds
 * the items and attaches an ExploreAdapter. The preference reads must come before buildFeedItems,
 * because each item copies those two fields when it is built. Pressing back opens main_activity.
 */
package org.zaldenia.measureapp.explore;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import java.util.ArrayList;

import org.zaldenia.measureapp.R;
import org.zaldenia.measureapp.adapter.ExploreAdapter;
import org.zaldenia.measureapp.main_activity;
import org.zaldenia.measureapp.model.FeedItem;
import org.zaldenia.measureapp.util.AppUtils;

public class Explore_main_feed extends AppCompatActivity {

    RecyclerView feedList;
    ArrayList<FeedItem> feedItems;
    /**
     * Both default to empty strings and keep them when the preferences lack usable values, so the
     * feed items then carry empty author fields.
     */
    String fullName = "",profileImage = "";
    private SharedPreferences profilePrefs;

    @Override
    public void onBackPressed() {
        // super is not called, so the default behaviour of finishing this activity on back does
        // not happen here. The only effect is to start main_activity.
        startActivity(AppUtils.createIntent(this, main_activity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_explore_main_feed);

        android.support.v7.app.ActionBar actionBar = getSupportActionBar();

        Window window = getWindow();

        // The status bar is coloured only when an action bar exists.
        if (actionBar != null) {
            actionBar.setTitle("Explore");
            actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.app_main_color)));
            if (window != null) {
                // The translucent flag must be cleared and the system-bar-backgrounds flag set, or
                // setStatusBarColor has no visible effect.
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(ContextCompat.getColor(this, R.color.app_main_color));
            }
        }

        feedItems = new ArrayList<>();

        profilePrefs = this.getSharedPreferences("profile", Context.MODE_PRIVATE);
        // Both keys must exist and be non-empty. If the first name is set but the last name is
        // empty, fullName stays "".
        if(profilePrefs.contains("first_name") && profilePrefs.contains("last_name")
                && !TextUtils.isEmpty(profilePrefs.getString("first_name",""))
                && !TextUtils.isEmpty(profilePrefs.getString("last_name",""))){
            Log.d("profile_sp", "onCreate: "+profilePrefs.getString("name",""));
            // First and last names are joined with one space.
            fullName = profilePrefs.getString("first_name","") + " " + profilePrefs.getString("last_name","");
        }

        // profileImage is set only when the "image" value is present and non-empty. Otherwise it
        // stays "".
        if(profilePrefs.contains("image") && !TextUtils.isEmpty(profilePrefs.getString("image",""))){
            Log.d("profile_sp", "onCreate: "+profilePrefs.getString("image",""));
            profileImage = profilePrefs.getString("image","");
        }

        feedList = (RecyclerView) findViewById(R.id.rv_feed);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        feedList.setLayoutManager(linearLayoutManager);
        // buildFeedItems runs here, after the preference reads, so every item gets the values just
        // loaded.
        ExploreAdapter feedAdapter = new ExploreAdapter(buildFeedItems(), this);
        feedList.setAdapter(feedAdapter);

    }

    /**
     * Appends to the feedItems field instead of a new list and returns that same list, so each
     * call adds four more entries to it.
     */
    private ArrayList<FeedItem> buildFeedItems(){

        FeedItem feedItem1 = new FeedItem();
        feedItem1.setTitle("Taj Mahal, Agra, Uttar Pradesh");
        feedItem1.setImageUrl("https://photos.example/taj-mahal.jpg");
        feedItem1.setAuthorImage(profileImage);
        feedItem1.setAuthorName(fullName);
        feedItems.add(feedItem1);

        FeedItem feedItem2 = new FeedItem();
        feedItem2.setTitle("Red Fort, Old Delhi");
        feedItem2.setImageUrl("https://images.indianexpress.com/2018/06/red-fort-759-getty-images.jpg");
        feedItem2.setAuthorImage(profileImage);
        feedItem2.setAuthorName(fullName);
        feedItems.add(feedItem2);

        FeedItem feedItem3 = new FeedItem();
        feedItem3.setTitle("Taj Mahal, Agra, Uttar Pradesh");
        feedItem3.setImageUrl("https://photos.example/taj-mahal.jpg");
        feedItem3.setAuthorImage(profileImage);
        feedItem3.setAuthorName(fullName);
        feedItems.add(feedItem3);

        FeedItem feedItem4 = new FeedItem();
        feedItem4.setTitle("Red Fort, Old Delhi");
        feedItem4.setImageUrl("https://images.indianexpress.com/2018/06/red-fort-759-getty-images.jpg");
        feedItem4.setAuthorImage(profileImage);
        feedItem4.setAuthorName(fullName);
        feedItems.add(feedItem4);

        return feedItems;
    }
}
