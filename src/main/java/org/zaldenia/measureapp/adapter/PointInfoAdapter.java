/*
 * Lists saved measurements of type polygon, line or point and lets the user open, rename or delete
 * each one. bindHolder fills a row from a FeedEntry: getAuthorImage is shown as the ID,
 * getImageUrl as the date, and getAuthorName picks the icon and the fallback name. Delete and
 * rename both end in sendRequest, which builds a progress HUD, hands it to the HudReadyListener
 * and sends the JSON from buildRequestJson through ApiRequest. Both actions first check for an
 * internet connection.
 */
package org.zaldenia.measureapp.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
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
import org.zaldenia.measureapp.activities.point_info_details;
import org.zaldenia.measureapp.listener.HudReadyListener;
import org.zaldenia.measureapp.model.FeedEntry;
import org.zaldenia.measureapp.util.AppUtils;
import org.zaldenia.measureapp.util.NetworkUtils;
import org.zaldenia.measureapp.callbacks.ApiRequest;
import org.json.JSONObject;

public class PointInfoAdapter extends RecyclerView.Adapter {

    private ArrayList<FeedEntry> points;
    private Context context;
    private Activity activity;
    /**
     * Receives each new progress HUD from sendRequest.
     */
    HudReadyListener progressHandler;
    /**
     * Holds the HUD of the latest request; each sendRequest call replaces it.
     */
    private KProgressHUD progressHud;

    public PointInfoAdapter(Context context, ArrayList<FeedEntry> points, Activity activity, HudReadyListener progressHandler) {
        this.context = context;
        this.points = points;
        this.activity = activity;
        this.progressHandler = progressHandler;
    }

    /**
     * Each row holds both a TextView and an EditText for the name; showNameEditor and saveName
     * swap which one is visible.
     */
    public class PointHolder extends RecyclerView.ViewHolder {
        TextView polyIdText;
        TextView nameText;
        LinearLayout container;
        ImageView icon;
        LinearLayout deleteButton;
        TextView dateText;
        EditText nameEdit;

        public PointHolder(View view) {
            super(view);
            polyIdText = (TextView) view.findViewById(R.id.tv_polyid);
            nameText = (TextView) view.findViewById(R.id.tv_name);
            container = (LinearLayout) view.findViewById(R.id.lay_main);
            icon = (ImageView) view.findViewById(R.id.iv_image);
            deleteButton = (LinearLayout) view.findViewById(R.id.lay_delete);
            dateText = (TextView) view.findViewById(R.id.tv_date);
            nameEdit = (EditText) view.findViewById(R.id.et_name);
        }
    }

    @Override
    public int getItemCount() {
        return points.size();
    }

