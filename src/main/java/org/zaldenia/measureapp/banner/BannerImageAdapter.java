/*
 * Feeds a list of image path strings to the banner slider library. getItemCount reports the list's
 * size, and onBindImageSlide passes the string at each position to that slide's view holder for
 * binding.
 */
package org.zaldenia.measureapp.banner;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

public class BannerImageAdapter extends ss.com.bannerslider.adapters.SliderAdapter{
    ArrayList<String> imagePaths;
    Context context;

    public BannerImageAdapter(ArrayList<String> imagePaths,Context context) {
        // The list is stored by reference, so later changes the caller makes to it show up in the
        // slider.
        this.imagePaths = imagePaths;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return imagePaths.size();
    }

    @Override
    public void onBindImageSlide(int pos, ss.com.bannerslider.viewholder.ImageSlideViewHolder holder) {
        Log.d("", "onBindImageSlide: ");
        // pos must stay below the count getItemCount() reports, or get throws IndexOutOfBoundsException.
        holder.bindImageSlide(imagePaths.get(pos));
    }
}
