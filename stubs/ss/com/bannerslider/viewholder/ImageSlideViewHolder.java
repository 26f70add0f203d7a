/*
 * Stand-in for Banner-Slider's ImageSlideViewHolder (ss.com.bannerslider), which the
 * package registry here does not serve. Holds one slide's ImageView and loads an image into it
 * through the ImageLoadingService given to Slider.init.
 */
package ss.com.bannerslider.viewholder;

import android.widget.ImageView;

import ss.com.bannerslider.Slider;

public class ImageSlideViewHolder {

    private final ImageView imageView;

    public ImageSlideViewHolder(ImageView imageView) {
        this.imageView = imageView;
    }

    public void bindImageSlide(String imageUrl) {
        Slider.getImageLoadingService().loadImage(imageUrl, imageView);
    }
}
