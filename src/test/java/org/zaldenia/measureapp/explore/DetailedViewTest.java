/*
 * Renders Detailed_view for the Taj Mahal title, as a feed row opens it, and checks the map, the
 * facts sheet and the map-type toggle. Native graphics mode lets the map fragment actually draw,
 * so the site's fill can be sampled from a bitmap. build returns a controller so a test can stop
 * between lifecycle steps, while start runs the full setup.
 */
package org.zaldenia.measureapp.explore;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.support.design.widget.BottomSheetBehavior;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.zaldenia.measureapp.R;

/** The detail screen as a feed row opens it: the site drawn on the map and its facts. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DetailedViewTest {

    private static ActivityController<Detailed_view> build() {
        // The title extra selects which site's points and facts the screen uses.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Detailed_view.class).putExtra("title", "Taj Mahal, Agra, Uttar Pradesh");
        return Robolectric.buildActivity(Detailed_view.class, intent);
    }

    private static Detailed_view start() {
        return build().setup().get();
    }

    @Test
    public void mapDrawsTheFourPointsAndFitsCameraOnceLoaded() {
        Detailed_view screen = start();
        // Lets the map's ready callback and camera move run before they are read.
        shadowOf(Looper.getMainLooper()).idle();

        CameraPosition camera = screen.map.getCameraPosition();
        // The camera centres on the middle of the site's bounds: the latitudes 27.174526 and
        // 27.175550 average to 27.175038.
        assertEquals((27.174526 + 27.175550) / 2, camera.target.latitude, 1e-5);
        assertEquals((78.040630 + 78.043624) / 2, camera.target.longitude, 1e-5);
        View mapView = screen.getSupportFragmentManager().findFragmentById(R.id.map).getView();
        // Draws the map view into an ARGB bitmap so single pixels can be sampled.
        Bitmap shot = Bitmap.createBitmap(mapView.getWidth(), mapView.getHeight(), Bitmap.Config.ARGB_8888);
        mapView.draw(new Canvas(shot));
        int middle = mapView.getHeight() / 2;
        // The site, filled black at alpha 70 over the plain map, spans the width less 100 px a side.
        assertEquals(0xE8 * 185 / 255, Color.red(shot.getPixel(mapView.getWidth() / 2, middle)), 2);
        // Black at alpha 70 keeps 185/255 of each channel, so a plain red of 0xE8 (232) becomes
        // about 168 inside the site; the tolerance of 2 allows for rounding.
        assertEquals(0xE8 * 185 / 255, Color.red(shot.getPixel(120, middle)), 2);
        assertEquals(0xE8 * 185 / 255, Color.red(shot.getPixel(mapView.getWidth() - 120, middle)), 2);
        // At 80 px the pixel lies in the 100 px margin outside the site, so the plain value shows
        // exactly.
        assertEquals(0xE8, Color.red(shot.getPixel(80, middle)));
        assertEquals(0xE8, Color.red(shot.getPixel(mapView.getWidth() - 80, middle)));
    }

    @Test
    public void bottomSheetShowsFactsAndCyclesThroughThem() {
        Detailed_view screen = start();
        String[] facts = screen.getResources().getStringArray(R.array.fact_taj_mahal);
        TextView fact = screen.findViewById(R.id.tv_fact);
        View next = screen.findViewById(R.id.tv_next_fact);

        // The sheet starts collapsed.
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, BottomSheetBehavior.from(screen.findViewById(R.id.lay_bottom_sheet)).getState());
        // The first fact shown is at index 1, not 0.
        assertEquals(facts[1], fact.getText().toString());
        next.performClick();
        assertEquals(facts[2], fact.getText().toString());
        // Clicking from index 2 past the last entry wraps round to index 0; with five facts that
        // takes three clicks, going to 3, 4, then 0.
        for (int i = 3; i <= facts.length; i++) next.performClick();
        assertEquals(facts[0], fact.getText().toString());
    }

    @Test
    public void mapTypeTogglesOnceTheMapIsReady() {
        // The controller only runs create, so the map is not ready yet.
        ActivityController<Detailed_view> controller = build().create();
        View mapType = controller.get().findViewById(R.id.lay_map_type);
        mapType.performClick();                                 // before the map is ready: nothing
        controller.start().resume().visible();
        shadowOf(Looper.getMainLooper()).idle();
        mapType.performClick();
        // One click after the map is ready gives hybrid, which shows the earlier click changed
        // nothing.
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, controller.get().map.getMapType());
    }
}
