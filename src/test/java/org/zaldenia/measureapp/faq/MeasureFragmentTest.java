/*
 * Drives the measure screen through its own controls, as a user would, and checks what it shows:
 * readouts, toasts, dialogs, the camera target and the intents it starts. Every test inherits from
 * MeasureScreen the running activity, fragment, map and helpers such as addPointAt, tapAt, click
 * and text. Most tests first draw a shape and then select it by tapping inside it. State passes
 * between steps only through the screen itself, the shared preferences and the test backend, so
 * each step relies on what the earlier ones left behind.
 */
package org.zaldenia.measureapp.faq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.zaldenia.measureapp.R;
import org.zaldenia.measureapp.TestBackend;
import org.zaldenia.measureapp.main_activity;
import org.zaldenia.measureapp.activities.view_point_info;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

/**
 * The jobs of the measure screen, each through its buttons, dialogs and map taps.
 */
public class MeasureFragmentTest extends MeasureScreen {

    @Test
    public void areaFromAddedPoints_doneFromThree_duplicateRefused() {
        // Three corners of a right triangle about 100 m on each leg: 0.00095° of longitude at this
        // latitude gives the 100.18 m edge, and 0.0009° of latitude gives the 100.08 m edge.
        addPointAt(18.5, 73.8);
        addPointAt(18.5, 73.80095);
        // With two points undo is offered but Done is not; Done appears only with the third area
        // point.
        assertTrue(shown(R.id.iv_undo));
        assertTrue(!shown(R.id.iv_done));
        addPointAt(18.5009, 73.80095);
        assertTrue(shown(R.id.iv_done));
        assertEquals("Latitude: 18.5009", text(R.id.tv_latitude));
        assertEquals("Longitude: 73.80095", text(R.id.tv_longitude));
        // Area is half the product of the legs, 100.18 × 100.08 / 2 ≈ 5013 m². The perimeter adds
        // the closing edge back to the first point: 100.18 + 100.08 + about 141.6 ≈ 341.85 m.
        assertEquals("Area : 5012.61 m²", text(R.id.tv_area));
        assertEquals("Perimeter : 341.85 m", text(R.id.tv_parameter));

        // Reusing a corner of the shape still being drawn is refused with a toast and adds
        // nothing.
        addPointAt(18.5, 73.80095);
        assertEquals("Marker Already exist....!!!", ShadowToast.getTextOfLatestToast());

        // Done ends the shape: the button hides, sharing becomes available and the latitude
        // readout is emptied.
        click(R.id.iv_done);
        assertTrue(!shown(R.id.iv_done));
        assertTrue(shown(R.id.lay_share));
        assertEquals("", text(R.id.tv_latitude));
    }

    @Test
    public void distanceFromAddedPoints_doneFromTwo() {
        click(R.id.btn_distance);
        // Switching to distance resets the readout to a prompt. A line needs only two points for
        // Done, and no perimeter row is shown.
        assertEquals("Add point to calculate Distance", text(R.id.tv_area));
        addPointAt(18.5, 73.8);
        assertTrue(!shown(R.id.iv_done));
        addPointAt(18.5009, 73.8);
        assertTrue(shown(R.id.iv_done));
        // 0.0009° of latitude northwards gives the 100.08 m length.
        assertEquals("Distance : 100.08 m", text(R.id.tv_area));
        assertTrue(!shown(R.id.tv_parameter));
        click(R.id.iv_done);
        assertTrue(shown(R.id.lay_share));
    }

