/*
 * Stand-in for Banner-Slider's SliderAdapter (ss.com.bannerslider), which the package
 * registry here does not serve. Tells Slider how many slides there are and binds each one.
 */
package ss.com.bannerslider.adapters;

import ss.com.bannerslider.viewholder.ImageSlideViewHolder;

public abstract class SliderAdapter {

    public abstract int getItemCount();

    public abstract void onBindImageSlide(int position, ImageSlideViewHolder imageSlideViewHolder);
}