    @NonNull
    public PointHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.adapter_view_point, parent, false);
        return new PointHolder(view);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int i) {
        bindHolder((PointHolder) holder, i);
    }

    @SuppressLint("ClickableViewAccessibility")
    public void bindHolder(final PointHolder holder, int i) {
        // The row's current adapter position, not the bound index i, selects the item, and the
        // same position drives the fallback names below.
        final FeedEntry item = points.get(holder.getAdapterPosition());

        // The value from getAuthorImage is the record's ID: it is shown here, sent as poly_id to
        // the details screen and as u_id in requests.
        holder.polyIdText.setText("ID: " + item.getAuthorImage());
        holder.dateText.setText(item.getImageUrl());
        if (item.getAuthorName().equalsIgnoreCase("Polygon")) {
            holder.icon.setImageResource(R.drawable.ic_polygon);
            // A title of "null" (any case) means unnamed, so the label falls back to type plus
            // holder.getAdapterPosition() + 1. For example, 2 gives "Polygon 3".
            holder.nameText.setText(item.getTitle().equalsIgnoreCase("null") ? "Polygon " + (holder.getAdapterPosition() + 1) : item.getTitle());
        } else if (item.getAuthorName().equalsIgnoreCase("Line")) {
            holder.icon.setImageResource(R.drawable.ic_line);
            holder.nameText.setText(item.getTitle().equalsIgnoreCase("null") ? "Line " + (holder.getAdapterPosition() + 1) : item.getTitle());
        } else if (item.getAuthorName().equalsIgnoreCase("point")) {
            holder.icon.setImageResource(R.drawable.ic_point);
            holder.nameText.setText(item.getTitle().equalsIgnoreCase("null") ? "Point " + (holder.getAdapterPosition() + 1) : item.getTitle());
        } else {
            // Unrecognised types get the polygon icon and their title as it is.
            holder.icon.setImageResource(R.drawable.ic_polygon);
            holder.nameText.setText(item.getTitle());
        }

        // Listeners are set again on every bind and capture this item, so a recycled row never
        // acts on the entry it showed before.
        holder.container.setOnClickListener(view -> openPointDetails(item, view));

        holder.nameEdit.setOnTouchListener((v, event) -> onNameTouch(holder, item, v, event));

        holder.deleteButton.setOnClickListener(view -> showPopupMenu(holder, item, view));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    private void removeItem(int position, FeedEntry item) {
        points.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, points.size());
        sendRequest(item, 1, "");
    }

    /**
     * Copies the current label into the editor and hides the label, so editing starts from the
     * shown name, including a fallback name like "Point 2".
     */
    private void showNameEditor(EditText edit, TextView text) {
        edit.setVisibility(View.VISIBLE);
        edit.setText(text.getText().toString());
        text.setVisibility(View.GONE);
    }


    /**
     * The menu is anchored to the row's delete button; its choice is handled by
     * onMenuItemSelected.
     */
    private void showPopupMenu(PointHolder holder, FeedEntry point, View view) {
        PopupMenu popup = new PopupMenu(context, holder.deleteButton);
        popup.inflate(R.menu.menu_view_point);

        popup.setOnMenuItemClickListener(item -> onMenuItemSelected(holder, point, item));

        popup.show();
    }

    /**
     * Type 1 sends the delete request and type 2 the rename request, each with the JSON from
     * buildRequestJson. Any other type still creates the HUD and passes it to the listener, but
     * sends nothing.
     */
    private void sendRequest(FeedEntry item, int type, String name) {

        progressHud = AppUtils.createProgressHud(context, "Connecting...", "Saving Data...");
        progressHandler.onHudReady(progressHud);
        ApiRequest apiRequest = new ApiRequest();
        switch (type) {
            case 1:
                apiRequest.sendRequest(context, activity, "https://measure-api.example/m_survey_Delete", "kuchbhi", buildRequestJson(item, type, name), 9);
                break;
            case 2:
                apiRequest.sendRequest(context, activity, "https://measure-api.example/m_survey_Rename", "kuchbhi", buildRequestJson(item, type, name), 10);
                Log.d("adapter_point_info", "HitApi: polygon_rename :" + buildRequestJson(item, type, name));
                break;
            default:
                break;


        }
    }

    /**
     * Passes the record's ID and its type string to point_info_details.
     */
    private void openPointDetails(FeedEntry item, View view) {
        context.startActivity(AppUtils.createIntent(context, point_info_details.class)
                .putExtra("poly_id", item.getAuthorImage())
                .putExtra("type", item.getAuthorName()));
    }

    /**
     * An empty field gets an error on the EditText and nothing is sent. Otherwise the label takes
     * the new text, the editor is hidden and a rename request carries that text.
     */
    private void saveName(FeedEntry item, EditText edit, TextView text) {
        if (edit.getText().length() > 0) {
            text.setText(edit.getText().toString());
            edit.setVisibility(View.GONE);
            text.setVisibility(View.VISIBLE);
            sendRequest(item,2, text.getText().toString());
        } else {
            edit.setError("Empty Field");
        }
    }

    /**
     * Delete runs only when a connection is found and uses the holder's current position. Rename
     * just opens the editor; the save happens later from onNameTouch. Returning false leaves the
     * click unreported as handled.
     */
    private boolean onMenuItemSelected(PointHolder holder, FeedEntry item, MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.menu_delete:
                Toast.makeText(context, "delete" + holder.getAdapterPosition(), Toast.LENGTH_SHORT).show();
                if (NetworkUtils.isInternetConnected(context)) {
                    removeItem(holder.getAdapterPosition(), item);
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

    /**
     * Only a finger lift counts. The tap must land past the left edge of the right-hand drawable.
     * With a width of 400, right padding of 16 and a drawable 48 wide, x must exceed 336. Such
     * taps return true, so the EditText does not also handle them. Every other touch returns false
     * and is handled as usual.
     */
    private boolean onNameTouch(PointHolder holder, FeedEntry item, View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // a tap on the right-hand drawable of the name field saves the new name
            if (event.getX() > (holder.nameEdit.getWidth() - holder.nameEdit.getPaddingRight() - holder.nameEdit.getCompoundDrawables()[2].getBounds().width())) {
                if (NetworkUtils.isInternetConnected(context)) {
                    saveName(item, holder.nameEdit, holder.nameText);
                } else {
                    Toast.makeText(context, "Connect to internet!!!", Toast.LENGTH_SHORT).show();
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Type 1 gives {"u_id": id} and type 2 adds "name". Any other type, or a failure while
     * building, returns the empty string.
     */
    private String buildRequestJson(FeedEntry item, int type, String name) {
        String request = "";
        try {
            JSONObject jsonObject;
            switch (type) {
                case 1:
                    jsonObject = new JSONObject();
                    jsonObject.put("u_id", item.getAuthorImage());
                    request = jsonObject.toString();
                    break;
                case 2:
                    jsonObject = new JSONObject();
                    jsonObject.put("u_id", item.getAuthorImage());
                    jsonObject.put("name",name);
                    request = jsonObject.toString();
                    break;

                default:
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return request;
    }
}
