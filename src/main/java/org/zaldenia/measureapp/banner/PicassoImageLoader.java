/*
 * Lets the banner slider load images through Picasso: each URL goes to the shared Picasso
 * instance, which fetches the image and places it into the given ImageView.
 */
package org.zaldenia.measureapp.banner;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

public class PicassoImageLoader implements ss.com.bannerslider.ImageLoadingService {

    public Context context;

    // Constructor
    public PicassoImageLoader(Context context) {
        this.context = context;
    }

    @Override
    public void loadImage(String url, ImageView imageView) {
        Picasso.get().load(url).into(imageView);
    }
}
