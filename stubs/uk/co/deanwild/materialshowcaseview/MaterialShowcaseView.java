/*
 * Stand-in for MaterialShowcaseView (uk.co.deanwild.materialshowcaseview), which the package
 * registry here does not serve. An overlay added to the activity's decor view: a dark mask with
 * a round hole over the target view and the content text beside it. A touch dismisses it when
 * the builder asked for that; a showcase with a singleUse id is shown only once (the ids shown
 * are kept in SharedPreferences). The listener hears of the display and of the dismissal.
 */
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class MaterialShowcaseView extends FrameLayout {

    private static final String PREFS_NAME = "material_showcaseview_prefs";

    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path maskPath = new Path();
    private final TextView contentView;
    private View target;
    private boolean dismissOnTouch;
    private int delay;
    private int shapePadding;
    private String singleUseId;
    private IShowcaseListener listener;

    public MaterialShowcaseView(Context context) {
        super(context);
        setWillNotDraw(false);
        maskPaint.setColor(0xdd000000);
        contentView = new TextView(context);
        contentView.setTextColor(Color.WHITE);
        contentView.setTextSize(18);
        int padding = (int) (24 * context.getResources().getDisplayMetrics().density);
        contentView.setPadding(padding, padding, padding, padding);
        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dismissOnTouch) {
                    hide();
                }
            }
        });
    }

    private void show(final Activity activity) {
        final SharedPreferences prefs = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (singleUseId != null && prefs.getBoolean(singleUseId, false)) {
            return;
        }
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (singleUseId != null) {
                    prefs.edit().putBoolean(singleUseId, true).apply();
                }
                display((ViewGroup) activity.getWindow().getDecorView());
            }
        }, delay);
    }

    private void display(ViewGroup decorView) {
        int[] location = new int[2];
        target.getLocationInWindow(location);
        float centerX = location[0] + target.getWidth() / 2f;
        float centerY = location[1] + target.getHeight() / 2f;
        float radius = Math.max(target.getWidth(), target.getHeight()) / 2f + shapePadding;

        maskPath.reset();
        maskPath.setFillType(Path.FillType.EVEN_ODD);
        maskPath.addRect(0, 0, decorView.getWidth(), decorView.getHeight(), Path.Direction.CW);
        maskPath.addCircle(centerX, centerY, radius, Path.Direction.CW);

        // The text goes below the hole when the target is in the upper half, else above it.
        LayoutParams textParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        if (centerY < decorView.getHeight() / 2f) {
            textParams.gravity = Gravity.TOP;
            textParams.topMargin = (int) (centerY + radius);
        } else {
            textParams.gravity = Gravity.BOTTOM;
            textParams.bottomMargin = (int) (decorView.getHeight() - centerY + radius);
        }
        addView(contentView, textParams);

        // The overlay appears at once in this stub, whereas the library fades the showcase in.
        decorView.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (listener != null) {
            listener.onShowcaseDisplayed(this);
        }
    }

    /**
     * The overlay is removed at once in this stub, unlike the library, which fades the showcase
     * out before taking it away.
     */
    private void hide() {
        ((ViewGroup) getParent()).removeView(this);
        if (listener != null) {
            listener.onShowcaseDismissed(this);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawPath(maskPath, maskPaint);
    }

    public static class Builder {
        private final Activity activity;
        private final MaterialShowcaseView showcaseView;

        public Builder(Activity activity) {
            this.activity = activity;
            showcaseView = new MaterialShowcaseView(activity);
        }

        public Builder setListener(IShowcaseListener listener) {
            showcaseView.listener = listener;
            return this;
        }

        public Builder setTarget(View target) {
            showcaseView.target = target;
            return this;
        }

        public Builder setDismissOnTouch(boolean dismissOnTouch) {
            showcaseView.dismissOnTouch = dismissOnTouch;
            return this;
        }

        public Builder setContentText(CharSequence text) {
            showcaseView.contentView.setText(text);
            return this;
        }

        public Builder setDelay(int delayMillis) {
            showcaseView.delay = delayMillis;
            return this;
        }

        /** Extra room in pixels between the target's edge and the rim of the hole. */
        public Builder setShapePadding(int padding) {
            showcaseView.shapePadding = padding;
            return this;
        }

        public Builder singleUse(String showcaseId) {
            showcaseView.singleUseId = showcaseId;
            return this;
        }

        public MaterialShowcaseView show() {
            showcaseView.show(activity);
            return showcaseView;
        }
    }
}
