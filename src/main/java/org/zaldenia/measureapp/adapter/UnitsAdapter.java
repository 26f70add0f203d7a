/*
 * Shows a list of unit names as radio buttons inside a dialog and saves the chosen one. Tapping a
 * radio stores its position in selectedPosition and rebinds every row, so at most one stays
 * checked. bindHolder wires the dialog's confirm and cancel views. Confirm writes the chosen unit
 * to one of three preference files picked by type, updates the matching MapStyleSheet label, tells
 * main_activity and dismisses MapStyleSheet.dialog.
 */
package org.zaldenia.measureapp.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.zaldenia.measureapp.R;
import org.zaldenia.measureapp.faq.MapStyleSheet;
import org.zaldenia.measureapp.listener.MarkerTag;
import org.zaldenia.measureapp.main_activity;

public class UnitsAdapter extends RecyclerView.Adapter {

    private ArrayList<String> units;
    private Context context;
    private MarkerTag callback;
    TextView cancelView;
    TextView confirmView;
    /**
     * Chooses what the choice is saved as: 1 is area, 2 perimeter, 3 distance.
     */
    int type = 0;
    /**
     * Each preference file stores its unit under a key with the same name as the file, such as key
     * "Area" in file "Area".
     */
    private SharedPreferences areaPrefs;
    private SharedPreferences perimeterPrefs;
    private SharedPreferences distancePrefs;
    public UnitsAdapter(ArrayList<String> units, Context context, int type, MarkerTag callback, TextView cancelView, TextView confirmView) {
        this.context = context;
        this.units = units;
        this.callback = callback;
        this.type = type;
        this.cancelView = cancelView;
        this.confirmView = confirmView;
        areaPrefs = context.getSharedPreferences("Area",Context.MODE_PRIVATE);
        perimeterPrefs = context.getSharedPreferences("Perimeter",Context.MODE_PRIVATE);
        distancePrefs = context.getSharedPreferences("Distance",Context.MODE_PRIVATE);
    }

    public class UnitHolder extends RecyclerView.ViewHolder {
        TextView title;
        RadioButton radio;
        LinearLayout layout;

        public UnitHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.tv_unit);
            radio = (RadioButton) view.findViewById(R.id.rb_tick);
            layout = (LinearLayout) view.findViewById(R.id.main_lay);
            // Records the tapped row's position. notifyDataSetChanged then rebinds all rows, so
            // setChecked in bindHolder clears the radio that was checked before.
            radio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedPosition = getAdapterPosition();
                    notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * -1 means nothing is chosen yet; confirm refuses to save while it stays -1.
     */
    private int selectedPosition = -1;

    @Override
    public int getItemCount() {
        return units.size();
    }

    @NonNull
    public UnitHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.adapter_units_drop_down, parent, false);
        return new UnitHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int i) {
        bindHolder((UnitHolder) holder, i);
    }

    public void bindHolder(final UnitHolder holder, int i) {
        final String item = units.get(i);
        holder.radio.setText(item);
        // The cancel and confirm listeners are set again for every bound row. Each replaces the
        // last, and all read selectedPosition when clicked, so which row set them does not matter.
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MapStyleSheet.dialog.dismiss();
            }
        });
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For example, with type 2 and the third unit chosen, selectedPosition is 2, so
                // units.get(2) becomes the perimeter label and is saved under "Perimeter". A type
                // other than 1 to 3 saves nothing but still closes the dialog.
                if(selectedPosition>-1){
                    if(type==1){
                        MapStyleSheet.areaValue.setText(units.get(selectedPosition));
                        SharedPreferences.Editor editor = areaPrefs.edit();
                        editor.putString("Area",units.get(selectedPosition));
                        editor.apply();
                        // main_activity is told of the new unit only when the adapter's Context is
                        // one; otherwise only the label and the preference change.
                        if(context instanceof main_activity) {
                            ((main_activity)context).updateMeasureFragment(units.get(selectedPosition),type);
                        }
                    }
                    else if(type==2){
                        MapStyleSheet.perimeterValue.setText(units.get(selectedPosition));
                        SharedPreferences.Editor editor = perimeterPrefs.edit();
                        editor.putString("Perimeter",units.get(selectedPosition));
                        editor.apply();
                        if(context instanceof main_activity) {
                            ((main_activity)context).updateMeasureFragment(units.get(selectedPosition),type);
                        }
                    }
                    else if(type==3){
                        MapStyleSheet.distanceValue.setText(units.get(selectedPosition));
                        SharedPreferences.Editor editor = distancePrefs.edit();
                        editor.putString("Distance",units.get(selectedPosition));
                        editor.apply();
                        if(context instanceof main_activity) {
                            ((main_activity)context).updateMeasureFragment(units.get(selectedPosition),type);
                        }
                    }
                    MapStyleSheet.dialog.dismiss();
                } else {
                    Toast.makeText(context, "Please Select any option... ", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Checks the radio only for the selected row, which unchecks recycled rows that were
        // checked before.
        holder.radio.setChecked(selectedPosition==holder.getAdapterPosition());
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }
}
