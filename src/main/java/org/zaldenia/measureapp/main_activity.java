/*
 * Runs the app's main screen: a navigation drawer over a single fragment frame that starts on the
 * measuring fragment, plus a toolbar, a banner ad and a language spinner inside the drawer menu.
 * Three preference files drive most decisions: "language" holds the chosen language, "profile"
 * holds the signed-in user's names, email, image path and a purchase flag, and "purchase" holds a
 * local purchase flag. onCreate must call initViews first, because that is where the views and
 * preference fields get assigned before anything reads them. Drawer and toolbar selections then
 * either swap fragments through replaceFragment or start other activities. Premium screens are
 * gated on the purchase flags and on sign-in state.
 */
package org.zaldenia.measureapp;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Arrays;

import org.zaldenia.measureapp.activities.view_point_info;
import org.zaldenia.measureapp.app_in_purchase.AppInPurchase;
import org.zaldenia.measureapp.callbacks.ApiRequest;
import org.zaldenia.measureapp.faq.AboutUsFragment;
import org.zaldenia.measureapp.faq.FaqFragment;
import org.zaldenia.measureapp.faq.MeasureFragment;
import org.zaldenia.measureapp.listener.MarkerTag;
import org.zaldenia.measureapp.listener.PositionListener;
import org.zaldenia.measureapp.util.AppUtils;
import org.zaldenia.measureapp.util.NetworkUtils;
import org.zaldenia.measureapp.util.VersionChecker;
import org.zaldenia.measureapp.login_feature.SignIn;
import org.zaldenia.measureapp.login_feature.profile;
import org.zaldenia.measureapp.survey.survey;
import org.zaldenia.measureapp.survey.view_n_edit.view_survey_info;

/**
 * Implements the drawer's item listener directly, so the navigation view reports selections to
 * onNavigationItemSelected once initViews registers this activity.
 */
public class main_activity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, MarkerTag, PositionListener
{
    /**
     * The views below are looked up in initViews and stay null until it runs, so no method that
     * touches them may run before that.
     */
    Toolbar toolbar;
    DrawerLayout drawerLayout;
    NavigationView navigationView;

    /**
     * Drawer header controls. Tapping loginLayout signs in or opens the profile. loginText shows
     * the full name or a localized login prompt. premiumText and the profile image border mark a
     * premium user.
     */
    LinearLayout loginLayout;
    TextView loginText;
    TextView premiumText;
    /**
     * Made visible only when a non-empty first and last name are stored; tapping it opens the
     * profile screen.
     */
    ImageView editButton;
    CircleImageView profileImage;

    //  stores information about previously selected nav item
    int selectedNavItem = 0;
    /**
     * Static so the static hide and show methods can reach it without an activity reference. Each
     * initViews overwrites it with the bar of the instance that ran last, and it is null before
     * that.
     */
    static ActionBar actionBar;

    /**
     * Opened in initViews. Callers decide "signed in" differently: openProfile needs first name,
     * last name and email, while onLoginClicked and the point and survey gates accept any one of
     * the three.
     */
    private SharedPreferences languagePrefs;
    private SharedPreferences profilePrefs;
    private SharedPreferences purchasePrefs;

    /**
     * Banner view. showPremiumBadge detaches it from its container, but initViews issues the ad
     * request before the purchase check runs.
     */
    private AdView adView;

    /**
     * Swaps the fragment in the frame and tags it, so updateFragmentsLanguage and onBackPressed
     * can find the current fragment by tag. Each call also pushes a back-stack entry.
     * onBackPressed never pops it, since it does not call the superclass method.
     */
    private void replaceFragment(Fragment fragment, String tag)
    {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frame, fragment, tag);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    /**
     * Edit-button handler. It opens the profile screen, marked as launched from main, only when
     * first name, last name and email are all stored; otherwise the tap does nothing.
     */
    private void openProfile(View view)
    {
        if(profilePrefs.contains("first_name") && profilePrefs.contains("last_name") && profilePrefs.contains("email"))
        {
            Intent intent = new Intent(main_activity.this, profile.class);
            intent.putExtra("parent", "main");
            startActivity(intent);
        }
    }

