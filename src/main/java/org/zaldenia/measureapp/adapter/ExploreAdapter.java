/*
 * Shows a list of FeedItem entries as cards, each with author name, title, a main picture and an
 * avatar, and opens Detailed_view when a card is tapped. The RecyclerView calls
 * onCreateViewHolder, which inflates adapter_explore through createHolder, then onBindViewHolder,
 * which hands the row to bindHolder. The list and Context given to the constructor are shared by
 * every row.
 */
package org.zaldenia.measureapp.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.zaldenia.measureapp.R;
import org.zaldenia.measureapp.explore.Detailed_view;
import org.zaldenia.measureapp.model.FeedItem;

public class ExploreAdapter extends RecyclerView.Adapter {

    /**
     * Looks up the row's views once at creation, so each rebind only sets their contents.
     */
    class ExploreHolder extends RecyclerView.ViewHolder {
        ImageView avatar, mainPicture;
        TextView username, description;
        LinearLayout container;

        ExploreHolder(View view) {
            super(view);
            avatar = (ImageView) view.findViewById(R.id.iv_dp);
            mainPicture = (ImageView) view.findViewById(R.id.iv_main_pic);
            username = (TextView) view.findViewById(R.id.tv_username);
            description = (TextView) view.findViewById(R.id.tv_pic_description_name);
            container = (LinearLayout) view.findViewById(R.id.lay_main);
        }
    }

    private ArrayList<FeedItem> items;
    private Context context;
    public ExploreAdapter(ArrayList<FeedItem> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    public ExploreHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_explore, parent, false);
        return new ExploreHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int i) {
        // The cast holds because onCreateViewHolder only ever returns an ExploreHolder.
        bindHolder((ExploreHolder) holder, i);
    }

    public void bindHolder(ExploreHolder holder, int i) {
        FeedItem item = items.get(i);
        holder.username.setText(item.getAuthorName());
        holder.description.setText(item.getTitle());
        // Glide fetches both images from the item's URLs and sets them on this row's views, so a
        // recycled row shows the new item's pictures.
        com.bumptech.glide.Glide.with(context).load(item.getImageUrl()).into(holder.mainPicture);
        com.bumptech.glide.Glide.with(context).load(item.getAuthorImage()).into(holder.avatar);

        holder.container.setOnClickListener(view -> {
            openDetailedView(item, view);
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * Only the title goes into the Intent, under the key "title"; the view argument is not read.
     */
    private void openDetailedView(FeedItem item, View view) {
        Intent intent = new Intent(context, Detailed_view.class);
        intent.putExtra("title", item.getTitle());
        context.startActivity(intent);
    }
}
