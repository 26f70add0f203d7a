/*
 * Lists saved shapes (FeedEntry) in a RecyclerView: each row shows "ID: " plus the id from
 * getAuthorImage, a date text, an icon for the type from getAuthorName, and the name from
 * getTitle. A row tap opens survey_info_details_test with that id and type. The row menu either
 * deletes at once (request code 9) or reveals an inline name field; a tap on that field's end icon
 * saves the rename (code 10). Before each request a new hud is handed to the HudReadyListener, and
 * the request goes through ApiRequest with the host activity.
 */
package org.zaldenia.measureapp.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.kaopiz.kprogresshud.KProgressHUD;

import java.util.ArrayList;

import org.zaldenia.measureapp.R;
import org.zaldenia.measureapp.callbacks.ApiRequest;
import org.zaldenia.measureapp.listener.HudReadyListener;
import org.zaldenia.measureapp.model.FeedEntry;
import org.zaldenia.measureapp.survey.view_n_edit.survey_info_details_test;
import org.zaldenia.measureapp.util.AppUtils;
import org.zaldenia.measureapp.util.NetworkUtils;
import org.json.JSONObject;

public class PointListAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * The caller's list itself; removePoint changes it in place.
     */
    private ArrayList<FeedEntry> points;
    private Activity activity;
    /**
     * Most recent hud; each new request replaces it.
     */
    private KProgressHUD progressDialog;
    /**
     * Receives every hud as it is created.
     */
    HudReadyListener callback;

    public PointListAdapter(Context context, ArrayList<FeedEntry> points, Activity activity, HudReadyListener callback) {
        this.context = context;
        this.points = points;
        this.activity = activity;
        this.callback = callback;
    }

    private void removePoint(int position, FeedEntry point) {
        // The row is removed before the server answers, so it disappears even if the delete fails.
        // The range update rebinds later rows because unnamed rows show their position, e.g.
        // "Polygon 4" becomes "Polygon 3".
        points.remove(position); notifyItemRemoved(position); notifyItemRangeChanged(position, points.size());
        sendPointRequest(point, 1, "");
    }

    /**
     * Copies the shown name into the editor and swaps which of the two views is visible.
     */
    private void showNameEditor(EditText nameEdit, TextView nameText) {
        nameEdit.setVisibility(View.VISIBLE);
        nameEdit.setText(nameText.getText().toString());
        nameText.setVisibility(View.GONE);
    }

    private void showPopupMenu(PointViewHolder holder, FeedEntry point, final View view) {
        // Anchored to the row's delete area, where the tap that opens it lands.
        PopupMenu popupMenu = new PopupMenu(context, holder.deleteLayout);
        popupMenu.inflate(R.menu.menu_view_point);
        popupMenu.setOnMenuItemClickListener(item -> onPopupItemSelected(holder, point, item));
        popupMenu.show();
    }

    private void sendPointRequest(FeedEntry point, int action, String name) {
        progressDialog = AppUtils.createProgressHud(context, "Connecting...", "Saving Data...");
        callback.onHudReady(progressDialog);
        ApiRequest apiRequest = new ApiRequest();

        // Action 1 sends a delete with code 9 and action 2 a rename with code 10; both build their
        // body through buildRequestJson.
        switch (action){
            case 1:
                apiRequest.sendRequest(context, activity, "https://measure-api.example/m_survey_Delete", "kuchbhi", buildRequestJson(point, action, name), 9);
                break;
            case 2:
                apiRequest.sendRequest(context, activity, "https://measure-api.example/m_survey_Rename", "kuchbhi", buildRequestJson(point, action, name), 10);
                Log.d("adapter_point_info", "HitApi: polygon_rename :" +buildRequestJson(point,action, name));
                break;
        }
    }

    /**
     * The id goes out as poly_id and the type as type, the extras a details screen reads.
     */
    private void openPointDetails(FeedEntry point, View view) {
        context.startActivity(AppUtils.createIntent(context, survey_info_details_test.class)
                .putExtra("poly_id", point.getAuthorImage())
                .putExtra("type", point.getAuthorName())
        );
    }

    private void saveRename(FeedEntry point, EditText nameEdit, TextView nameText) {
        // An empty name shows an error and keeps the editor open; otherwise the shown name changes
        // at once, before the server answers.
        if (nameEdit.getText().length() > 0) {
            nameText.setText(nameEdit.getText().toString());
            nameEdit.setVisibility(View.GONE);
            nameText.setVisibility(View.VISIBLE);
            sendPointRequest(point, 2, nameText.getText().toString());
        } else {
            nameEdit.setError("Empty Field");
        }
    }

    private boolean onPopupItemSelected(PointViewHolder holder, FeedEntry point, MenuItem item) {
        switch (item.getItemId()){
            case R.id.menu_delete:
                // getAdapterPosition is read at menu time, not bind time, so the right row is
                // removed even after earlier removals shifted the list.
                Toast.makeText(context, "delete"+holder.getAdapterPosition(), Toast.LENGTH_SHORT).show();
                if (NetworkUtils.isInternetConnected(context)) {
                    removePoint(holder.getAdapterPosition(), point);
                } else {
                    Toast.makeText(context, "Please Connect to internet!!!", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.menu_rename:
                Toast.makeText(context, "rename", Toast.LENGTH_SHORT).show();
                showNameEditor(holder.nameEdit, holder.nameText);
                break;
        }
        return false;
    }

    // a tap on the right-hand drawable of the name field saves the new name
    private boolean onNameTouch(PointViewHolder holder, FeedEntry point, View view, MotionEvent motionEvent) {
        // Only the finger lift counts, so a press-and-drag onto the icon does not save.
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            // Index 2 of getCompoundDrawables is the end (right) drawable. X is in the field's own
            // coordinates: with a field 1000 wide, a right padding of 20 and a drawable 80 wide, X
            // must exceed 900.
            if (motionEvent.getX() > holder.nameEdit.getWidth() - holder.nameEdit.getPaddingRight() - holder.nameEdit.getCompoundDrawables()[2].getBounds().width()) {
                if (NetworkUtils.isInternetConnected(context)) {
                    saveRename(point, holder.nameEdit, holder.nameText);
                } else {
                    Toast.makeText(context, "Connect to internet!!!", Toast.LENGTH_SHORT).show();
                }
                // The touch is consumed only on the icon, so every other touch still reaches the
                // EditText for normal editing.
                return true;
            }
        }
        return false;
    }

    /**
     * Delete sends {"u_id":id}; rename sends {"u_id":id,"name":name}; any other action returns the
     * empty string.
     */
    private String buildRequestJson(FeedEntry point, int action, String name) {
        String json = "";
        try {
            JSONObject jsonObject;
            switch (action) {
                case 1:
                    jsonObject = new JSONObject();
                    jsonObject.put("u_id", point.getAuthorImage());
                    break;
                case 2:
                    jsonObject = new JSONObject();
                    jsonObject.put("u_id", point.getAuthorImage());
                    jsonObject.put("name", name);
                    break;
                default:
                    return json;
            }
            json = jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public int getItemCount() {
        return points.size();
    }

    public PointViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_view_point, parent, false);
        return new PointViewHolder(view);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindHolder((PointViewHolder) viewHolder, position);
    }

    /**
     * The position is read from the holder, and unnamed rows are numbered from it plus one, e.g.
     * the third row with title "null" and type Polygon shows "Polygon 3".
     */
    @SuppressLint("ClickableViewAccessibility")
    public void bindHolder(PointViewHolder holder, int position) {
        FeedEntry point = points.get(holder.getAdapterPosition());

        holder.polyIdText.setText("ID: " + point.getAuthorImage());
        holder.dateText.setText(point.getImageUrl());

        // Types match ignoring case; a title that is the text "null" is replaced by type and
        // number. Unknown types get the polygon icon and the raw title.
        if (point.getAuthorName().equalsIgnoreCase("Polygon")) {
            holder.imageView.setImageResource(R.drawable.ic_polygon);
            if (point.getTitle().equalsIgnoreCase("null")){
                holder.nameText.setText("Polygon " + (holder.getAdapterPosition() + 1));
            }
            else {
                holder.nameText.setText(point.getTitle());
            }

        } else if (point.getAuthorName().equalsIgnoreCase("Line")) {
            holder.imageView.setImageResource(R.drawable.ic_line);
            if (point.getTitle().equalsIgnoreCase("null")){
                holder.nameText.setText("Line " + (holder.getAdapterPosition() + 1));
            }
            else {
                holder.nameText.setText(point.getTitle());
            }

        } else if (point.getAuthorName().equalsIgnoreCase("point")) {
            holder.imageView.setImageResource(R.drawable.ic_point);
            if (point.getTitle().equalsIgnoreCase("null")){
                holder.nameText.setText("Point " + (holder.getAdapterPosition() + 1));
            }
            else {
                holder.nameText.setText(point.getTitle());
            }

        } else {
            holder.imageView.setImageResource(R.drawable.ic_polygon);
            holder.nameText.setText(point.getTitle());
        }

        // Listeners are set again on every bind and capture this row's entry, so a recycled holder
        // never acts on an entry it showed before.
        holder.mainLayout.setOnClickListener(view -> openPointDetails(point, view));
        holder.nameEdit.setOnTouchListener((view, event) -> onNameTouch(holder, point, view, event));
        holder.deleteLayout.setOnClickListener(view -> showPopupMenu(holder, point, view));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    /**
     * Looks up the row's views once, so binding does no findViewById calls.
     */
    public class PointViewHolder extends RecyclerView.ViewHolder {
        TextView polyIdText, nameText, dateText;
        LinearLayout mainLayout, deleteLayout;
        ImageView imageView;
        EditText nameEdit;

        public PointViewHolder(View view) {
            super(view);
            this.polyIdText = view.findViewById(R.id.tv_polyid);
            this.nameText = view.findViewById(R.id.tv_name);
            this.mainLayout = view.findViewById(R.id.lay_main);
            this.imageView = view.findViewById(R.id.iv_image);
            this.deleteLayout = view.findViewById(R.id.lay_delete);
            this.dateText = view.findViewById(R.id.tv_date);
            this.nameEdit = view.findViewById(R.id.et_name);
        }
    }
}