    @Test
    public void undoRecomputes_deleteAsksAndClears() {
        addPointAt(18.5, 73.8);
        addPointAt(18.5, 73.80095);
        addPointAt(18.5009, 73.80095);
        // Undo drops the third point and recomputes from the two that are left. Area shows ".0"
        // and the perimeter is only the single 100.18 m edge, not doubled. The readout returns to
        // the previous point and Done hides again.
        click(R.id.iv_undo);
        assertEquals("Area : .0 m²", text(R.id.tv_area));
        assertEquals("Perimeter : 100.18 m", text(R.id.tv_parameter));
        assertEquals("Latitude: 18.5", text(R.id.tv_latitude));
        assertTrue(!shown(R.id.iv_done));
        addPointAt(18.5009, 73.80095);
        click(R.id.iv_done);

        click(R.id.iv_delete_All);     // in the fragment's bar, which the screen hides by now
        // With no shape selected, delete asks first; confirming closes the dialog and hides the
        // delete control.
        Dialog confirm = dialog();
        assertEquals("Do you want to delete all?", ((TextView) confirm.findViewById(R.id.tv_dialog)).getText().toString());
        clickIn(confirm, R.id.btn_yes);
        assertTrue(!confirm.isShowing());
        assertTrue(!shown(R.id.iv_delete_All));
    }

    @Test
    public void modeButtonsSwitchOnlyWhenNotDrawing() {
        click(R.id.btn_distance);
        addPointAt(18.5, 73.8);
        // The mode can't change while a shape is open: the toast is shown and the next point still
        // extends the distance line. The area button takes effect only after Done, when it resets
        // the prompt.
        click(R.id.btn_area);
        assertEquals("while drawing you can't change mode...!!!", ShadowToast.getTextOfLatestToast());
        addPointAt(18.5009, 73.8);
        assertTrue(text(R.id.tv_area).startsWith("Distance : "));
        click(R.id.iv_done);
        click(R.id.btn_area);
        assertEquals("Add point to calculate Area and Perimeter", text(R.id.tv_area));
    }

