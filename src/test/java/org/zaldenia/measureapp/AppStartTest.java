/*
 * Drives the real start sequence. The launcher activity is looked up through the package manager
 * rather than named, and the activity it starts is built as the permission screen. The result
 * callback is then called directly with all four permissions granted or denied. The granted test
 * follows the next start to main_activity and checks that MeasureFragment fills the frame. The
 * denied test presses the dialog's positive button and expects a toast and both activities
 * finishing. The qualifiers fix a 360x640 dp screen at xhdpi, two pixels per dp, so the saved PNG
 * always has the same size.
 */
package org.zaldenia.measureapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.zaldenia.measureapp.faq.MeasureFragment;

/**
 * The app's start: the launcher activity the manifest declares, its permission request answered
 * as a user would, the backend stand-in running. The granted start writes a PNG of the screen it
 * reaches to target/screenshots/main.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStartTest {

    /**
     * The same array is granted or denied in the shadow and passed back as the result, so the two
     * always agree.
     */
    static final String[] PERMISSIONS = {"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.ACCESS_NETWORK_STATE", "android.permission.WRITE_EXTERNAL_STORAGE"};

    @Rule
    public TestBackend backend = new TestBackend();

    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts the manifest's launcher activity and the permission screen it opens. */
    private Activity launch() {
        // Taking the launch intent from the package manager means the test follows whichever
        // activity is declared as the launcher.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(loadClass(launcher.getComponent().getClassName()), launcher).setup().get();
    }

    /** The user answers the system permission dialog that the permission screen raised. */
    private Activity answerPermissions(Activity splash, boolean grant) {
        // getNextStartedActivity removes the intent it returns, so the later read in the granted
        // test gets the start that came after this one.
        Intent request = shadowOf(splash).getNextStartedActivity();
        Activity permissionScreen = Robolectric.buildActivity(loadClass(request.getComponent().getClassName()), request).setup().get();
        // The shadow application's permission state is changed as well as the result array, so a
        // later permission check agrees with the answer.
        if (grant) shadowOf(app).grantPermissions(PERMISSIONS); else shadowOf(app).denyPermissions(PERMISSIONS);
        int[] results = new int[PERMISSIONS.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        // The callback is invoked directly, as the system would after the user answers, with every
        // entry set to the same result.
        permissionScreen.onRequestPermissionsResult(10, PERMISSIONS, results);
        // Advances the main looper 500 ms so delayed posts after the answer run before anything is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return permissionScreen;
    }

    private static Class<? extends Activity> loadClass(String name) {
        try {
            // asSubclass throws ClassCastException for a class that is not an Activity. A name
            // that cannot be loaded becomes an IllegalStateException.
            return Class.forName(name).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void grantedStartOpensMainScreenWithMeasureMap() throws Exception {
        Activity splash = launch();
        answerPermissions(splash, true);

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(main_activity.class.getName(), next.getComponent().getClassName());
        assertTrue("back from the main screen leaves the app", splash.isFinishing());
        main_activity main = Robolectric.buildActivity(main_activity.class, next).setup().get();
        // Two seconds of looper time let posted and delayed work, such as fragment commits, finish
        // before the frame is inspected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof MeasureFragment);
        writePng(main, new File("target/screenshots/main.png"));
    }

    @Test
    public void deniedStartSaysSoAndFinishes() throws Exception {
        Activity splash = launch();
        Activity permissionScreen = answerPermissions(splash, false);

        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Unable to Run Application without required permission", ShadowToast.getTextOfLatestToast());
        assertTrue(splash.isFinishing());
        assertTrue(permissionScreen.isFinishing());
    }

    static void writePng(Activity activity, File png) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // The bitmap matches the decor view's laid-out size, and NATIVE graphics mode makes draw
        // produce real pixels. A zero width or height would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // If compress returns false, the test fails instead of leaving a truncated file.
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
        System.out.println("screen " + decor.getWidth() + "x" + decor.getHeight() + " -> " + png.getAbsolutePath());
    }
}
