/*
 * Stand-in for FabSpeedDial (io.github.yavski.fabspeeddial), which the package registry here
 * does not serve. A floating action button that opens the menu given by the layout attribute
 * app:fabMenu (as a PopupMenu) and reports the chosen item to the MenuListener.
 */
package io.github.yavski.fabspeeddial;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupMenu;

import org.zaldenia.measureapp.R;

public class FabSpeedDial extends FrameLayout {

    /**
     * Only onMenuItemSelected; the library's listener also has onPrepareMenu and onMenuClosed,
     * which are never called here.
     */
    public interface MenuListener {
        boolean onMenuItemSelected(MenuItem menuItem);
    }

    private final int menuRes;
    private MenuListener menuListener;

    public FabSpeedDial(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FabSpeedDial);
        menuRes = a.getResourceId(R.styleable.FabSpeedDial_fabMenu, 0);
        a.recycle();

        FloatingActionButton fab = new FloatingActionButton(context);
        // Fixed platform add icon; the library's fabDrawable and other attributes are not read.
        fab.setImageResource(android.R.drawable.ic_input_add);
        fab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                openMenu(view);
            }
        });
        addView(fab, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setMenuListener(MenuListener menuListener) {
        this.menuListener = menuListener;
    }

    private void openMenu(View anchor) {
        PopupMenu popup = new PopupMenu(getContext(), anchor);
        popup.getMenuInflater().inflate(menuRes, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return menuListener != null && menuListener.onMenuItemSelected(item);
            }
        });
        popup.show();
    }
}