    /**
     * Retitles the drawer items for one of four languages, matched without regard to case. An
     * unrecognized name returns before any title changes, leaving the previous language's titles
     * in place.
     */
    private void setMenuLanguage(String lang)
    {
        Menu menu = navigationView.getMenu();

        MenuItem measure = menu.findItem(R.id.nav_measure);
        MenuItem howToUse = menu.findItem(R.id.nav_use);
        MenuItem about_us = menu.findItem(R.id.nav_about_us);
        MenuItem faq = menu.findItem(R.id.nav_faq);
        MenuItem feedback = menu.findItem(R.id.nav_feedback);
        MenuItem rateUs = menu.findItem(R.id.nav_rate_us);
        MenuItem refer = menu.findItem(R.id.nav_refer);

        MenuItem whatsapp = menu.findItem(R.id.nav_whatsapp);

        MenuItem fb = menu.findItem(R.id.nav_fb);
        MenuItem twitter = menu.findItem(R.id.nav_twitter);
        MenuItem instagram = menu.findItem(R.id.nav_insta);

        MenuItem language = menu.findItem(R.id.nav_lang);

        // The share item defaults to the English title, and only the non-English branches replace
        // it. It is applied after the branch, together with the fixed social-network titles.
        String whatsappTitle = "Share in WhatsApp";
        if (lang.equalsIgnoreCase("english"))
        {
            measure.setTitle("Measure");
            howToUse.setTitle("How to use");
            about_us.setTitle("About");
            faq.setTitle("FAQ's");
            feedback.setTitle("Feedback");
            rateUs.setTitle("Rate Us");
            refer.setTitle("Refer a friend");
            language.setTitle("Language");

            // The login prompt is localized only while neither name is stored, so a signed-in
            // user's name set in onCreate is not overwritten.
            if(!profilePrefs.contains("first_name") && !profilePrefs.contains("last_name"))
            {
                loginText.setText("Login");
            }

        }
        else if (lang.equalsIgnoreCase("hindi"))
        {
            // Escaped Unicode titles for this language; each branch below follows the same
            // pattern.
            measure.setTitle("\u0928\u093e\u092a\u0947\u0902");
            howToUse.setTitle("\u0915\u0948\u0938\u0947 \u0907\u0938\u094d\u0924\u0947\u092e\u093e\u0932 \u0915\u0930\u0947\u0902");
            about_us.setTitle("\u0939\u092e\u093e\u0930\u0947 \u092c\u093e\u0930\u0947 \u092e\u0947\u0902");
            faq.setTitle("\u0938\u093e\u092e\u093e\u0928\u094d\u092f \u092a\u094d\u0930\u0936\u094d\u0928");
            feedback.setTitle("\u092a\u094d\u0930\u0924\u093f\u0915\u094d\u0930\u093f\u092f\u093e");
            rateUs.setTitle("\u0939\u092e\u0947\u0902 \u0930\u0947\u091f\u093f\u0902\u0917 \u0926\u0947\u0902");
            refer.setTitle("\u092e\u093f\u0924\u094d\u0930 \u0915\u094b \u0906\u092e\u0902\u0924\u094d\u0930\u093f\u0924 \u0915\u0930\u0947\u0902");
            language.setTitle("\u092d\u093e\u0937\u093e");

            if(!profilePrefs.contains("first_name") && !profilePrefs.contains("last_name"))
            {
                loginText.setText("\u0932\u0949\u0917\u093f\u0928 \u0915\u0930\u0947\u0902");
            }
            whatsappTitle = "WhatsApp \u092e\u0947\u0902 \u0938\u093e\u091d\u093e \u0915\u0930\u0947\u0902";


        }
        else if (lang.equalsIgnoreCase("marathi"))
        {
            measure.setTitle("\u092e\u094b\u091c\u093e");
            howToUse.setTitle("\u0915\u0938\u0947 \u0935\u093e\u092a\u0930\u093e\u092f\u091a\u0947");
            about_us.setTitle("\u092c\u0926\u094d\u0926\u0932");
            faq.setTitle("\u0938\u0924\u0924 \u0935\u093f\u091a\u093e\u0930\u0932\u0947 \u091c\u093e\u0923\u093e\u0930\u0947 \u092a\u094d\u0930\u0936\u094d\u0928");
            feedback.setTitle("\u0905\u092d\u093f\u092a\u094d\u0930\u093e\u092f");
            rateUs.setTitle("\u0906\u092e\u094d\u0939\u093e\u0932\u093e \u0930\u0947\u091f \u0915\u0930\u093e");
            refer.setTitle("\u092e\u093f\u0924\u094d\u0930\u093e\u0932\u093e\u0938\u0942\u091a\u0935");
            language.setTitle("\u092d\u093e\u0937\u093e");

            if(!profilePrefs.contains("first_name") && !profilePrefs.contains("last_name"))
            {
                loginText.setText("\u0932\u0949\u0917\u0907\u0928 \u0915\u0930\u093e");
            }
            whatsappTitle = "WhatsApp \u092e\u0927\u094d\u092f\u0947 \u0938\u093e\u092e\u093e\u092f\u093f\u0915 \u0915\u0930\u093e";
        }
        else if (lang.equalsIgnoreCase("telugu"))
        {
            measure.setTitle("\u0c15\u0c4a\u0c32\u0c41\u0c38\u0c4d\u0c24\u0c3e\u0c30\u0c41");
            howToUse.setTitle("\u0c0e\u0c32\u0c3e \u0c09\u0c2a\u0c2f\u0c4b\u0c17\u0c3f\u0c02\u0c1a\u0c3e\u0c32\u0c4b");
            about_us.setTitle("\u0c2e\u0c3e \u0c17\u0c41\u0c30\u0c3f\u0c02\u0c1a\u0c3f");
            faq.setTitle("\u0c38\u0c3e\u0c27\u0c3e\u0c30\u0c23 \u0c2a\u0c4d\u0c30\u0c36\u0c4d\u0c28");
            feedback.setTitle("\u0c38\u0c4d\u0c2a\u0c02\u0c26\u0c28");
            rateUs.setTitle("\u0c2e\u0c3e\u0c15\u0c41 \u0c30\u0c47\u0c1f\u0c3f\u0c02\u0c17\u0c4d \u0c07\u0c35\u0c4d\u0c35\u0c02\u0c21\u0c3f\u0902");
            refer.setTitle("\u0c12\u0c15 \u0c38\u0c4d\u0c28\u0c47\u0c39\u0c3f\u0c24\u0c41\u0c21\u0c3f\u0c28\u0c3f \u0c38\u0c42\u0c1a\u0c3f\u0c02\u0c1a\u0c02\u0c21\u0c3f");
            language.setTitle("\u0c2d\u0c3e\u0c37\u0c3e");

            if(!profilePrefs.contains("first_name") && !profilePrefs.contains("last_name"))
            {
                loginText.setText("\u0c32\u0c3e\u0c17\u0c3f\u0c28\u0c4d");
            }
            whatsappTitle = "WhatsApp \u0c32\u0c4b \u0c2d\u0c3e\u0c17\u0c38\u0c4d\u0c35\u0c3e\u0c2e\u0c4d\u0c2f\u0c02 \u0c1a\u0c47\u0c2f\u0c02\u0c21\u0c3f";
        }
        else
        {
            // Unknown languages stop here, so the share and social titles are left unchanged too.
            return;
        }
        // The social network names are the same in every language.
        whatsapp.setTitle(whatsappTitle);
        fb.setTitle("Facebook");
        twitter.setTitle("Twitter");
        instagram.setTitle("Instagram");

    }

