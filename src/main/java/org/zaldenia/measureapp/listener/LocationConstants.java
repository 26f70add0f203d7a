/*
 * Four fixed latitude/longitude corners, held as interface constants, that Detailed_view joins in
 * this order to draw its shaded polygon.
 */
package org.zaldenia.measureapp.listener;

import com.google.android.gms.maps.model.LatLng;

public interface LocationConstants {

    LatLng firstPoint = new LatLng(27.174526,78.040630);
    LatLng secondPoint = new LatLng(27.174566,78.043621);
    LatLng thirdPoint = new LatLng(27.175550,78.043624);
    LatLng fourthPoint = new LatLng(27.175512,78.040646);

}