    @Test
    public void tapInsideSelectsShape_dragVertexMovesIt() {
        // The tap lies midway between the corner values 18.5/18.5009 and 73.8/73.80095, so it
        // falls inside and selects the shape. Its area starts with "Area : 100", about 100.18 ×
        // 100.08 m².
        drawSquare();
        tapAt(18.50045, 73.800475);
        assertEquals("Selected", text(R.id.tv_toolbar_title));
        String area = text(R.id.tv_area);
        assertTrue(area, area.startsWith("Area : 100"));
        assertTrue(shown(R.id.lay_more));

        // A tap on a corner of the selected shape marks that vertex. The drag that follows holds
        // the down event for a second of main-looper time before the move and the release arrive.
        tapAt(18.5009, 73.80095);      // the vertex: marked for editing
        assertEquals("Latitude: 18.5009", text(R.id.tv_latitude));
        MapView mapView = mapView();
        float x = mapView.getWidth() / 2f, y = mapView.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_MOVE, x + 100, y - 100, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 1200, MotionEvent.ACTION_UP, x + 100, y - 100, 0));
        idle();

        // Reselecting shows a different area, so the drag changed the shape itself and not only
        // its marker.
        tapAt(18.50045, 73.800475);
        assertNotEquals(area, text(R.id.tv_area));
        assertTrue(text(R.id.tv_area).startsWith("Area : "));
    }

    @Test
    public void lineTapSelectsDistance() {
        click(R.id.btn_distance);
        addPointAt(18.5, 73.8);
        addPointAt(18.5009, 73.8);
        click(R.id.iv_done);
        // The tap is at the midpoint of the line, so lines are selectable too, and the readout
        // then shows the line's length.
        tapAt(18.50045, 73.8);
        assertEquals("Selected", text(R.id.tv_toolbar_title));
        assertEquals("Distance : 100.08 m", text(R.id.tv_area));
    }

    @Test
    public void editVertexLatLngInDialog() {
        drawSquare();
        tapAt(18.50045, 73.800475);
        tapAt(18.5009, 73.80095);
        // The edit dialog opens filled with the marked vertex's coordinates; Go applies the typed
        // latitude and closes the dialog.
        click(R.id.iv_edit_lat_lon);
        Dialog edit = dialog();
        assertEquals("18.5009", ((EditText) edit.findViewById(R.id.et_lat)).getText().toString());
        assertEquals("73.80095", ((EditText) edit.findViewById(R.id.et_lon)).getText().toString());
        type(edit, R.id.et_lat, "18.5018");
        clickIn(edit, R.id.btn_goto);
        assertTrue(!edit.isShowing());

        // With that corner moved north to 18.5018, the perimeter is 100.18 + 200.16 + about 141.6
        // + 100.08 = 542.0 m.
        tapAt(18.5012, 73.8008);       // inside only once the corner moved north
        assertTrue(shown(R.id.tv_parameter));
        assertEquals("Perimeter : 542.0 m", text(R.id.tv_parameter));

        tapAt(18.5018, 73.80095);      // edited once more, the shape stays the selected one
        // A second edit changes only the longitude. Delete with the shape selected then removes it
        // without a dialog, so tapping where it was brings up no toolbar.
        click(R.id.iv_edit_lat_lon);
        type(dialog(), R.id.et_lon, "73.8012");
        clickIn(dialog(), R.id.btn_goto);
        click(R.id.iv_delete_All);
        tapAt(18.5012, 73.8008);
        assertTrue(!shown(R.id.toolbar));
    }

    @Test
    public void unitsAndMapTypeFromBottomSheet() {
        addPointAt(18.5, 73.8);
        addPointAt(18.5, 73.82);
        addPointAt(18.52, 73.82);
        click(R.id.iv_done);
        tapAt(18.505, 73.815);
        click(R.id.lay_info);
        // The info control opens a bottom sheet held by the fragment's child fragment manager
        // under "bottom_sheet_info". Its satellite control switches the map to the hybrid type.
        MapStyleSheet sheet = (MapStyleSheet) fragment.getChildFragmentManager().findFragmentByTag("bottom_sheet_info");
        sheet.getView().findViewById(R.id.iv_satellite_view).performClick();
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.getMapType());

        // The area row opens a unit picker, and row 5 of its list is the one stored as "Square
        // Miles". Saving updates the "Area" preference, the sheet's label and the readout
        // together.
        sheet.getView().findViewById(R.id.lay_area).performClick();
        idle();
        Dialog picker = dialog();
        android.support.v7.widget.RecyclerView units = picker.findViewById(R.id.rv_units);
        units.findViewHolderForAdapterPosition(5).itemView.findViewById(R.id.rb_tick).performClick();
        idle();
        clickIn(picker, R.id.tv_save);
        assertEquals("Square Miles", app.getSharedPreferences("Area", Context.MODE_PRIVATE).getString("Area", ""));
        assertEquals("Square Miles", ((TextView) sheet.getView().findViewById(R.id.tv_area)).getText().toString());
        // The triangle is half of a 0.02° square of 4,689,887 m², about 2,344,900 m². Divided by
        // 2,589,988 m² per square mile, that gives .91 mi².
        assertEquals("Area : .91 mi²", text(R.id.tv_area));
    }

    @Test
    public void searchTypedLatLngAndPlace() {
        // Typed coordinates move the camera exactly to that point.
        click(R.id.lay_search);
        Dialog search = dialog();
        ((android.widget.RadioButton) search.findViewById(R.id.rb_search_latlng)).setChecked(true);
        type(search, R.id.et_lat, "40.7");
        type(search, R.id.et_lon, "-74.0");
        clickIn(search, R.id.btn_goto);
        assertEquals(new LatLng(40.7, -74.0), map.getCameraPosition().target);

        click(R.id.lay_search);
        ((android.widget.RadioButton) dialog().findViewById(R.id.rb_search_place)).setChecked(true);
        idle();
        // Choosing "place" starts a picker for a result. Its reply carries plain "latitude" and
        // "longitude" extras, and these move the camera.
        Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
        Intent place = new Intent().putExtra("latitude", 48.85).putExtra("longitude", 2.35);
        shadowOf(main).receiveResult(picker, android.app.Activity.RESULT_OK, place);
        idle();
        assertEquals(new LatLng(48.85, 2.35), map.getCameraPosition().target);

        // chosen while the screen was recreated: the place reaches it before its map is ready
        click(R.id.lay_search);
        ((android.widget.RadioButton) dialog().findViewById(R.id.rb_search_place)).setChecked(true);
        idle();
        // The request code is kept. The activity is then saved, destroyed and rebuilt from the
        // bundle, and the result is delivered to the new activity; the step passes if that
        // delivery throws nothing.
        int code = shadowOf(main).getNextStartedActivityForResult().requestCode;
        Bundle state = new Bundle();
        controller.pause().stop().saveInstanceState(state).destroy();
        main = Robolectric.buildActivity(main_activity.class, main.getIntent()).create(state).start().restoreInstanceState(state).postCreate(state).get();
        shadowOf(main).callOnActivityResult(code, android.app.Activity.RESULT_OK, place);
    }

    @Test
    public void currentLocationMovesToFix_gpsOffOffersSettings() {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(12.97);
        fix.setLongitude(77.59);
        fix.setTime(System.currentTimeMillis());
        // Clearing the static fix makes the button wait for the first location update instead of
        // moving the camera at once.
        MeasureFragment.lastLocation = null;
        click(R.id.lay_current_loc);                            // before the first fix: asked again
        shadowOf(lm).simulateLocation(fix);
        idle();
        // The first fix moves the camera to it.
        assertEquals(new LatLng(12.97, 77.59), map.getCameraPosition().target);
        // The camera is moved away and a minute passes. The later fix is stamped a minute after
        // the first and carries the current elapsed time, so it is newer than the first fix.
        moveTo(0, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        Location later = new Location(fix);
        later.setTime(fix.getTime() + 60000);
        later.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(lm).simulateLocation(later);                   // later fixes leave the camera
        idle();
        assertEquals(new LatLng(0, 0), map.getCameraPosition().target);
        // The button still moves the camera back to the stored fix.
        click(R.id.lay_current_loc);
        assertEquals(new LatLng(12.97, 77.59), map.getCameraPosition().target);

        // With GPS disabled, the button shows an alert whose positive button opens the system
        // location-source settings.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        click(R.id.lay_current_loc);
        android.support.v7.app.AlertDialog settings = (android.support.v7.app.AlertDialog) dialog();
        settings.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());

        controller.pause().stop().destroy();                    // the updates end with the screen
        assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void addInfoWithoutLoginOpensPreLogin() {
        drawSquare();
        tapAt(18.50045, 73.800475);
        tapAt(18.5009, 73.80095);
        // Adding info with no stored profile shows a toast and opens the pre-login screen with
        // "POINT_INFO" as the calling activity.
        click(R.id.btn_add_info);
        assertEquals("Login required to access this feature.  ", ShadowToast.getTextOfLatestToast());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(org.zaldenia.measureapp.login_feature.preLoginScreen.class.getName(), next.getComponent().getClassName());
        assertEquals("POINT_INFO", next.getStringExtra("CALLING_ACTIVITY"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void shareSavesCroppedStampedCaptureWithoutButtons() throws Exception {
        dismissStartDialogs();
        drawSquare();
        // Saving to the gallery writes a file whose name starts with "Measure_" into the Measure
        // folder of external storage.
        click(R.id.lay_share);
        clickIn(dialog(), R.id.lay_gallery);
        assertEquals("Successfully Saved...", ShadowToast.getTextOfLatestToast());
        File[] saved = new File(Environment.getExternalStorageDirectory(), "Measure").listFiles((dir, name) -> name.startsWith("Measure_"));
        Bitmap image = BitmapFactory.decodeStream(new java.io.FileInputStream(saved[0]));
        View decor = main.getWindow().getDecorView();
        // The saved image has the window's full width and 81% of its height, cut from 12% down.
        // Window coordinates are therefore shifted up by that top offset to find the add-point
        // button in the image.
        assertEquals(decor.getWidth(), image.getWidth());
        assertEquals((int) (decor.getHeight() * 0.81), image.getHeight());
        int top = (int) (decor.getHeight() * 0.12);
        int[] at = new int[2];
        view(R.id.btn_addpoint).getLocationInWindow(at);
        int buttonY = at[1] - top + view(R.id.btn_addpoint).getHeight() / 2;
        // The pixel at the button's centre equals the pixel 10 px to its left, so the button is
        // not drawn in the capture; it is shown on screen again afterwards.
        assertEquals(image.getPixel(at[0] - 10, buttonY), image.getPixel(at[0] + view(R.id.btn_addpoint).getWidth() / 2, buttonY));
        // Inside a band 200 px wide and 20 px high some pixels are fully transparent, while the
        // same band 100 px lower has none.
        int cleared = 0, clearedBelow = 0;
        for (int x = 50; x < 250; x++) {
            for (int y = 62; y < 82; y++) {
                if (Color.alpha(image.getPixel(x, y)) == 0) cleared++;
                if (Color.alpha(image.getPixel(x, y + 100)) == 0) clearedBelow++;
            }
        }
        assertTrue(cleared > 0);
        assertEquals(0, clearedBelow);
        assertTrue(shown(R.id.btn_addpoint));
    }

    @Test
    public void shareOffersInstalledAppOrItsStorePage() {
        drawSquare();
        // A package installed in the shadow package manager counts as present. Entry 1 of the
        // external images table is backed by an in-memory stream, so the bytes written to it can
        // be counted.
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        shadowOf(app.getPackageManager()).installPackage(whatsapp);
        // The device's media store takes the image (its first entry here): it lands in this stream.
        Uri entry = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1);
        ByteArrayOutputStream mediaStore = new ByteArrayOutputStream();
        shadowOf(main.getContentResolver()).registerOutputStream(entry, mediaStore);
        click(R.id.lay_share);
        clickIn(dialog(), R.id.lay_whatsapp);
        // The installed target receives a chooser wrapping a send intent limited to its package,
        // with the media store entry as the stream, and the image bytes have been written.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.whatsapp", send.getPackage());
        assertEquals(entry, send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(mediaStore.size() > 0);

        click(R.id.lay_share);
        // A target that isn't installed gets a toast and a view intent for its store page instead.
        clickIn(dialog(), R.id.lay_insta);
        assertEquals("App not Installed", ShadowToast.getTextOfLatestToast());
        assertEquals("https://play.google.com/store/apps/details?id=com.instagram.android", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void addInfoWithLoginSendsPointWithPhotoToBackend() throws Exception {
        // A stored profile lets add-info proceed past the login check, and a resolvable camera
        // activity lets the capture intent start.
        app.getSharedPreferences("profile", Context.MODE_PRIVATE).edit().putString("email", "ann@example.org")
                .putString("first_name", "Ann").putString("last_name", "Lee").commit();
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        drawSquare();
        tapAt(18.50045, 73.800475);
        tapAt(18.5009, 73.80095);
        click(R.id.btn_add_info);
        Dialog info = dialog();

        // Starting the capture leaves a file under Measure/Point Information. The test writes a
        // 640×480 JPEG into that file before returning the result, so the dialog has a photo to
        // show.
        clickIn(info, R.id.iv_upload_image);
        Intent capture = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        File[] photos = new File(Environment.getExternalStoragePublicDirectory("Measure"), "Point Information").listFiles();
        Bitmap shot = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(photos[0])) {
            shot.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(main).receiveResult(capture, android.app.Activity.RESULT_OK, new Intent().putExtra("data", shot));
        idle();
        // The returned shot replaces the placeholder text with the image; tapping the image opens
        // a view of the point with its latitude.
        assertTrue(info.findViewById(R.id.iv_image).getVisibility() == View.VISIBLE);
        assertTrue(info.findViewById(R.id.tv_dialog_pic).getVisibility() == View.GONE);
        clickIn(info, R.id.iv_image);
        assertEquals("Lat: 18.5009", ((TextView) dialog().findViewById(R.id.tv_lat)).getText().toString());

        type(info, R.id.et_name, "Well");
        type(info, R.id.et_desc, "North corner");
        clickIn(info, R.id.btn_save);
        // Saving runs asynchronously, so the test waits for the success toast. The saved polygon
        // id is kept in the "poly_id" preference, and the backend returns the point's photo under
        // "/point_images/".
        TestBackend.await(() -> "Point saved successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Point saved successfully", ShadowToast.getTextOfLatestToast());
        int polyId = app.getSharedPreferences("poly_id", Context.MODE_PRIVATE).getInt("poly_id", 0);
        assertTrue(polyId != 0);
        assertTrue(backend.post("m_getPolyPointsById", new JSONObject().put("lat", 18.5009).put("lng", 73.80095))
                .getJSONObject("data").getString("photo").startsWith("/point_images/"));

        // the next vertex's dialog starts without a photo, and is saved without one
        tapAt(18.5, 73.80095);
        click(R.id.btn_add_info);
        type(dialog(), R.id.et_name, "Gate");
        // The toast count is taken before saving, so the wait ends on any new toast. The backend
        // then holds an empty photo for this vertex.
        int shown = ShadowToast.shownToastCount();
        clickIn(dialog(), R.id.btn_save);
        TestBackend.await(() -> ShadowToast.shownToastCount() > shown);
        assertEquals("", backend.post("m_getPolyPointsById", new JSONObject().put("lat", 18.5).put("lng", 73.80095))
                .getJSONObject("data").getString("photo"));

        android.support.design.widget.NavigationView drawer = main.findViewById(R.id.nav_view);
        // The drawer's point-info item opens the list activity, which loads its rows from the
        // backend. Once the adapter exists and the looper has run, the single saved polygon shows
        // as "Polygon 1" with the stored id.
        main.onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_point_info));
        Intent listIntent = shadowOf(main).getNextStartedActivity();
        view_point_info list = Robolectric.buildActivity(view_point_info.class, listIntent).setup().get();
        RecyclerView rows = list.findViewById(R.id.rv_info_active);
        TestBackend.await(() -> rows.getAdapter() != null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, rows.getAdapter().getItemCount());
        View row = rows.getChildAt(0);
        assertEquals("Polygon 1", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("ID: " + polyId, ((TextView) row.findViewById(R.id.tv_polyid)).getText().toString());

        // a shot returning to the screen recreated meanwhile finds no dialog and is dropped
        click(R.id.btn_add_info);
        // The request code from the old activity is delivered, with null data, to the activity
        // returned by recreate.
        clickIn(dialog(), R.id.iv_upload_image);
        int code = shadowOf(main).getNextStartedActivityForResult().requestCode;
        shadowOf(controller.recreate().get()).callOnActivityResult(code, android.app.Activity.RESULT_OK, null);
    }

    @Test
    public void showcaseChainShownOnce() {
        // The hints must appear in this order, one per click, and 100 ms of looper time lets the
        // next hint be added before it is looked for. After the third no hint remains, and a fresh
        // start shows none again.
        ViewGroup decor = (ViewGroup) main.getWindow().getDecorView();
        for (String hint : new String[]{"Tap to toggle between AREA and DISTANCE", "Tap to change units", "Tap to Add point on the map"}) {
            MaterialShowcaseView showcase = showcase(decor);
            assertTrue(showcaseText(showcase), showcaseText(showcase).startsWith(hint));
            showcase.performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(null, showcase(decor));

        start();
        assertEquals(null, showcase((ViewGroup) main.getWindow().getDecorView()));
    }

    @Test
    public void storedLanguageSetsLabels() {
        // With "hindi" stored before start, the mode buttons and the perimeter label show the
        // given strings, while the number keeps the same 100.18 m format.
        app.getSharedPreferences("language", Context.MODE_PRIVATE).edit().putString("language", "hindi").commit();
        start();
        try {
            assertEquals("\u0915\u094d\u0937\u0947\u0924\u094d\u0930\u092b\u0932", text(R.id.btn_area));
            assertEquals("\u0926\u0942\u0930\u0940", text(R.id.btn_distance));
            addPointAt(18.5, 73.8);
            addPointAt(18.5, 73.80095);
            assertEquals("\u092a\u0930\u093f\u092e\u093e\u092a : 100.18 m", text(R.id.tv_parameter));
        } finally {
            fragment.setLanguage("english");        // the chosen language outlives the screen
        }
    }
}