    /**
     * Login-area handler. With no internet it only shows a toast. Otherwise it opens sign-in,
     * tagged as coming from no point screen, when none of first name, last name or email is
     * stored. If any one of them is stored, it opens the profile screen instead.
     */
    private void onLoginClicked(View view)
    {
        boolean isNetworkConnected = NetworkUtils.isInternetConnected(main_activity.this);
        if(isNetworkConnected)
        {
            Intent intent;
            if(!profilePrefs.contains("first_name") && !profilePrefs.contains("last_name") && !profilePrefs.contains("email"))
            {
                intent = new Intent(this, SignIn.class).putExtra("previous_screen", "no_point");
            }
            else
            {
                intent = new Intent(main_activity.this, profile.class);
                intent.putExtra("parent", "main");
            }
            startActivity(intent);
        }
        else
        {
            Toast.makeText(main_activity.this, "Please Connect to internet!!!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Pushes a language change into whichever of the three tagged fragments is visible. Each check
     * finds a fragment by tag, then casts whatever fragment the frame currently holds. It relies
     * on the visible tagged fragment being the one in the frame. Fragments that are not visible
     * are not told.
     */
    private void updateFragmentsLanguage(String lang)
    {
        Fragment frag = getSupportFragmentManager().findFragmentByTag("frag_measure");
        if (frag != null && frag.isVisible())
        {
            MeasureFragment fragment = (MeasureFragment) getSupportFragmentManager().findFragmentById(R.id.frame);
            if (fragment != null)
            {
                fragment.setLanguage(lang);
            }
        }

        frag = getSupportFragmentManager().findFragmentByTag("frag_about");
        if (frag != null && frag.isVisible())
        {
            AboutUsFragment fragment = (AboutUsFragment) getSupportFragmentManager().findFragmentById(R.id.frame);
            if (fragment != null)
            {
                fragment.applyLanguage(lang);
            }
        }

        frag = getSupportFragmentManager().findFragmentByTag("frag_faq");
        if (frag != null && frag.isVisible())
        {
            FaqFragment fragment = (FaqFragment) getSupportFragmentManager().findFragmentById(R.id.frame);
            if (fragment != null)
            {
                fragment.setLanguage(lang);
            }
        }
    }

    /**
     * Classifies a stored image path by its second slash-separated segment, so the path needs at
     * least one slash. For "/profile_images/a.jpg" the segments are "", "profile_images", "a.jpg",
     * and the default tag is returned. For a full address that begins with a scheme and two
     * slashes, the second segment is empty, so the alternate tag is returned and onCreate loads
     * the path as given.
     */
    private String getImageSource(String linkImage)
    {
        String pathLink = "acme";
        String[] separated = linkImage.split("/");

        Log.d("checking_task", "split_string: original : "+ linkImage);

        if(!separated[1].startsWith("profile_images"))
        {
            pathLink = "google";
        }


        Log.d("checking_task", "split_string: original : " + pathLink + "\nseprated :" + separated[1]);

        return pathLink;

    }

    /**
     * Maps a spinner position to a language: 0 English, 1 Hindi, 2 Marathi, 3 Telugu. This matches
     * the list order onCreate uses to restore the stored choice. Each branch retitles the menu,
     * updates the visible fragment and stores the name under "language". Any other position, such
     * as -1, changes nothing.
     */
    private void onLanguageSelected(int position)
    {
        SharedPreferences.Editor editor;
        if (position == 0)
        {
            setMenuLanguage("english");
            updateFragmentsLanguage("english");

            editor = languagePrefs.edit();
            editor.putString("language", "english");
            editor.apply();
        }
        else if (position == 1)
        {
            setMenuLanguage("hindi");
            updateFragmentsLanguage("hindi");

            editor = languagePrefs.edit();
            editor.putString("language", "hindi");
            editor.apply();
        }
        else if (position == 2)
        {
            setMenuLanguage("marathi");
            updateFragmentsLanguage("marathi");

            editor = languagePrefs.edit();
            editor.putString("language", "marathi");
            editor.apply();
        }
        else if (position == 3)
        {
            setMenuLanguage("telugu");
            updateFragmentsLanguage("telugu");

            editor = languagePrefs.edit();
            editor.putString("language", "telugu");
            editor.apply();
        }
    }

    /**
     * Static so code without a reference to this activity can hide the bar. It does nothing until
     * initViews has stored a bar.
     */
    public static void hideActionBar()
    {
        if (actionBar != null)
        {
            actionBar.hide();
        }
    }

    /**
     * Counterpart of hideActionBar, with the same null guard.
     */
    public static void showActionBar()
    {
        if (actionBar != null)
        {
            actionBar.show();
        }
    }

    /**
     * Takes the banner out of the adsContainer layout, so it is no longer shown.
     */
    private void removeAdView()
    {
        LinearLayout container = findViewById(R.id.adsContainer);
        container.removeView(adView);
    }

    /**
     * Marks the drawer header as premium: a yellow border on the profile image, the premium label
     * shown and the banner removed.
     */
    private void showPremiumBadge()
    {
        profileImage.setBorderColor(getResources().getColor(R.color.yellow));
        premiumText.setVisibility(View.VISIBLE);
        removeAdView();
    }

    /**
     * Sets up ads, toolbar, drawer, header views and preferences, and shows the measuring fragment
     * first. It must run before the rest of onCreate, which reads the preference fields and header
     * views assigned here.
     */
    private void initViews()
    {
        //  ADMOB INIT
        MobileAds.initialize(main_activity.this, getResources().getString(R.string.ADMOB_APPID));
        // The ad is requested for every user; for premium users the view is removed further down.
        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        toolbar = findViewById(R.id.toolbar);
        loginLayout = findViewById(R.id.lay_login);
        profileImage = findViewById(R.id.iv_login);
        loginText = findViewById(R.id.tv_login);
        navigationView = findViewById(R.id.nav_view);
        editButton = findViewById(R.id.btn_edit);
        premiumText = findViewById(R.id.tv_premium);

        setSupportActionBar(toolbar);
        // Stored in the static field, so hideActionBar and showActionBar act on this activity's
        // bar.
        actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            actionBar.setTitle("Measure Land");
        }

        // The measuring fragment is the starting screen. It is added with the tag that the
        // language and back handling look for.
        replaceFragment(new MeasureFragment(), "frag_measure");

        drawerLayout = findViewById(R.id.drawer_layout);
        // Ties the drawer to the toolbar's navigation button. syncState makes the button's icon
        // match the drawer's current open or closed state.
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(main_activity.this, drawerLayout, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();

        navigationView.setNavigationItemSelectedListener(this);
        // Marks the first drawer item as checked, to match the fragment just shown.
        navigationView.getMenu().getItem(0).setChecked(true);

        // Assigned after the ad and drawer setup but before any read; the purchase check just
        // below is the first reader.
        languagePrefs = getSharedPreferences("language", MODE_PRIVATE);
        profilePrefs = getSharedPreferences("profile", MODE_PRIVATE);
        purchasePrefs = getSharedPreferences("purchase", MODE_PRIVATE);

        // Premium means the local "purchased" flag is true or the profile's "ispurchased" flag is
        // true; the nested branches test them in that order. For example, purchased false with
        // ispurchased true still shows the badge.
        if(purchasePrefs.contains("purchased"))
        {
            Boolean purchased = purchasePrefs.getBoolean("purchased", false);
            Log.d("purchases", "initviews: "+purchased);
            if(purchased)
            {
                showPremiumBadge();
            }
            else if(profilePrefs.contains("ispurchased") && profilePrefs.getBoolean("ispurchased", false))
            {
                showPremiumBadge();
            }
        }
        else if(profilePrefs.contains("ispurchased") && profilePrefs.getBoolean("ispurchased", false))
        {
            showPremiumBadge();
        }

    }

    /**
     * Position 1 opens the app's store page; any other position is ignored.
     */
    @Override
    public void onPositionChanged(int position)
    {
        if (position == 1)
        {
            AppUtils.openMarketPage(main_activity.this);
        }
    }

    /**
     * Public entry for passing a unit and type to the measuring fragment. The frame must hold a
     * MeasureFragment at that moment, since the fragment is cast without a type check.
     */
    public void updateMeasureFragment(String unit, int type)
    {
        MeasureFragment fragment = (MeasureFragment) getSupportFragmentManager().findFragmentById(R.id.frame);
        if(fragment != null)
        {
            fragment.updateUnit(unit, type);
        }
    }

    /**
     * Handles every drawer item. It always closes the drawer and returns true afterwards, which
     * keeps the tapped item shown as selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        // Only the three items that show fragments are recorded; links and external screens leave
        // the previous value.
        if (id == R.id.nav_measure || id == R.id.nav_about_us || id == R.id.nav_faq)
        {
            selectedNavItem = item.getItemId();
        }

        // How-to-use opens a video and needs a network; without one only a toast appears.
        if (id == R.id.nav_use)
        {
            if(NetworkUtils.isNetworkAvailable(this))
            {
                AppUtils.openYoutubeVideo(main_activity.this, "https://www.youtube.com/watch?v=4bW-S4axA7A&feature=youtu.be");
            }
            else
            {
                Toast.makeText(main_activity.this, "Please Connect to internet....", Toast.LENGTH_SHORT).show();
            }
        }
        else if (id == R.id.nav_measure)
        {
            // Each selection creates a fresh fragment instead of reusing one, and pushes a
            // back-stack entry.
            replaceFragment(new MeasureFragment(), "frag_measure");
        }
        else if (id == R.id.nav_about_us)
        {
            replaceFragment(new AboutUsFragment(), "frag_about");
        }
        else if (id == R.id.nav_faq)
        {
            // FAQ needs a network before its fragment is shown; about-us does not.
            if(NetworkUtils.isNetworkAvailable(this))
            {
                replaceFragment(new FaqFragment(), "frag_faq");
            }
            else
            {
                Toast.makeText(main_activity.this, "Please Connect to internet....", Toast.LENGTH_SHORT).show();
            }
        }
        else if (id == R.id.nav_feedback)
        {
            // Feedback needs a network. It opens an email whose body has the device details
            // appended below the prompt text.
            boolean isAvailable = NetworkUtils.isNetworkAvailable(main_activity.this);
            if(isAvailable)
            {
                AppUtils.sendEmail(main_activity.this, new String[] {"developer@acme.example"}, "Regarding Feedback of Acme Measure",
                        "Write Your Feedback Here\n\n\n\n" + AppUtils.getDeviceInfo(main_activity.this));
            }
            else
            {
                Toast.makeText(main_activity.this, "Please Connect to internet....", Toast.LENGTH_SHORT).show();
            }
        }
        else if (id == R.id.nav_rate_us)
        {
            AppUtils.openMarketPage(main_activity.this);
        }
        else if (id == R.id.nav_refer)
        {
            AppUtils.referFriend(main_activity.this);
        }
        else if (id == R.id.nav_whatsapp)
        {
            // If the messaging app is installed, the share intent is pinned to its package.
            // Otherwise a toast appears and the app's store page opens instead. Both paths reach
            // the same startActivity.
            boolean installedWhatsapp = AppUtils.isPackageInstalled("com.whatsapp", main_activity.this);
            Intent whatsappIntent;
            if(installedWhatsapp)
            {
                whatsappIntent = new Intent(Intent.ACTION_SEND);
                whatsappIntent.setType("text/plain");
                String shareText = "https://play.google.com/store/apps/details?id=org.zaldenia.measureapp";
                whatsappIntent.setPackage("com.whatsapp");
                whatsappIntent.putExtra(Intent.EXTRA_TEXT, shareText);
            }
            else
            {
                Toast.makeText(main_activity.this, "App not Installed", Toast.LENGTH_SHORT).show();
                String whastsappurl="https://play.google.com/store/apps/details?id=com.whatsapp";
                whatsappIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(whastsappurl));
            }

            startActivity(whatsappIntent);

        }
        else if (id == R.id.nav_fb)
        {
            // Uses the installed app's own link scheme when the app is present; otherwise the page
            // opens in any browser.
            Intent intent;
            if(AppUtils.isPackageInstalled("com.facebook.katana", main_activity.this)){
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://facewebmodal/f?href=https://www.facebook.com/examplepage"));
            }else{
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/examplepage"));
            }
            startActivity(intent);
        }
        else if (id == R.id.nav_twitter)
        {

            Intent twitter;
            // When the app is not installed, the profile opens through a plain web-view intent.
            // When it is installed, the same address is pinned to the app's package so it opens
            // there.
            if(!AppUtils.isPackageInstalled("com.twitter.android", main_activity.this))
            {
                String twitterurl="https://twitter.com/sampleaccount";
                twitter = new Intent(Intent.ACTION_VIEW, Uri.parse(twitterurl));
            }
            else
            {
                String twitterurl="https://twitter.com/sampleaccount";

                twitter = new Intent(Intent.ACTION_VIEW);
                twitter.setData(Uri.parse(twitterurl));
                twitter.setPackage("com.twitter.android");
            }
            startActivity(twitter);
        }
        else if (id == R.id.nav_insta)
        {
            // Same installed-or-browser pattern as the previous item.
            Intent insta;
            if(!AppUtils.isPackageInstalled("com.instagram.android", main_activity.this)){
                insta = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.instagram.com/acmedevelopers/"));
            }else{
                String instaurl="https://www.instagram.com/examplepage/";

                insta = new Intent(Intent.ACTION_VIEW);
                insta.setData(Uri.parse(instaurl));
                insta.setPackage("com.instagram.android");
            }
            startActivity(insta);

        }
        else if (id == R.id.nav_point_info)
         {
            Intent viewPointIntent;
            // Any one of the three profile keys counts as signed in. Otherwise a toast shows and
            // sign-in opens, tagged with the point-info screen as the previous screen.
            if(profilePrefs.contains("first_name") || profilePrefs.contains("last_name") || profilePrefs.contains("email"))
            {
                viewPointIntent = AppUtils.createIntent(main_activity.this, view_point_info.class);
            }
            else
            {
                Toast.makeText(main_activity.this, "Login required to access this feature.", Toast.LENGTH_SHORT).show();
                viewPointIntent = AppUtils.createIntent(main_activity.this, SignIn.class).putExtra("previous_screen", "view_point");
            }
            startActivity(viewPointIntent);
         }
         else if (id == R.id.nav_survey_info)
        {
            Intent surveyInIntent;
            // Survey info needs both premium and sign-in. When "purchased" exists, its value alone
            // decides, so false goes to the purchase screen even if the profile flag is true. Only
            // when "purchased" is missing does the profile "ispurchased" flag decide.
            if(purchasePrefs.contains("purchased"))
            {
                Boolean purchased = purchasePrefs.getBoolean("purchased", false);
                if(!purchased)
                {
                    surveyInIntent = AppUtils.createIntent(main_activity.this, AppInPurchase.class);
                }
                else
                {
                    if(profilePrefs.contains("first_name") || profilePrefs.contains("last_name") || profilePrefs.contains("email"))
                    {
                        surveyInIntent = AppUtils.createIntent(main_activity.this, view_survey_info.class);
                    }
                    else
                    {
                        Toast.makeText(main_activity.this, "Login required to access this feature.", Toast.LENGTH_SHORT).show();
                        surveyInIntent = AppUtils.createIntent(main_activity.this, SignIn.class).putExtra("previous_screen", "survey_info");
                    }
                }
            }
            else
            {
                if(profilePrefs.contains("ispurchased") && profilePrefs.getBoolean("ispurchased", false))
                {
                    if(profilePrefs.contains("first_name") || profilePrefs.contains("last_name") || profilePrefs.contains("email"))
                    {
                        surveyInIntent = AppUtils.createIntent(main_activity.this, view_survey_info.class);
                    }
                    else
                    {
                        Toast.makeText(main_activity.this, "Login required to access this feature.", Toast.LENGTH_SHORT).show();
                        surveyInIntent = AppUtils.createIntent(main_activity.this, SignIn.class).putExtra("previous_screen", "survey_info");
                    }
                }
                else
                {
                    surveyInIntent = AppUtils.createIntent(main_activity.this, AppInPurchase.class);
                }

            }
            startActivity(surveyInIntent);
        }
        // Runs after every item, including those that started another activity.
        drawerLayout.closeDrawer(Gravity.START);
        return true;
    }

    /**
     * Back first closes an open drawer. Otherwise, on the measuring screen the fragment handles
     * back itself, and any other fragment is replaced by a new measuring fragment. The superclass
     * method is never called, so this method itself never finishes the activity.
     */
    @Override
    public void onBackPressed()
    {
        if (drawerLayout.isDrawerOpen(Gravity.START))
        {
            drawerLayout.closeDrawer(Gravity.START);
        }
        else
        {
            Fragment frag = getSupportFragmentManager().findFragmentByTag("frag_measure");
            if (frag != null && frag.isVisible())
            {
                MeasureFragment fragment = (MeasureFragment) getSupportFragmentManager().findFragmentById(R.id.frame);
                if (fragment != null)
                {
                    fragment.handleBackPress();
                }
            }
            else
            {
                replaceFragment(new MeasureFragment(), "frag_measure");
            }
        }
    }


    /**
     * Builds the screen through initViews, then fills the drawer header from the stored profile
     * and checks the app version when online. It then restores the stored language and attaches
     * the header click handlers.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_drawer);

        initViews();


        // The name is shown only when both keys exist and neither value is empty; the edit button
        // appears along with it.
        if(profilePrefs.contains("first_name") && profilePrefs.contains("last_name")
                && !TextUtils.isEmpty(profilePrefs.getString("first_name", ""))
                && !TextUtils.isEmpty(profilePrefs.getString("last_name", "")))
        {
            Log.d("profile_sp", "onCreate: "+profilePrefs.getString("name", ""));
            loginText.setText(profilePrefs.getString("first_name", "") + " " + profilePrefs.getString("last_name", ""));
            editButton.setVisibility(View.VISIBLE);
        }

        // An empty path or the literal "No Image" shows the default drawable. A path classified
        // with the alternate tag loads as stored, and any other path gets the profile server
        // prefix.
        if(profilePrefs.contains("image"))
        {

            if(!TextUtils.isEmpty(profilePrefs.getString("image","")))
            {
                Log.d("profile_sp", "onCreate:dsadadas "+profilePrefs.getString("image", ""));
                if(!profilePrefs.getString("image","").equalsIgnoreCase("No Image"))
                {
                    if(getImageSource(profilePrefs.getString("image","")).equalsIgnoreCase("google"))
                    {
                        // Both memory and disk caching are off, so each load fetches the image
                        // again and a changed profile picture is never served from cache.
                        com.bumptech.glide.Glide.with(main_activity.this).load(ApiRequest.resolveUrl(profilePrefs.getString("image", "")))
                                .apply(com.bumptech.glide.request.RequestOptions.skipMemoryCacheOf(true))
                                .apply(com.bumptech.glide.request.RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                                .into(profileImage);
                    }
                    else
                    {
                        // stored paths are relative to the profile server
                        com.bumptech.glide.Glide.with(main_activity.this).load(ApiRequest.resolveUrl("https://profile-server.example"+profilePrefs.getString("image", "")))
                                .apply(com.bumptech.glide.request.RequestOptions.skipMemoryCacheOf(true))
                                .apply(com.bumptech.glide.request.RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                                .into(profileImage);
                    }

                }
                else
                {
                    profileImage.setImageResource(R.drawable.nav_login);
                }
            }
            else
            {
                profileImage.setImageResource(R.drawable.nav_login);
            }
        }

        // The version check starts only when a network is available.
        if(NetworkUtils.isNetworkAvailable(main_activity.this))
        {
            new VersionChecker(this);
        }

        // The spinner is the action view of the language menu item, so it lives inside the drawer
        // menu.
        Spinner langSpinner = (Spinner) navigationView.getMenu().findItem(R.id.nav_lang).getActionView();
        // The stored language is applied from the start. Left at English, the spinner would report
        // that when first laid out and store it over the user's choice.
        int storedLanguage = Arrays.asList("english", "hindi", "marathi", "telugu").indexOf(languagePrefs.getString("language", "english"));
        // For a stored "marathi", indexOf gives 2. The spinner selects position 2, and
        // onLanguageSelected(2) applies the language and stores it again.
        langSpinner.setSelection(storedLanguage);
        onLanguageSelected(storedLanguage);
        // Registered after the initial selection. Every later pick goes through
        // onLanguageSelected, which also saves it.
        langSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                onLanguageSelected(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {

            }
        });

        // The lambdas forward the click to handlers that ignore the view argument.
        loginLayout.setOnClickListener(view -> onLoginClicked(view));
        editButton.setOnClickListener(view -> openProfile(view));
    }

    /**
     * Inflates the toolbar menu and forces the explore item visible; returning true shows the
     * menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_explore, menu);



        MenuItem explore = menu.findItem(R.id.menu_explore);
        explore.setVisible(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle item selection
        switch (item.getItemId())
        {
            // Explore opens the survey screen for premium, signed-in users. Users who are premium
            // but not signed in get sign-in. Everyone else gets the purchase screen.
            case R.id.menu_explore:
                boolean ispurchased;
                Intent surveyIntent;
                // This is the same gate as the survey-info drawer item, but a stored "purchased"
                // of false still falls back to the profile "ispurchased" flag. Sign-in is opened
                // with "survey" as the previous screen.
                if(purchasePrefs.contains("purchased"))
                {
                    ispurchased = purchasePrefs.getBoolean("purchased", false);
                    if(ispurchased)
                    {
                        if(profilePrefs.contains("first_name") || profilePrefs.contains("last_name") || profilePrefs.contains("email"))
                        {
                            surveyIntent = AppUtils.createIntent(main_activity.this, survey.class);
                        }
                        else
                        {
                            Toast.makeText(main_activity.this, "Login required to access this feature.", Toast.LENGTH_SHORT).show();
                            surveyIntent = AppUtils.createIntent(main_activity.this, SignIn.class).putExtra("previous_screen", "survey");
                        }
                    }
                    else
                    {
                        if(profilePrefs.contains("ispurchased") && profilePrefs.getBoolean("ispurchased", false))
                        {
                            if(profilePrefs.contains("first_name") || profilePrefs.contains("last_name") || profilePrefs.contains("email"))
                            {
                                surveyIntent = AppUtils.createIntent(main_activity.this, survey.class);
                            }
                            else
                            {
                                Toast.makeText(main_activity.this, "Login required to access this feature.", Toast.LENGTH_SHORT).show();
                                surveyIntent = AppUtils.createIntent(main_activity.this, SignIn.class).putExtra("previous_screen", "survey");
                            }
                        }
                        else
                        {
                            surveyIntent = AppUtils.createIntent(main_activity.this, AppInPurchase.class);
                        }
                    }
                }
                else
                {
                    if(profilePrefs.contains("ispurchased") && profilePrefs.getBoolean("ispurchased", false))
                    {
                        if(profilePrefs.contains("first_name") || profilePrefs.contains("last_name") || profilePrefs.contains("email"))
                        {
                            surveyIntent = AppUtils.createIntent(main_activity.this, survey.class);
                        }
                        else
                        {
                            Toast.makeText(main_activity.this, "Login required to access this feature.", Toast.LENGTH_SHORT).show();
                            surveyIntent = AppUtils.createIntent(main_activity.this, SignIn.class).putExtra("previous_screen", "survey");
                        }
                    }
                    else
                    {
                        surveyIntent = AppUtils.createIntent(main_activity.this, AppInPurchase.class);
                    }

                }
                // Every branch above assigns the intent, so it is always started and the item is
                // reported as handled.
                startActivity(surveyIntent);
                return true;

            default:
                break;
        }
        // Items other than explore are not handled here; returning false lets other handlers
        // process them.
        return false;
    }



    @Override
    protected void onResume()
    {
        super.onResume();
        // Resuming only logs. It does not re-read the profile or purchase preferences, so the
        // header keeps what onCreate set.
        Log.d("", "onResume: ");
    }
}
