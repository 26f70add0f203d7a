// Stand-in for Google Mobile Ads' AdView: the Ads SDK needs the Play services host, which Robolectric
// lacks. A plain grey banner-sized placeholder (320 x 50 dp at most) that loads nothing. Its layout
// attributes (ads:adSize, ads:adUnitId) are not read.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.LTGRAY);
        paint.setColor(Color.DKGRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(14 * getResources().getDisplayMetrics().density);
    }

    /**
     * Loads nothing.
     */
    public void loadAd(AdRequest request) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // The SDK sizes the view from ads:adSize; this always asks for 320 x 50 dp, which
        // resolveSize cuts down to a tighter parent limit.
        setMeasuredDimension(resolveSize((int) (320 * density), widthMeasureSpec),
                resolveSize((int) (50 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawText("Ad", getWidth() / 2.0f, getHeight() / 2.0f - (paint.descent() + paint.ascent()) / 2, paint);
    }
}
