/*
 * Builds a help screen of six question rows, each made of a tappable row layout, a question text,
 * a collapsible answer, an arrow icon, a GIF image view and a progress bar. onCreateView inflates
 * the layout, and bindViews fills the row fields and collapses every answer. Next it rewrites the
 * question texts from the stored language choice, fetches the analytics tracker and attaches the
 * click listeners. Expanding a row loads that row's GIF with Glide, and tapping a GIF opens a
 * dialog that loads the same URL again. onResume reports a screen view through the tracker, so
 * onCreateView must already have run and set it.
 */
package org.zaldenia.measureapp.faq;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.GlideException;
import com.github.aakira.expandablelayout.ExpandableRelativeLayout;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.jpardogo.android.googleprogressbar.library.GoogleProgressBar;

import java.util.Objects;

import org.zaldenia.measureapp.R;
import org.zaldenia.measureapp.analytics.AnalyticsApplication;

/**
 * The six rows share no code: each has one field from every group below, paired by name prefix,
 * and one URL constant. A new row needs a field in each group, a binding in bindViews, a toggle
 * and a dialog listener in setUpClickListeners, and a text line in every setLanguage branch.
 */
public class FaqFragment extends Fragment {

    // URLs of the FAQ GIFs
    private static String measureAreaGifUrl = "http://faq-media.example/measure/measure_area.gif";
    private static String measureDistanceGifUrl = "http://faq-media.example/measure/measure_distance.gif";
    private static String mapStyleGifUrl = "http://faq-media.example/measure/change_map_type.gif";
    private static String currentLocationGifUrl = "http://faq-media.example/measure/current_location.gif";
    private static String searchLocationGifUrl= "http://faq-media.example/measure/search_location.gif";
    private static String changeUnitGifUrl= "http://faq-media.example/measure/change_unit.gif";

    // Layouts as a Button to call for expansion on each one
    LinearLayout layMeasureArea, layMeasureDistance, layMapStyle, layCurrentLocation, laySearchLocation, layChangeUnits;

    // ImageViews that show the GIFs, loaded with Glide
    ImageView measureAreaGifView, measureDistanceGifView, mapStyleGifView, currentLocationGifView, searchLocationGifView, changeUnitGifView;

    // Expandable layouts holding the answer of each question
    ExpandableRelativeLayout measureAreaExpand, measureDistanceExpand ,mapStyleExpand ,
            currentLocationExpand ,searchLocationExpand ,changeUnitExpand;

    // TextView as questions for app features
    TextView questionMeasureArea, questionMeasureDistance, questionMapStyle, questionCurrentLocation, questionSearchLocation, questionChangeUnits;

    // Arrow icons showing whether each answer is expanded
    ImageView measureAreaArrow, measureDistanceArrow, mapStyleArrow, currentLocationArrow,
            searchLocationArrow, changeUnitArrow;

    // ProgressBar while fetching Gif from the URL
    GoogleProgressBar measureAreaProgress,measureDistanceProgress,mapStyleProgress,
            currentLocationProgress,searchLocationProgress,changeUnitProgress;

    // Analytics tracker
    Tracker tracker;

    // Dialog to show a single GIF
    private android.support.v7.app.AlertDialog dialog;

