/*
 * Shows a bottom sheet where the user picks how the map looks and opens unit pickers for area,
 * perimeter and distance, next to the last stored measurement texts. newInstance must run before
 * the sheet's view is built, because it sets the static map, context and the four preference
 * stores that onCreateView reads. onCreateView binds the views into static fields, builds the unit
 * lists, restores the stored values and map type, wires the clicks, then relabels the views for
 * the stored language. A style click restyles the map and saves the choice under "Map_type" so the
 * next opening restores it; a row click opens an AlertDialog listing that measure's units.
 */
package org.zaldenia.measureapp.faq;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;

import org.zaldenia.measureapp.R;
import org.zaldenia.measureapp.adapter.UnitsAdapter;
import org.zaldenia.measureapp.listener.MarkerTag;
import org.zaldenia.measureapp.util.AppUtils;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Bottom sheet fragment. Most of its state is static, so every instance shares the map, context,
 * preferences and view references last set.
 */
public class MapStyleSheet extends BottomSheetDialogFragment
{
    /**
     * Tappable rows; each opens the unit picker for its measure.
     */
    LinearLayout areaLayout, perimeterLayout, distanceLayout;

    /**
     * Rebuilt on every onCreateView and null before then, so showUnitPicker needs the view to have
     * been created first or the adapter gets a null list.
     */
    ArrayList<String> areaUnits = null, distanceUnits = null, perimeterUnits = null;

    /**
     * Host activity, set in onAttach and cleared in onDetach; it is handed to each UnitsAdapter
     * the picker creates.
     */
    MarkerTag listener;

    /**
     * Static and shared by all instances; newInstance sets it, and it builds the picker dialogs
     * and loads map styles.
     */
    @SuppressLint("StaticFieldLeak")
    private static Context context;

    /**
     * Map that applyMapType changes; set only by newInstance.
     */
    private static GoogleMap mMap;

    /**
     * Holds the most recently shown unit picker; each showUnitPicker call replaces it, and it is
     * public so code outside the class can reach it.
     */
    public static AlertDialog dialog;

    /**
     * Rebound on each onCreateView, so they point at the views of the sheet that was created last.
     */
    @SuppressLint("StaticFieldLeak")
    public static TextView areaValue, perimeterValue, distanceValue, normalViewText,
            satelliteViewText, mapStyleTitle, areaLabel, perimeterLabel, distanceLabel, unitsLabel,
            blueViewText, arrowViewText, nightViewText;

    /**
     * Four separate preference files, each read through one key that has the same name as its
     * file.
     */
    static SharedPreferences areaPrefs, perimeterPrefs, distancePrefs, mapTypePrefs;

