/*
 * Exercises the static AppUtils helpers under Robolectric: text after a colon, exact LatLng
 * lookup, the share text from referFriend, and the device-info block. referText starts the share
 * from a bare Activity and reads the captured Intent back from its shadow. The second referral
 * read depends on the "language" preference the test writes just before it.
 */
package org.zaldenia.measureapp.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Build;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void valueAfterColonIsTheSecondPart() {
        assertEquals("12.5 m²", AppUtils.parseValueAfterColon("Area: 12.5 m²"));
        // With two colons the result is "b", the segment between them, not the whole remainder "b:
        // c".
        assertEquals("b", AppUtils.parseValueAfterColon("a: b: c"));
    }

    @Test
    public void pointCheckMatchesOnlyExactCoordinates() {
        ArrayList<LatLng> points = new ArrayList<>(Arrays.asList(new LatLng(18.52, 73.85), new LatLng(18.53, 73.86)));

        assertTrue(AppUtils.containsLatLng(points, new LatLng(18.53, 73.86)));
        // A longitude 1e-7 degrees off is not found, so the lookup matches coordinates exactly
        // with no tolerance.
        assertFalse(AppUtils.containsLatLng(points, new LatLng(18.53, 73.8600001)));
    }

    private String referText() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        AppUtils.referFriend(activity);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        return share.getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void referTextIsEmptyWithoutALanguageAndEnglishForAnUnknownOne() {
        // This must run before the preference is written, because with no saved language the share
        // text is empty.
        assertEquals("", referText());

        app.getSharedPreferences("language", 0).edit().putString("language", "klingon").commit();
        assertTrue(referText().startsWith("World's highest rated app"));
    }

    @Test
    public void deviceInfoNamesPhoneAndroidAndAppVersion() {
        String[] lines = AppUtils.getDeviceInfo(app).split("\n");

        assertEquals("Phone Model: " + Build.MANUFACTURER + " " + Build.MODEL, lines[0]);
        assertEquals("Android Version: " + Build.VERSION.RELEASE, lines[1]);
        // The expected version comes from AppUtils itself, so only the line format is checked
        // here.
        assertEquals("App Version: " + AppUtils.getAppVersionName(app), lines[2]);
    }
}
