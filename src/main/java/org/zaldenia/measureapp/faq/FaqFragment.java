package org.zaldenia.measureapp.faq;

import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.g;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.c.a.c_2;
import com.c.a.c.b.p;
import com.github.aakira.expandablelayout.ExpandableRelativeLayout;
import com.google.android.gms.analytics.e_2;
import com.google.android.gms.analytics.h;
import com.jpardogo.android.googleprogressbar.library.GoogleProgressBar;

import java.util.Objects;

import org.zaldenia.measureapp.R;
import org.zaldenia.measureapp.analytics.AnalyticsApplication;

/**
 * FAQ screen with six question rows. Each row toggles its own answer panel and arrow, and a
 * panel's GIF is requested only when its row opens. Every group of six fields below follows the
 * same order: area, distance, map style, current location, search location, units.
 */
public class FaqFragment extends g {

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
    h tracker;

    // Dialog to show a single GIF
    private android.support.v7.app.d_2 dialog;

    // Set click listeners and expansions
    private void setUpClickListeners() {

        layMeasureArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The arrow follows the branch taken. It points down after b(), the call bindViews
                // uses to start every answer collapsed, and up after a(). The other five rows
                // repeat this block with their own fields and URL.
                if (measureAreaExpand.c()) {
                    measureAreaExpand.b();
                    measureAreaArrow.setImageResource(R.drawable.ic_arrow_down);
                } else {
                    measureAreaExpand.a();
                    measureAreaArrow.setImageResource(R.drawable.ic_up_arrow);
                    // A new GIF request is issued every time this branch runs, so each reopening
                    // of the row requests the URL again. Objects.requireNonNull throws
                    // NullPointerException here if o() returns null when the click arrives.
                    c_2.a(Objects.requireNonNull(o()))
                            .a(measureAreaGifUrl)
                            .a(new com.c.a.g.d_2<Drawable>() {
                                // This overload puts the image_not_find drawable into the GIF view
                                // and leaves the progress bar as it is.
                                @Override
                                public boolean a(p e, Object model, com.c.a.g.a.h<Drawable> target, boolean isFirstResource) {
                                    measureAreaGifView.setImageResource(R.drawable.image_not_find);
                                    return false;
                                }

                                // Only this overload hides the progress bar.
                                @Override
                                public boolean a(Drawable resource, Object model, com.c.a.g.a.h<Drawable> target, com.c.a.c.a_2 dataSource, boolean isFirstResource) {
                                    measureAreaProgress.setVisibility(View.GONE);
                                    return false;
                                }
                            })
                            .a(measureAreaGifView);
                }
            }
        });

        layMeasureDistance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (measureDistanceExpand.c()) {
                    measureDistanceExpand.b();
                    measureDistanceArrow.setImageResource(R.drawable.ic_arrow_down);
                } else {
                    measureDistanceExpand.a();
                    measureDistanceArrow.setImageResource(R.drawable.ic_up_arrow);
                    c_2.a(Objects.requireNonNull(o()))
                            .a(measureDistanceGifUrl)
                            .a(new com.c.a.g.d_2<Drawable>() {
                                @Override
                                public boolean a(p e, Object model, com.c.a.g.a.h<Drawable> target, boolean isFirstResource) {
                                    measureDistanceGifView.setImageResource(R.drawable.image_not_find);
                                    return false;
                                }

                                @Override
                                public boolean a(Drawable resource, Object model, com.c.a.g.a.h<Drawable> target, com.c.a.c.a_2 dataSource, boolean isFirstResource) {
                                    measureDistanceProgress.setVisibility(View.GONE);
                                    return false;
                                }
                            }).a(measureDistanceGifView);
                }
            }
        });

        layMapStyle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mapStyleExpand.c()) {
                    mapStyleExpand.b();
                    mapStyleArrow.setImageResource(R.drawable.ic_arrow_down);
                } else {
                    mapStyleExpand.a();
                    mapStyleArrow.setImageResource(R.drawable.ic_up_arrow);
                    c_2.a(Objects.requireNonNull(o())).a(mapStyleGifUrl).a(new com.c.a.g.d_2<Drawable>() {
                        @Override
                        public boolean a(p e, Object model, com.c.a.g.a.h<Drawable> target, boolean isFirstResource) {
                            mapStyleGifView.setImageResource(R.drawable.image_not_find);
                            return false;
                        }

                        @Override
                        public boolean a(Drawable resource, Object model, com.c.a.g.a.h<Drawable> target, com.c.a.c.a_2 dataSource, boolean isFirstResource) {
                            mapStyleProgress.setVisibility(View.GONE);
                            return false;
                        }
                    }).a(mapStyleGifView);
                }
            }
        });

        layCurrentLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentLocationExpand.c()) {
                    currentLocationExpand.b();
                    currentLocationArrow.setImageResource(R.drawable.ic_arrow_down);
                } else {
                    currentLocationExpand.a();
                    currentLocationArrow.setImageResource(R.drawable.ic_up_arrow);
                    c_2.a(Objects.requireNonNull(o()))
                            .a(currentLocationGifUrl)
                            .a(new com.c.a.g.d_2<Drawable>() {
                                @Override
                                public boolean a(p e, Object model, com.c.a.g.a.h<Drawable> target, boolean isFirstResource) {
                                    currentLocationGifView.setImageResource(R.drawable.image_not_find);
                                    return false;
                                }

                                @Override
                                public boolean a(Drawable resource, Object model, com.c.a.g.a.h<Drawable> target, com.c.a.c.a_2 dataSource, boolean isFirstResource) {
                                    currentLocationProgress.setVisibility(View.GONE);
                                    return false;
                                }
                            })
                            .a(currentLocationGifView);
                }
            }
        });

        laySearchLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (searchLocationExpand.c()) {
                    searchLocationExpand.b();
                    searchLocationArrow.setImageResource(R.drawable.ic_arrow_down);
                } else {
                    searchLocationExpand.a();
                    searchLocationArrow.setImageResource(R.drawable.ic_up_arrow);
                    c_2.a(Objects.requireNonNull(o()))
                            .a(searchLocationGifUrl)
                            .a(new com.c.a.g.d_2<Drawable>() {
                                @Override
                                public boolean a(p e, Object model, com.c.a.g.a.h<Drawable> target, boolean isFirstResource) {
                                    searchLocationGifView.setImageResource(R.drawable.image_not_find);
                                    return false;
                                }

                                @Override
                                public boolean a(Drawable resource, Object model, com.c.a.g.a.h<Drawable> target, com.c.a.c.a_2 dataSource, boolean isFirstResource) {
                                    searchLocationProgress.setVisibility(View.GONE);
                                    return false;
                                }
                            }).a(searchLocationGifView);
                }
            }
        });

        layChangeUnits.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (changeUnitExpand.c()) {
                    changeUnitExpand.b();
                    changeUnitArrow.setImageResource(R.drawable.ic_arrow_down);
                } else {
                    changeUnitExpand.a();
                    changeUnitArrow.setImageResource(R.drawable.ic_up_arrow);
                    c_2.a(Objects.requireNonNull(o()))
                            .a(changeUnitGifUrl)
                            .a(new com.c.a.g.d_2<Drawable>() {
                                @Override
                                public boolean a(p e, Object model, com.c.a.g.a.h<Drawable> target, boolean isFirstResource) {
                                    changeUnitGifView.setImageResource(R.drawable.image_not_find);
                                    return false;
                                }

                                @Override
                                public boolean a(Drawable resource, Object model, com.c.a.g.a.h<Drawable> target, com.c.a.c.a_2 dataSource, boolean isFirstResource) {
                                    changeUnitProgress.setVisibility(View.GONE);
                                    return false;
                                }
                            }).a(changeUnitGifView);
                }
            }
        });

        // Tapping an inline GIF opens a dialog that makes its own request for the same URL, with
        // its own image view and progress bar.
        measureAreaGifView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGifDialog(measureAreaGifUrl);
            }
        });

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
        measureAreaExpand.b();
        measureDistanceExpand.b();
        mapStyleExpand.b();
        currentLocationExpand.b();
        searchLocationExpand.b();
        changeUnitExpand.b();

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
     * Sends the screen name and a built hit each time this runs. tracker is assigned only in a(),
     * so this throws NullPointerException if it runs while tracker is still null.
     */
    @Override
    public void B() {
        super.B();

        // report Google Analytics
        tracker.a("FAQ Screen");
        tracker.a(new e_2.d_2().a());
    }

    /**
     * Left empty; views, language and tracker are all set up in a().
     */
    public FaqFragment() {

    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false, so the inflated view is not added to container here; it is
        // returned at the end of this method instead.
        View view = inflater.inflate(R.layout.frag_faq, container, false);
        // Must run before setLanguage and setUpClickListeners, because both use the fields it
        // assigns. findViewById returns null for an id missing from frag_faq, and that only shows
        // up later as a NullPointerException in those methods.
        bindViews(view);
        // Mode 0 is Context.MODE_PRIVATE. setLanguage is called only when the "language" key
        // exists, so the "" default is never passed on. Without the key, the questions keep the
        // text from the layout.
        SharedPreferences sp_lang = Objects.requireNonNull(o()).getSharedPreferences("language",0);
        if(sp_lang.contains("language")) { // get language as per user choice
            setLanguage(sp_lang.getString("language",""));
        }

        // get google analytics tracker
        AnalyticsApplication application = (AnalyticsApplication) Objects.requireNonNull(o()).getApplication();
        tracker = application.getTracker(); // Initialize the GA Tracker in tracker variable

        setUpClickListeners(); // to set all listeners
        return view;
    }

    // show GIF in a dialog
    public void showGifDialog(String url) {

        android.support.v7.app.d_2.a_2 builder = new android.support.v7.app.d_2.a_2(Objects.requireNonNull(o()));
        // o() was already checked on the line above. With a null parent, the layout_* attributes
        // on the root of dialog_faq have no parent to apply to.
        View view = o().getLayoutInflater().inflate(R.layout.dialog_faq, null);
        builder.b(view);
        builder.a(true);

        // Declared final so the anonymous listener below can use them.
        final ImageView gifView = view.findViewById(R.id.iv_gifs);
        final GoogleProgressBar progressBar = view.findViewById(R.id.pb); // ProgressBar
        // Glide
        c_2.a(Objects.requireNonNull(o()))
                    .a(url)
                    .a(new com.c.a.g.d_2<Drawable>() {
                @Override
                public boolean a(p e, Object model, com.c.a.g.a.h<Drawable> target, boolean isFirstResource) {
                    gifView.setImageResource(R.drawable.image_not_find);
                    return false;
                }

                @Override
                public boolean a(Drawable resource, Object model, com.c.a.g.a.h<Drawable> target, com.c.a.c.a_2 dataSource, boolean isFirstResource) {
                    progressBar.setVisibility(View.GONE);
                    return false;
                }
            }).a(gifView);

        // Each call builds and shows a new dialog and overwrites the dialog field, so only the
        // most recent dialog stays referenced here.
        dialog = builder.b();
        dialog.show(); // show dialog for each GIF on click listeners

    }

    // Set the question texts to the user's chosen language
    public void setLanguage(String lang) {

        // Questions
        if(lang.equalsIgnoreCase("english")){
            // Matching ignores case, so "English" or "ENGLISH" also take this branch. A value that
            // matches none of the four branches changes nothing, and a null lang throws
            // NullPointerException. Only the six question texts are set here.
            questionMeasureArea.setText("How to measure Area and Perimeter?");
            questionMeasureDistance.setText("How to measure Distance?");
            questionMapStyle.setText("How to change Map Style?");
            questionCurrentLocation.setText("How to go to current location?");
            questionSearchLocation.setText("How to search a location?");
            questionChangeUnits.setText("How to change units?");
        }
        else if(lang.equalsIgnoreCase("hindi")){
            questionMeasureArea.setText("क्षेत्रफल और परिमाप को कैसे नापे?");
            questionMeasureDistance.setText("दूरी को कैसे नापे?");
            questionMapStyle.setText("मैप व्यू  कैसे बदलें?");
            questionCurrentLocation.setText("वर्तमान स्थान पर कैसे जाए?");
            questionSearchLocation.setText("किसी स्थान को कैसे खोजें?");
            questionChangeUnits.setText("इकाइयों को कैसे बदलें?");
        }
        else if(lang.equalsIgnoreCase("marathi")){
            questionMeasureArea.setText("क्षेत्र आणि परिमिती कसे मोजता येईल?");
            questionMeasureDistance.setText("अंतर मोजण्यासाठी कसे करावे?");
            questionMapStyle.setText("नकाशा शैली कशी बदलावी?");
            questionCurrentLocation.setText("वर्तमान ठिकाणी कसे जायचे?");
            questionSearchLocation.setText("एक स्थान कसे शोधायचे?");
            questionChangeUnits.setText("युनिट्स कशी बदलावी?");
        }
        else if(lang.equalsIgnoreCase("telugu")){
            questionMeasureArea.setText("ఏరియా మరియు చుట్టుకొలత కొలిచేందుకు ఎలా?");
            questionMeasureDistance.setText("దూరం కొలిచేందుకు ఎలా?");
            questionMapStyle.setText("మ్యాప్ శైలిని ఎలా మార్చాలి?");
            questionCurrentLocation.setText("ప్రస్తుత స్థానానికి ఎలా వెళ్లాలి?");
            questionSearchLocation.setText("స్థానం ఎలా శోధించాలి?");
            questionChangeUnits.setText("యూనిట్లను మార్చడం ఎలా?");
        }

    }
}