    /**
     * Must be called before the fragment is shown, since onCreateView dereferences these statics.
     * Every call overwrites them for all existing instances, and a null context throws a
     * NullPointerException at the first getSharedPreferences call.
     */
    public static MapStyleSheet newInstance(GoogleMap googleMap, Context context)
    {
        mMap = googleMap;
        MapStyleSheet.context = context;
        areaPrefs = context.getSharedPreferences("Area", Context.MODE_PRIVATE);
        perimeterPrefs = context.getSharedPreferences("Perimeter", Context.MODE_PRIVATE);
        distancePrefs = context.getSharedPreferences("Distance", Context.MODE_PRIVATE);
        mapTypePrefs = context.getSharedPreferences("Map_type", Context.MODE_PRIVATE);
        return new MapStyleSheet();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.bottom_sheet_info, container, false);
        ImageView normalViewIcon = view.findViewById(R.id.iv_normal_view);
        ImageView satelliteViewIcon = view.findViewById(R.id.iv_satellite_view);
        ImageView nightViewIcon = view.findViewById(R.id.iv_night_view);
        ImageView arrowViewIcon = view.findViewById(R.id.iv_arrow_view);
        ImageView blueViewIcon = view.findViewById(R.id.iv_blue_view);
        areaValue = view.findViewById(R.id.tv_area);
        perimeterValue = view.findViewById(R.id.tv_perimeter);
        distanceValue = view.findViewById(R.id.tv_distance);
        normalViewText = view.findViewById(R.id.tv_normal);
        satelliteViewText = view.findViewById(R.id.tv_satellite);
        areaLayout = view.findViewById(R.id.lay_area);
        perimeterLayout = view.findViewById(R.id.lay_perimeter);
        distanceLayout = view.findViewById(R.id.lay_distance);
        mapStyleTitle = view.findViewById(R.id.tv_map_style);
        areaLabel = view.findViewById(R.id.tv_area_view);
        perimeterLabel = view.findViewById(R.id.tv_perimeter_view);
        distanceLabel = view.findViewById(R.id.tv_distance_view);
        unitsLabel = view.findViewById(R.id.tv_units);
        blueViewText = view.findViewById(R.id.tv_blue_view);
        arrowViewText = view.findViewById(R.id.tv_arrow_view);
        nightViewText = view.findViewById(R.id.tv_night_view);
        // Done before any click can open a picker, so the adapters always receive filled lists.
        loadAreaUnits();
        loadPerimeterUnits();
        loadDistanceUnits();
        // Each stored text is shown exactly as saved; the "" default is never used, because
        // contains has already confirmed that the key exists.
        if (areaPrefs.contains("Area"))
        {
            String areaString = areaPrefs.getString("Area", "");
            areaValue.setText(areaString);
        }
        if (perimeterPrefs.contains("Perimeter"))
        {
            String perimeterString = perimeterPrefs.getString("Perimeter", "");
            perimeterValue.setText(perimeterString);
        }
        if (distancePrefs.contains("Distance"))
        {
            String distanceString = distancePrefs.getString("Distance", "");
            distanceValue.setText(distanceString);
        }
        // Matching ignores case. For example, a stored "Night" takes the third branch and calls
        // applyMapType("night"), which sets MAP_TYPE_NORMAL and then loads the night style.
        if (mapTypePrefs.contains("Map_type"))
        {
            String mapTypeString = mapTypePrefs.getString("Map_type", "");
            if (!TextUtils.isEmpty(mapTypeString) && mapTypeString != null)
            {
                if (mapTypeString.equalsIgnoreCase("normal"))
                {
                    applyMapType("normal");
                } else if (mapTypeString.equalsIgnoreCase("satellite"))
                {
                    applyMapType("satellite");
                } else if (mapTypeString.equalsIgnoreCase("night"))
                {
                    applyMapType("night");
                } else if (mapTypeString.equalsIgnoreCase("arrow"))
                {
                    applyMapType("arrow");
                } else if (mapTypeString.equalsIgnoreCase("blue"))
                {
                    applyMapType("blue");
                } else
                {
                    mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    normalViewText.setBackgroundColor(getResources().getColor(R.color.app_main_color));
                    normalViewText.setTextColor(getResources().getColor(R.color.white));
                    satelliteViewText.setBackgroundColor(getResources().getColor(R.color.white));
                    satelliteViewText.setTextColor(getResources().getColor(R.color.black));
                }
            }
        }
        // Icons switch the map style and rows open pickers; the method references keep each
        // handler a private method.
        normalViewIcon.setOnClickListener(this::onNormalViewClick);
        satelliteViewIcon.setOnClickListener(this::onSatelliteViewClick);
        arrowViewIcon.setOnClickListener(this::onArrowViewClick);
        blueViewIcon.setOnClickListener(this::onBlueViewClick);
        nightViewIcon.setOnClickListener(this::onNightViewClick);
        areaLayout.setOnClickListener(this::onAreaClick);
        perimeterLayout.setOnClickListener(this::onPerimeterClick);
        distanceLayout.setOnClickListener(this::onDistanceClick);
        // requireNonNull throws if the fragment has no activity. onCreateView normally runs while
        // it is attached.
        SharedPreferences preferences = Objects.requireNonNull(getActivity()).getSharedPreferences("language", Context.MODE_PRIVATE);
        if (preferences.contains("language"))
        {
            String languageString = preferences.getString("language", "");
            if (!TextUtils.isEmpty(languageString) && languageString != null)
            {
                // Runs last so the translated texts replace whatever text the layout supplies for
                // the same views.
                applyLanguage(languageString);
            }
        }
        return view;
    }

    /**
     * Entries appear in the picker in this order; the adapter gets this list along with type code
     * 1.
     */
    private void loadAreaUnits()
    {
        areaUnits = new ArrayList<>();
        areaUnits.add("Square Meters");
        areaUnits.add("Hectares");
        areaUnits.add("Square Feet");
        areaUnits.add("Square kilometer");
        areaUnits.add("Acres");
        areaUnits.add("Square Miles");
        areaUnits.add("Square Yards");
    }

    /**
     * Passed to the picker together with type code 3.
     */
    private void loadDistanceUnits()
    {
        distanceUnits = new ArrayList<>();
        distanceUnits.add("Meters");
        distanceUnits.add("Feet");
        distanceUnits.add("kilometer");
        distanceUnits.add("Miles");
        distanceUnits.add("Yards");

    }

    /**
     * Same entries as the distance list but a separate list object, paired with type code 2.
     */
    private void loadPerimeterUnits()
    {
        perimeterUnits = new ArrayList<>();
        perimeterUnits.add("Meters");
        perimeterUnits.add("Feet");
        perimeterUnits.add("kilometer");
        perimeterUnits.add("Miles");
        perimeterUnits.add("Yards");

    }

    /**
     * The codes 1, 2 and 3 must stay in step with the branches in showUnitPicker.
     */
    private void onDistanceClick(View view)
    {
        showUnitPicker(3);
    }

    private void onPerimeterClick(View view)
    {
        showUnitPicker(2);
    }

    private void onAreaClick(View view)
    {
        showUnitPicker(1);
    }

    /**
     * The map and labels change first, then the choice is saved. apply() writes to disk
     * asynchronously, but later reads in this process already see the new value.
     */
    private void onNormalViewClick(View view)
    {
        applyMapType("normal");
        SharedPreferences.Editor editor = mapTypePrefs.edit();
        editor.putString("Map_type", "normal");
        editor.apply();
    }

    private void onSatelliteViewClick(View view)
    {
        applyMapType("satellite");
        SharedPreferences.Editor editor = mapTypePrefs.edit();
        editor.putString("Map_type", "satellite");
        editor.apply();
    }

    private void onArrowViewClick(View view)
    {
        applyMapType("arrow");
        SharedPreferences.Editor editor = mapTypePrefs.edit();
        editor.putString("Map_type", "arrow");
        editor.apply();
    }

    private void onNightViewClick(View view)
    {
        applyMapType("night");
        SharedPreferences.Editor editor = mapTypePrefs.edit();
        editor.putString("Map_type", "night");
        editor.apply();
    }

    private void onBlueViewClick(View view)
    {
        applyMapType("blue");
        SharedPreferences.Editor editor = mapTypePrefs.edit();
        editor.putString("Map_type", "blue");
        editor.apply();
    }

    /**
     * Each branch sets the map type, loads a raw style for the styled views, and highlights the
     * chosen label in app_main_color with white text while the other four become white with black
     * text. A type that matches no branch changes nothing.
     */
    private void applyMapType(String type)
    {
        if (type.equalsIgnoreCase("normal"))
        {
            // The normal branch loads the view_gone style before setting MAP_TYPE_NORMAL, so no
            // earlier custom style is left on the plain map.
            AppUtils.setMapStyle(mMap, context, R.raw.view_gone);
            mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            normalViewText.setBackgroundColor(getResources().getColor(R.color.app_main_color));
            normalViewText.setTextColor(getResources().getColor(R.color.white));
            satelliteViewText.setBackgroundColor(getResources().getColor(R.color.white));
            satelliteViewText.setTextColor(getResources().getColor(R.color.black));
            nightViewText.setBackgroundColor(getResources().getColor(R.color.white));
            nightViewText.setTextColor(getResources().getColor(R.color.black));
            arrowViewText.setBackgroundColor(getResources().getColor(R.color.white));
            arrowViewText.setTextColor(getResources().getColor(R.color.black));
            blueViewText.setBackgroundColor(getResources().getColor(R.color.white));
            blueViewText.setTextColor(getResources().getColor(R.color.black));
        } else if (type.equalsIgnoreCase("satellite"))
        {
            // Hybrid draws satellite imagery with roads and labels on top. This branch loads no
            // style resource.
            mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
            satelliteViewText.setBackgroundColor(getResources().getColor(R.color.app_main_color));
            satelliteViewText.setTextColor(getResources().getColor(R.color.white));
            normalViewText.setBackgroundColor(getResources().getColor(R.color.white));
            normalViewText.setTextColor(getResources().getColor(R.color.black));
            nightViewText.setBackgroundColor(getResources().getColor(R.color.white));
            nightViewText.setTextColor(getResources().getColor(R.color.black));
            arrowViewText.setBackgroundColor(getResources().getColor(R.color.white));
            arrowViewText.setTextColor(getResources().getColor(R.color.black));
            blueViewText.setBackgroundColor(getResources().getColor(R.color.white));
            blueViewText.setTextColor(getResources().getColor(R.color.black));
        } else if (type.equalsIgnoreCase("night"))
        {
            // Night, arrow and blue all switch back to the normal type first, because custom JSON
            // styles only show on the normal map type.
            mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            AppUtils.setMapStyle(mMap, context, R.raw.view_night);
            nightViewText.setBackgroundColor(getResources().getColor(R.color.app_main_color));
            nightViewText.setTextColor(getResources().getColor(R.color.white));
            satelliteViewText.setBackgroundColor(getResources().getColor(R.color.white));
            satelliteViewText.setTextColor(getResources().getColor(R.color.black));
            normalViewText.setBackgroundColor(getResources().getColor(R.color.white));
            normalViewText.setTextColor(getResources().getColor(R.color.black));
            arrowViewText.setBackgroundColor(getResources().getColor(R.color.white));
            arrowViewText.setTextColor(getResources().getColor(R.color.black));
            blueViewText.setBackgroundColor(getResources().getColor(R.color.white));
            blueViewText.setTextColor(getResources().getColor(R.color.black));
        } else if (type.equalsIgnoreCase("arrow"))
        {
            mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            AppUtils.setMapStyle(mMap, context, R.raw.view_arrow);
            arrowViewText.setBackgroundColor(getResources().getColor(R.color.app_main_color));
            arrowViewText.setTextColor(getResources().getColor(R.color.white));
            satelliteViewText.setBackgroundColor(getResources().getColor(R.color.white));
            satelliteViewText.setTextColor(getResources().getColor(R.color.black));
            nightViewText.setBackgroundColor(getResources().getColor(R.color.white));
            nightViewText.setTextColor(getResources().getColor(R.color.black));
            normalViewText.setBackgroundColor(getResources().getColor(R.color.white));
            normalViewText.setTextColor(getResources().getColor(R.color.black));
            blueViewText.setBackgroundColor(getResources().getColor(R.color.white));
            blueViewText.setTextColor(getResources().getColor(R.color.black));
        } else if (type.equalsIgnoreCase("blue"))
        {
            mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            AppUtils.setMapStyle(mMap, context, R.raw.view_blue);
            blueViewText.setBackgroundColor(getResources().getColor(R.color.app_main_color));
            blueViewText.setTextColor(getResources().getColor(R.color.white));
            satelliteViewText.setBackgroundColor(getResources().getColor(R.color.white));
            satelliteViewText.setTextColor(getResources().getColor(R.color.black));
            nightViewText.setBackgroundColor(getResources().getColor(R.color.white));
            nightViewText.setTextColor(getResources().getColor(R.color.black));
            arrowViewText.setBackgroundColor(getResources().getColor(R.color.white));
            arrowViewText.setTextColor(getResources().getColor(R.color.black));
            normalViewText.setBackgroundColor(getResources().getColor(R.color.white));
            normalViewText.setTextColor(getResources().getColor(R.color.black));
        }
    }

    /**
     * Sets fixed texts for four language names, with matching that ignores case. Any other value
     * leaves the layout's own texts in place. The unit names in the picker lists are not changed
     * by this method.
     */
    private void applyLanguage(String language)
    {
        if (language.equalsIgnoreCase("english"))
        {
            mapStyleTitle.setText("Map Style");
            normalViewText.setText("Default View");
            satelliteViewText.setText("Satellite View");
            areaLabel.setText("Area");
            perimeterLabel.setText("Perimeter");
            distanceLabel.setText("Distance");
            unitsLabel.setText("Units");
            blueViewText.setText("Aubergine Blue View");
            nightViewText.setText("Dark Night View");
            arrowViewText.setText("Silver Arrow View");
        } else if (language.equalsIgnoreCase("hindi"))
        {
            mapStyleTitle.setText("नक्शा शैली");
            normalViewText.setText("डिफॉल्ट व्यू");
            satelliteViewText.setText("सैटेलाइट व्यू");
            areaLabel.setText("क्षेत्रफल");
            perimeterLabel.setText("परिमाप");
            distanceLabel.setText("दूरी");
            unitsLabel.setText("इकाई");
            blueViewText.setText("ओबेर्गिणे ब्लू व्यू");
            // The double space inside this text is part of the string as stored and is shown as
            // is.
            nightViewText.setText("डार्क नाईट  व्यू");
            arrowViewText.setText("सिल्वर एरो व्यू");
        } else if (language.equalsIgnoreCase("marathi"))
        {
            mapStyleTitle.setText("नकाशा शैली");
            normalViewText.setText("डिफॉल्ट व्यू");
            satelliteViewText.setText("सैटेलाइट व्यू");
            areaLabel.setText("क्षेत्र");
            perimeterLabel.setText("परिमिती");
            distanceLabel.setText("अंतर");
            unitsLabel.setText("एकक");
            blueViewText.setText("ओबेर्गिणे ब्लू व्यू");
            nightViewText.setText("डार्क नाईट  व्यू");
            arrowViewText.setText("सिल्वर एरो व्यू");
        } else if (language.equalsIgnoreCase("telugu"))
        {
            mapStyleTitle.setText("మ్యాప్ శైలి");
            normalViewText.setText("డిఫాల్ట్ వీక్షణ");
            satelliteViewText.setText("ఉపగ్రహ వీక్షణ");
            areaLabel.setText("ప్రాంతం");
            perimeterLabel.setText("పెరీమీటర్");
            distanceLabel.setText("దూరం");
            unitsLabel.setText("యూనిట్లు");
            blueViewText.setText("బ్లూ వీక్షణ");
            nightViewText.setText("రాత్రి వీక్షణ");
            arrowViewText.setText("సిల్వర్ బాణం వీక్షణ");
        }
    }

    /**
     * The cast throws ClassCastException when the host activity does not implement MarkerTag, so
     * only such activities can host this sheet.
     */
    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        listener = (MarkerTag) context;
    }

    /**
     * Clearing the reference stops the fragment holding the activity after it detaches.
     */
    @Override
    public void onDetach()
    {
        super.onDetach();
        listener = null;
    }

    // type: 1 = area, 2 = perimeter, 3 = distance
    public void showUnitPicker(int type)
    {
        // Uses the static context from newInstance rather than the fragment's own, so the dialog
        // belongs to whichever context was last passed there.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = getLayoutInflater();
        // A null root is used because the dialog, not a parent view group, takes ownership of this
        // layout.
        View layout = inflater.inflate(R.layout.unit_drop_down, null);
        builder.setView(layout);
        builder.setCancelable(true);
        TextView cancel = layout.findViewById(R.id.tv_cancel);
        TextView save = layout.findViewById(R.id.tv_save);
        RecyclerView recyclerView = layout.findViewById(R.id.rv_units);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        if (type == 1)
        {
            // The adapter also receives the cancel and save views, so it handles those buttons
            // along with the unit rows.
            UnitsAdapter adapter = new UnitsAdapter(areaUnits, context, type, listener, cancel, save);
            recyclerView.setAdapter(adapter);
        } else if (type == 2)
        {
            UnitsAdapter adapter = new UnitsAdapter(perimeterUnits, context, type, listener, cancel, save);
            recyclerView.setAdapter(adapter);
        } else if (type == 3)
        {
            UnitsAdapter adapter = new UnitsAdapter(distanceUnits, context, type, listener, cancel, save);
            recyclerView.setAdapter(adapter);
        }
        // The static field is overwritten before showing, so it always refers to the picker opened
        // last, even if an earlier one is still open.
        dialog = builder.create();
        dialog.show();
    }
}
