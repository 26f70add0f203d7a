/*
 * Empty interface with no members, so implementing it adds no methods.
 */
package org.zaldenia.measureapp.listener;

public interface MarkerTag {
}
