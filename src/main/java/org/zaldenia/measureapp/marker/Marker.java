/*
 * Empty interface with no members. It declares nothing to implement.
 */
package org.zaldenia.measureapp.marker;

public interface Marker {
}
