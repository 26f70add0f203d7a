package com.d.window

import android.view.View
import android.view.WindowManager

/**
 * One window root found by WindowViewFinder: the root view and the layout params of its window.
 */
class WindowViewEntry(val view: View, val layoutParams: WindowManager.LayoutParams)
