/*
 * Stand-in for ExpandableRelativeLayout (com.github.aakira.expandablelayout), which the package
 * registry here does not serve. A RelativeLayout whose content is shown when expanded and takes
 * no height when collapsed; the layout attribute app:ael_expanded gives the starting state.
 */
package com.github.aakira.expandablelayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import org.zaldenia.measureapp.R;

public class ExpandableRelativeLayout extends RelativeLayout {

    private boolean expanded;

    public ExpandableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ExpandableRelativeLayout);
        expanded = a.getBoolean(R.styleable.ExpandableRelativeLayout_ael_expanded, false);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (!expanded) {
            setMeasuredDimension(getMeasuredWidth(), 0);
        }
    }

    public boolean isExpanded() {
        return expanded;
    }

    /**
     * Shows the content at once on the next layout; the library animates the height change.
     */
    public void expand() {
        expanded = true;
        requestLayout();
    }

    public void collapse() {
        expanded = false;
        requestLayout();
    }
}
