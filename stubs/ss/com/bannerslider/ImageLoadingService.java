/*
 * Stand-in for Banner-Slider's ImageLoadingService (ss.com.bannerslider), which the
 * package registry here does not serve. Loads a slide's image into its ImageView; the app gives
 * one (PicassoImageLoader) to Slider.init.
 */
package ss.com.bannerslider;

import android.widget.ImageView;

public interface ImageLoadingService {

    void loadImage(String url, ImageView imageView);
}
