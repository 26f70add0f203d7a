package org.zaldenia.measureapp.banner;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

/**
 * Supplies the slides from imagePaths, one per entry, in list order.
 */
public class BannerImageAdapter extends ss.com.bannerslider.a.b_2{
    ArrayList<String> imagePaths;
    Context context;

    public BannerImageAdapter(ArrayList<String> imagePaths,Context context) {
        this.imagePaths = imagePaths;
        this.context = context;
    }

    @Override
    public int a() {
        return imagePaths.size();
    }

    @Override
    public void a(int pos, ss.com.bannerslider.d.a_2 holder) {
        Log.d("", "onBindImageSlide: ");
        // pos must stay below the count a() reports, or get throws IndexOutOfBoundsException.
        holder.a(imagePaths.get(pos));
    }
}
