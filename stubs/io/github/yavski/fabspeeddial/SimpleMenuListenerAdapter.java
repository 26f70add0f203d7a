/*
 * Stand-in for FabSpeedDial's SimpleMenuListenerAdapter (io.github.yavski.fabspeeddial), which
 * the package registry here does not serve. A MenuListener that handles no item unless overridden.
 */
package io.github.yavski.fabspeeddial;

import android.view.MenuItem;

public class SimpleMenuListenerAdapter implements FabSpeedDial.MenuListener {

    /**
     * Lacks the library's onPrepareMenu and onMenuClosed.
     */
    @Override
    public boolean onMenuItemSelected(MenuItem menuItem) {
        return false;
    }
}