    // Set click listeners and expansions
    private void setUpClickListeners() {

        // The whole row layout is the tap target. The open or closed state is read back from the
        // expandable layout itself, so there is no separate flag that could drift out of step with
        // what is on screen.
        layMeasureArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The arrow follows the branch taken. It points down after collapse(), the call bindViews
                // uses to start every answer collapsed, and up after expand(). The other five rows
                // repeat this block with their own fields and URL.
                if (measureAreaExpand.isExpanded()) {
                    // Collapsing changes neither the GIF view nor the progress bar, so a GIF that
                    // has already loaded stays set on the hidden view until the next expand loads
                    // it again.
                    measureAreaExpand.collapse();
                    measureAreaArrow.setImageResource(R.drawable.ic_arrow_down);
                } else {
                    // Only the load listener below changes the progress bar, and only to GONE.
                    // Nothing here makes it visible again on a later expand.
                    measureAreaExpand.expand();
                    measureAreaArrow.setImageResource(R.drawable.ic_up_arrow);
                    // A new GIF request is issued every time this branch runs, so each reopening
                    // of the row requests the URL again. Objects.requireNonNull throws
                    // NullPointerException here if getActivity() returns null when the click arrives.
                    Glide.with(Objects.requireNonNull(getActivity()))
                            .load(measureAreaGifUrl)
                            .listener(new com.bumptech.glide.request.RequestListener<Drawable>() {
                                // This overload puts the image_not_find drawable into the GIF view
                                // and hides the progress bar.
                                // Returning true keeps Glide from then clearing the view with its
                                // own error drawable, of which none is set.
                                @Override
                                public boolean onLoadFailed(GlideException e, Object model, com.bumptech.glide.request.target.Target<Drawable> target, boolean isFirstResource) {
                                    measureAreaGifView.setImageResource(R.drawable.image_not_find);
                                    measureAreaProgress.setVisibility(View.GONE);
                                    return true;
                                }

                                // A loaded GIF hides the progress bar too.
                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, com.bumptech.glide.request.target.Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                                    measureAreaProgress.setVisibility(View.GONE);
                                    // Returning false lets Glide go on and put the loaded drawable
                                    // into measureAreaGifView itself. The listener only hides the
                                    // progress bar.
                                    return false;
                                }
                            })
                            .into(measureAreaGifView);
                }
            }
        });

        // Same toggle for the distance row. Each row's listener touches only that row's fields, so
        // opening one row never closes another.
        layMeasureDistance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (measureDistanceExpand.isExpanded()) {
                    measureDistanceExpand.collapse();
                    measureDistanceArrow.setImageResource(R.drawable.ic_arrow_down);
                } else {
                    measureDistanceExpand.expand();
                    measureDistanceArrow.setImageResource(R.drawable.ic_up_arrow);
                    // Glide.with(activity) ties the request to that activity's lifecycle, so Glide
                    // pauses or clears the load when the activity stops or is destroyed.
                    Glide.with(Objects.requireNonNull(getActivity()))
                            .load(measureDistanceGifUrl)
                            .listener(new com.bumptech.glide.request.RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(GlideException e, Object model, com.bumptech.glide.request.target.Target<Drawable> target, boolean isFirstResource) {
                                    measureDistanceGifView.setImageResource(R.drawable.image_not_find);
                                    measureDistanceProgress.setVisibility(View.GONE);
                                    // Returning true means Glide does no further error handling
                                    // for this view, so the fallback image set just above is what
                                    // stays shown.
                                    return true;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, com.bumptech.glide.request.target.Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                                    measureDistanceProgress.setVisibility(View.GONE);
                                    return false;
                                }
                            }).into(measureDistanceGifView);
                }
            }
        });

        // Map-style row, with the same expand and load steps as the rows above.
        layMapStyle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mapStyleExpand.isExpanded()) {
                    mapStyleExpand.collapse();
                    mapStyleArrow.setImageResource(R.drawable.ic_arrow_down);
                } else {
                    mapStyleExpand.expand();
                    mapStyleArrow.setImageResource(R.drawable.ic_up_arrow);
                    // The builder calls are chained on one line here, but they run in the same
                    // order: load the URL, attach the listener, then target the view.
                    Glide.with(Objects.requireNonNull(getActivity())).load(mapStyleGifUrl).listener(new com.bumptech.glide.request.RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, com.bumptech.glide.request.target.Target<Drawable> target, boolean isFirstResource) {
                            mapStyleGifView.setImageResource(R.drawable.image_not_find);
                            mapStyleProgress.setVisibility(View.GONE);
                            return true;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, com.bumptech.glide.request.target.Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                            mapStyleProgress.setVisibility(View.GONE);
                            return false;
                        }
                    }).into(mapStyleGifView);
                }
            }
        });

        // Current-location row toggle. The URL is passed by value at click time, so changing the
        // static field later affects only requests made after that.
        layCurrentLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentLocationExpand.isExpanded()) {
                    currentLocationExpand.collapse();
                    currentLocationArrow.setImageResource(R.drawable.ic_arrow_down);
                } else {
                    currentLocationExpand.expand();
                    currentLocationArrow.setImageResource(R.drawable.ic_up_arrow);
                    Glide.with(Objects.requireNonNull(getActivity()))
                            .load(currentLocationGifUrl)
                            .listener(new com.bumptech.glide.request.RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(GlideException e, Object model, com.bumptech.glide.request.target.Target<Drawable> target, boolean isFirstResource) {
                                    currentLocationGifView.setImageResource(R.drawable.image_not_find);
                                    currentLocationProgress.setVisibility(View.GONE);
                                    return true;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, com.bumptech.glide.request.target.Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                                    currentLocationProgress.setVisibility(View.GONE);
                                    return false;
                                }
                            })
                            .into(currentLocationGifView);
                }
            }
        });

        // Search-location row toggle, following the same collapse and expand rules.
        laySearchLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (searchLocationExpand.isExpanded()) {
                    searchLocationExpand.collapse();
                    searchLocationArrow.setImageResource(R.drawable.ic_arrow_down);
                } else {
                    searchLocationExpand.expand();
                    searchLocationArrow.setImageResource(R.drawable.ic_up_arrow);
                    Glide.with(Objects.requireNonNull(getActivity()))
                            .load(searchLocationGifUrl)
                            .listener(new com.bumptech.glide.request.RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(GlideException e, Object model, com.bumptech.glide.request.target.Target<Drawable> target, boolean isFirstResource) {
                                    searchLocationGifView.setImageResource(R.drawable.image_not_find);
                                    searchLocationProgress.setVisibility(View.GONE);
                                    return true;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, com.bumptech.glide.request.target.Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                                    searchLocationProgress.setVisibility(View.GONE);
                                    return false;
                                }
                            }).into(searchLocationGifView);
                }
            }
        });

        // Change-units row. Its fields use the singular changeUnit prefix while its row layout is
        // layChangeUnits, so keep both names when editing.
        layChangeUnits.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (changeUnitExpand.isExpanded()) {
                    changeUnitExpand.collapse();
                    changeUnitArrow.setImageResource(R.drawable.ic_arrow_down);
                } else {
                    changeUnitExpand.expand();
                    changeUnitArrow.setImageResource(R.drawable.ic_up_arrow);
                    Glide.with(Objects.requireNonNull(getActivity()))
                            .load(changeUnitGifUrl)
                            .listener(new com.bumptech.glide.request.RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(GlideException e, Object model, com.bumptech.glide.request.target.Target<Drawable> target, boolean isFirstResource) {
                                    changeUnitGifView.setImageResource(R.drawable.image_not_find);
                                    changeUnitProgress.setVisibility(View.GONE);
                                    return true;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, com.bumptech.glide.request.target.Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                                    changeUnitProgress.setVisibility(View.GONE);
                                    return false;
                                }
                            }).into(changeUnitGifView);
                }
            }
        });

        // Tapping a row's GIF view does not reuse the drawable already shown. It passes the URL to
        // showGifDialog, which starts a separate Glide request into the dialog's own image view.
        measureAreaGifView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGifDialog(measureAreaGifUrl);
            }
        });

        // Each GIF view opens the dialog with its own row's URL. Repeated taps open a new dialog
        // each time.
        measureDistanceGifView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGifDialog(measureDistanceGifUrl);
            }
        });

        mapStyleGifView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGifDialog(mapStyleGifUrl);
            }
        });

        currentLocationGifView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGifDialog(currentLocationGifUrl);
            }
        });

        searchLocationGifView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGifDialog(searchLocationGifUrl);
            }
        });

        // Last of the six dialog listeners. All of them are attached once, from onCreateView,
        // after bindViews has set the GIF view fields.
        changeUnitGifView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGifDialog(changeUnitGifUrl);
            }
        });
    }

    // Bind layouts and all under root_view
    private void bindViews(View view) {

        // ImageView
        measureAreaGifView = view.findViewById(R.id.iv_gif_measure_area);
        // TextView
        questionMeasureArea = view.findViewById(R.id.tv_ques_measure_area);
        // ExpandableRelativeLayout
        measureAreaExpand = view.findViewById(R.id.ex_measure_area);
        // ImageView
        measureAreaArrow = view.findViewById(R.id.iv_arrow_measure_area);

        //ImageView
        measureDistanceGifView = view.findViewById(R.id.iv_gif_measure_distance);
        // TextView
        questionMeasureDistance = view.findViewById(R.id.tv_ques_measure_distance);
        // ExpandableRelativeLayout
        measureDistanceExpand = view.findViewById(R.id.ex_measure_distance);
        // ImageView
        measureDistanceArrow = view.findViewById(R.id.iv_arrow_measure_distance);

        // ImageView
        mapStyleGifView = view.findViewById(R.id.iv_gif_map_style);
        // TextView
        questionMapStyle = view.findViewById(R.id.tv_ques_map_style);
        // ExpandableRelativeLayout
        mapStyleExpand = view.findViewById(R.id.ex_map_style);
        // ImageView
        mapStyleArrow = view.findViewById(R.id.iv_arrow_map_style);

        // ImageView
        currentLocationGifView = view.findViewById(R.id.iv_gif_current_location);
        // TextView
        questionCurrentLocation = view.findViewById(R.id.tv_ques_current_location);
        // ExpandableRelativeLayout
        currentLocationExpand = view.findViewById(R.id.ex_current_location);
        // ImageView
        currentLocationArrow = view.findViewById(R.id.iv_arrow_current_location);

        // ImageView
        searchLocationGifView = view.findViewById(R.id.iv_gif_search_location);
        // TextView
        questionSearchLocation = view.findViewById(R.id.tv_ques_search_location);
        // ExpandableRelativeLayout
        searchLocationExpand = view.findViewById(R.id.ex_search_location);
        // ImageView
        searchLocationArrow = view.findViewById(R.id.iv_arrow_search_location);

        // ImageView
        changeUnitGifView = view.findViewById(R.id.iv_gif_change_units);
        // TextView
        questionChangeUnits = view.findViewById(R.id.tv_ques_change_units);
        // ExpandableRelativeLayout
        changeUnitExpand = view.findViewById(R.id.ex_change_units);
        // ImageView
        changeUnitArrow = view.findViewById(R.id.iv_arrow_change_units);

        // LinearLayout
        layMeasureArea = view.findViewById(R.id.lay_measure_area);
        // LinearLayout
        layMeasureDistance = view.findViewById(R.id.lay_measure_distance);
        // LinearLayout
        layMapStyle = view.findViewById(R.id.lay_map_style);
        // LinearLayout
        layCurrentLocation = view.findViewById(R.id.lay_current_location);
        // LinearLayout
        laySearchLocation = view.findViewById(R.id.lay_search_location);
        // LinearLayout
        layChangeUnits = view.findViewById(R.id.lay_change_units);

        // start with all answers collapsed
        measureAreaExpand.collapse();
        // Together with the call above, these collapse calls make isExpanded() false for every row
        // before any listener is attached, so the first tap on each row always takes the expand
        // branch and loads its GIF.
        measureDistanceExpand.collapse();
        mapStyleExpand.collapse();
        currentLocationExpand.collapse();
        searchLocationExpand.collapse();
        changeUnitExpand.collapse();

        // ProgressBar
        measureAreaProgress = view.findViewById(R.id.pb_measure_area);
        // ProgressBar
        measureDistanceProgress = view.findViewById(R.id.pb_measure_distance);
        // ProgressBar
        mapStyleProgress = view.findViewById(R.id.pb_map_style);
        // ProgressBar
        currentLocationProgress = view.findViewById(R.id.pb_current_location);
        // ProgressBar
        searchLocationProgress = view.findViewById(R.id.pb_search_location);
        // ProgressBar
        changeUnitProgress = view.findViewById(R.id.pb_change_unit);

    }

    /**
     * Sends the screen name and a built hit each time this runs. tracker is assigned only in onCreateView(),
     * so this throws NullPointerException if it runs while tracker is still null.
     */
    @Override
    public void onResume() {
        // super.onResume() runs first, as the fragment lifecycle requires, before the analytics
        // calls below.
        super.onResume();

        // report Google Analytics
        tracker.setScreenName("FAQ Screen");
        // The screen name stays set on the tracker, so this hit and any later hits sent through
        // the same tracker carry "FAQ Screen" until something sets another name.
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Left empty; views, language and tracker are all set up in onCreateView().
     */
    public FaqFragment() {

    }

    /**
     * The order of steps matters: bindViews must run before setLanguage and setUpClickListeners,
     * because both use the view fields it assigns. The tracker is also set here, before the first
     * onResume.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself. The container is passed only so the root's layout params are resolved.
        View view = inflater.inflate(R.layout.frag_faq, container, false);
        // Binding also collapses every answer, so the screen always opens with all rows closed,
        // whatever state the layout file gives them.
        bindViews(view);
        // setLanguage is called only when the "language" key
        // exists, so the "" default is never passed on. Without the key, the questions keep the
        // text from the layout.
        SharedPreferences sp_lang = Objects.requireNonNull(getActivity()).getSharedPreferences("language",Context.MODE_PRIVATE);
        if(sp_lang.contains("language")) { // get language as per user choice
            // A stored value that matches none of the four names in setLanguage leaves the
            // layout's question texts as they are. The match ignores case, so "English" and
            // "english" behave the same.
            setLanguage(sp_lang.getString("language",""));
        }

        // get google analytics tracker
        AnalyticsApplication application = (AnalyticsApplication) Objects.requireNonNull(getActivity()).getApplication();
        // The cast throws ClassCastException if the activity's application object is not an
        // AnalyticsApplication. This assignment is the only one that gives tracker a value, which
        // onResume depends on.
        tracker = application.getTracker(); // Initialize the GA Tracker in tracker variable

        // Listeners are attached last, after every field they use has been bound and the question
        // texts have been set.
        setUpClickListeners(); // to set all listeners
        // Returning the inflated root hands it to the fragment manager. The fields stay bound to
        // this view until the next onCreateView binds them again.
        return view;
    }

    // show GIF in a dialog
    public void showGifDialog(String url) {

        // The builder takes the activity as its context, so the dialog uses the activity's theme
        // and window.
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Objects.requireNonNull(getActivity()));
        // getActivity() was already checked on the line above. With a null parent, the layout_* attributes
        // on the root of dialog_faq have no parent to apply to.
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_faq, null);
        // The dialog shows the inflated dialog_faq layout in place of the standard message area.
        builder.setView(view);
        // Cancelable means the back button and, by the dialog default, a touch outside it both
        // dismiss it. No button is added, so these are the only ways to close it.
        builder.setCancelable(true);

        // Both views are looked up inside the dialog's own layout, not the fragment's. They are
        // final so the anonymous listener below can use them.
        final ImageView gifView = view.findViewById(R.id.iv_gifs);
        final GoogleProgressBar progressBar = view.findViewById(R.id.pb); // ProgressBar
        // Glide
        Glide.with(Objects.requireNonNull(getActivity()))
                    .load(url)
                    .listener(new com.bumptech.glide.request.RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, com.bumptech.glide.request.target.Target<Drawable> target, boolean isFirstResource) {
                    // On failure the dialog shows the same fallback drawable the rows use and
                    // stops the spinner, and returning true keeps Glide from replacing it.
                    gifView.setImageResource(R.drawable.image_not_find);
                    progressBar.setVisibility(View.GONE);
                    return true;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, com.bumptech.glide.request.target.Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                    // Returning false lets Glide set the loaded GIF into gifView once the spinner
                    // is hidden.
                    progressBar.setVisibility(View.GONE);
                    return false;
                }
            }).into(gifView);

        // The dialog field holds only the latest dialog. Each call replaces it without dismissing
        // the earlier one, so dialogs opened by quick repeated taps can stack.
        dialog = builder.create();
        // The Glide request starts before show(), so on a fast or cached load the image may
        // already be set when the dialog appears.
        dialog.show(); // show dialog for each GIF on click listeners

    }

    // Set the question texts to the user's chosen language
    public void setLanguage(String lang) {

        // Questions
        if(lang.equalsIgnoreCase("english")){
            // Only the six question texts change. Answers and GIFs are not touched by the language
            // choice. The method uses the question fields, so it must not run before bindViews.
            questionMeasureArea.setText("How to measure Area and Perimeter?");
            questionMeasureDistance.setText("How to measure Distance?");
            questionMapStyle.setText("How to change Map Style?");
            questionCurrentLocation.setText("How to go to current location?");
            questionSearchLocation.setText("How to search a location?");
            questionChangeUnits.setText("How to change units?");
        }
        else if(lang.equalsIgnoreCase("hindi")){
            // Each branch sets the same six fields in the same order, one string per question. A
            // new language needs one more branch that fills all six.
            questionMeasureArea.setText("क्षेत्रफल और परिमाप को कैसे नापे?");
            questionMeasureDistance.setText("दूरी को कैसे नापे?");
            questionMapStyle.setText("मैप व्यू  कैसे बदलें?");
            questionCurrentLocation.setText("वर्तमान स्थान पर कैसे जाए?");
            questionSearchLocation.setText("किसी स्थान को कैसे खोजें?");
            questionChangeUnits.setText("इकाइयों को कैसे बदलें?");
        }
        else if(lang.equalsIgnoreCase("marathi")){
            // The branches use else-if, so at most one of them runs. Case-insensitive matching
            // lets differently cased stored values still pick a branch.
            questionMeasureArea.setText("क्षेत्र आणि परिमिती कसे मोजता येईल?");
            questionMeasureDistance.setText("अंतर मोजण्यासाठी कसे करावे?");
            questionMapStyle.setText("नकाशा शैली कशी बदलावी?");
            questionCurrentLocation.setText("वर्तमान ठिकाणी कसे जायचे?");
            questionSearchLocation.setText("एक स्थान कसे शोधायचे?");
            questionChangeUnits.setText("युनिट्स कशी बदलावी?");
        }
        else if(lang.equalsIgnoreCase("telugu")){
            // Last branch. A language name outside these four falls through all of them and
            // changes nothing.
            questionMeasureArea.setText("ఏరియా మరియు చుట్టుకొలత కొలిచేందుకు ఎలా?");
            questionMeasureDistance.setText("దూరం కొలిచేందుకు ఎలా?");
            questionMapStyle.setText("మ్యాప్ శైలిని ఎలా మార్చాలి?");
            questionCurrentLocation.setText("ప్రస్తుత స్థానానికి ఎలా వెళ్లాలి?");
            questionSearchLocation.setText("స్థానం ఎలా శోధించాలి?");
            questionChangeUnits.setText("యూనిట్లను మార్చడం ఎలా?");
        }

    }
}
