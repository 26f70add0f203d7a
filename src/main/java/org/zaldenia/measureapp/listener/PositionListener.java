/*
 * Callback with one method that receives a position as an int.
 */
package org.zaldenia.measureapp.listener;

public interface PositionListener {
    void onPositionChanged(int position);
}
