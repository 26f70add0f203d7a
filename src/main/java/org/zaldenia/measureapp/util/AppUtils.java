/*
 * Stateless static helpers for map drawing, device queries and handing work to other apps through
 * intents. The map helpers build camera bounds, marker bitmaps and styles for a GoogleMap. The
 * intent helpers prepare a camera capture, share text, and open store, video and mail apps; some
 * check for a handler before starting, one catches its absence, and others start the intent
 * directly. showUpdateDialog, which VersionChecker uses, casts its Context to PositionListener
 * when the positive button is pressed, so callers must pass an Activity that implements it. No
 * fields are kept, so the helpers can be called in any order.
 */
package org.zaldenia.measureapp.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.zaldenia.measureapp.R;
import org.zaldenia.measureapp.listener.PositionListener;
import org.zaldenia.measureapp.model.ExportPayload;

public class AppUtils {


    public  static Intent createIntent(Context sourceContext,Class<?> destinationClass){
        return  new Intent(sourceContext,destinationClass);
    }

    /**
     * Grows one LatLngBounds to enclose every point and returns a camera move that fits it with
     * the given padding in pixels; the list needs at least one point for the bounds to build.
     */
    public static CameraUpdate boundsCameraUpdate(List<LatLng> marker, int padding){

        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
        for (LatLng m : marker) {
            boundsBuilder.include(m);
        }
        return CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), padding);
    }


    /**
     * Composes a marker bitmap by drawing the second drawable over the first and wraps the result
     * for the map.
     */
    public static BitmapDescriptor createMarkerIcon(Context mContext, int id){
        //You custom Icon
        Drawable backgroundMarker = ContextCompat.getDrawable(mContext, id);
        backgroundMarker.setBounds(0, 0, backgroundMarker.getIntrinsicWidth(), backgroundMarker.getIntrinsicHeight());

        Drawable specialMarker = ContextCompat.getDrawable(mContext, R.drawable.transparent_image);
        // The overlay is offset 40 px right and 20 px down inside a bitmap sized to the
        // background, so any part of it past the background's edges is clipped.
        specialMarker.setBounds(40, 20, 40+specialMarker.getIntrinsicWidth(), 20+specialMarker.getIntrinsicHeight());

        //Init bitmap with backgroundMarker size
        Bitmap b = Bitmap.createBitmap(backgroundMarker.getIntrinsicWidth(), backgroundMarker.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(b);
        backgroundMarker.draw(canvas);
        specialMarker.draw(canvas);

        return BitmapDescriptorFactory.fromBitmap(b);
    }

    /**
     * The bitmap takes the intrinsic size of the drawable, which is drawn alone without an overlay.
     */
    public static BitmapDescriptor bitmapDescriptorFromVector(Context context, int drawableId){
        Drawable vectorDrawable = ContextCompat.getDrawable(context, drawableId);
        vectorDrawable.setBounds(0, 0, vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight());

        Bitmap bitmap = Bitmap.createBitmap(vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        vectorDrawable.draw(canvas);

        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }


    /**
     * The HUD is already showing when returned and can be cancelled by the user; the caller keeps
     * the reference so it can dismiss it.
     */
    public static KProgressHUD createProgressHud(Context context,String title,String detailsLabel){
        KProgressHUD hud = new KProgressHUD(context).setLabel(title)
                .setDetailsLabel(detailsLabel)
                .setCancellable(true)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f)
                .show();
        return hud;
    }

   /**
    * Returns only the text between the first and second ": ", so "Area: 12" gives "12" and "a: b:
    * c" gives "b"; input without ": " splits into one piece, and index 1 then throws
    * ArrayIndexOutOfBoundsException.
    */
   public static String parseValueAfterColon(String str){
       return str.split(": ")[1];
   }


    /**
     * Returns a list with zero or one ExportPayload, holding a camera-capture intent and the file
     * it should write to; the intent is not started here.
     */
    public static ArrayList<ExportPayload> createRepairPhotoList(int elementIndex, String prefix, File repairFolder, Context context){

        ArrayList<ExportPayload> exportList = new ArrayList<>();

        try{
            ExportPayload imageModel = new ExportPayload();

            Intent intentPicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            Uri outputFileUri;
            File photo;
            String currentDateandTime = new SimpleDateFormat("ddMMyyyyHHmmss").format(new Date());
            // The name is an underscore, a 14-digit day-month-year-time stamp, the prefix and
            // "_repair.jpg", so two calls within the same second with the same prefix give the
            // same name.
            String imageName = "_"+currentDateandTime+prefix+"_repair";
            imageName += ".jpg";

            photo = new File(repairFolder.getAbsolutePath() + File.separator + imageName);
            // The empty file is created before the intent is built; if this throws IOException the
            // catch leaves the list empty.
            photo.createNewFile();
            outputFileUri = Uri.fromFile(photo);



            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                File newFile = new File(outputFileUri.getPath());
                outputFileUri = FileProvider.getUriForFile(
                        context,
                        context.getPackageName() + ".provider",
                        newFile);
            }

            intentPicture.putExtra(MediaStore.EXTRA_OUTPUT,outputFileUri);
            intentPicture.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            imageModel.setFile(photo);
            imageModel.setIntent(intentPicture);

            // The payload is added only when some activity can handle the capture, so an empty
            // list can also mean no camera app, even though the file has already been created.
            if (intentPicture.resolveActivity(context.getPackageManager()) != null) {
                exportList.add(imageModel);
            }

        }catch (IOException e){
            e.printStackTrace();
        }

        return exportList;

    }

    /**
     * Returns the screen diagonal in inches: each side in pixels divided by that axis's dpi,
     * combined by Pythagoras. For 1080 x 1920 px at 480 dpi, the sides are 2.25 and 4.0 in, and
     * sqrt(5.0625 + 16) ≈ 4.59.
     */
    public static double screenDiagonal(Activity activity){
        // Compute screen size
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        double wi = (double) screenWidth / (double) dm.xdpi;
        double hi = (double) screenHeight / (double) dm.ydpi;
        return Math.sqrt(Math.pow(wi,2) + Math.pow(hi,2));

    }

    /**
     * Copies into an ArrayList because Arrays.asList alone returns a fixed-size list that cannot
     * be added to.
     */
    public static List<LatLng> toLatLngList(LatLng ... latLngs){
        return new ArrayList<>(Arrays.asList(latLngs));
    }

    public static void vibrate(long durationMs, Context context){
        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Devices without a vibrator service skip the call instead of failing.
        if(v != null) {
            v.vibrate(durationMs);
        }


    }

    /**
     * Opens the store's details page for this app's own package through the market: scheme;
     * without an app for that scheme, a toast is shown instead of a crash.
     */
    public static void openMarketPage(Context context){
        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            context.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, " unable to find market app", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * A colorType value of 1 selects the main colour, and any other value the drawing colour.
     * setStatusBarColor takes effect only with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set and
     * FLAG_TRANSLUCENT_STATUS cleared, hence the flag steps first.
     */
    public static void applyStatusBarColor(Context context, Activity activity, int colorType){

        Window window = activity.getWindow();
        if (window != null) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(context,colorType==1? R.color.app_main_color:R.color.while_drawing));
        }

    }


    /**
     * Ignores the dialog arguments and tells the hosting Activity, via PositionListener, to act on
     * position 1; a Context that does not implement that interface throws ClassCastException here.
     */
    private static void onUpdateConfirmed(Context context,DialogInterface dialogInterface,int i){
        ((PositionListener)context).onPositionChanged(1);

    }

    /**
     * flag controls whether back or an outside tap can close the dialog; the positive button
     * routes to onUpdateConfirmed and the negative button only dismisses.
     */
    public static void showUpdateDialog(Context context, Boolean flag, String message, String title, String positive, String negative, Drawable icon){


        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage(message)
                .setTitle(title)
                .setCancelable(flag)
                .setPositiveButton(positive, (dialogInterface, i) -> onUpdateConfirmed(context,dialogInterface,i))

                .setNegativeButton(negative, (dialogInterface, i) -> dismissDialog(dialogInterface,i))

                .setIcon(icon);
                builder.create().show();


    }

    public static void openYoutubeVideo(Context context,String videoUrl) {
        Intent running_video = new Intent(Intent.ACTION_VIEW, Uri.parse(videoUrl));
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(running_video, 0);
        // The activity is started only when at least one app resolves the URL; otherwise a toast
        // is shown instead.
        if (list.size() > 0) {
            context.startActivity(running_video);
        } else {
            Toast.makeText(context, "Please install youtube to access this video..!!!", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Builds a plain-text send intent with the recipients as a String array, which EXTRA_EMAIL
     * expects.
     */
    public static void sendEmail(Context context,String[] to, String subject, String message){
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.putExtra(Intent.EXTRA_EMAIL, to);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        emailIntent.setType("text/plain");
        emailIntent.putExtra(Intent.EXTRA_TEXT, message);

        boolean gmailAppFound = false;
        ResolveInfo mainInfo = null;
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(emailIntent, 0);
        // Any handler whose package ends in ".gm" or whose activity name contains "gmail" matches;
        // when several match, the last one in the list wins.
        for(ResolveInfo info : list){
            if(info.activityInfo.packageName.endsWith(".gm") || info.activityInfo.name.toLowerCase().contains("gmail")){
                gmailAppFound = true;
                mainInfo = info;
            }
        }
        // With a match the intent is pinned to that activity; otherwise the system chooses among
        // all handlers.
        if(gmailAppFound){
            emailIntent.setClassName(mainInfo.activityInfo.packageName, mainInfo.activityInfo.name);
        }
        context.startActivity(emailIntent);

    }

    private static void dismissDialog(DialogInterface dialogInterface,int i){
        dialogInterface.dismiss();
    }

    /**
     * Loads a JSON style from a raw resource; a style that fails to parse and a missing resource
     * are only logged, leaving the map's current style.
     */
    public static void setMapStyle(GoogleMap map, Context mcontext,int id) {
        try {

            // Customise the styling of the base map using a JSON object defined
            // in a raw resource file.
            boolean success = map.setMapStyle(
                    MapStyleOptions.loadRawResourceStyle(mcontext, id));

            if (!success) {
                Log.e("test_map_style", "Style parsing failed.");
            }
        } catch (Resources.NotFoundException e) {
            Log.e("test_map_style", "Can't find style. Error: ", e);
        }
    }

    /**
     * Looking up package info succeeds only for an installed package, so NameNotFoundException
     * maps to false.
     */
    public static boolean isPackageInstalled(String packagename, Context context){
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }


    /**
     * Linear scan using exact double equality on both coordinates, so points that differ in the
     * last decimal digit do not match.
     */
    public static boolean containsLatLng(ArrayList<LatLng> list, LatLng data) {
        for (int i = 0; i < list.size(); i++) {
            LatLng lat =  list.get(i);
            if( lat.latitude == data.latitude && lat.longitude == data.longitude){
                return true;
            }
        }
        return false;
    }




    /**
     * Picks the share text from the "language" preference, compared ignoring case; unknown values
     * fall back to the English text.
     */
    public static void referFriend(Context context){
        String msg = "";

        SharedPreferences sharedPreferences = context.getSharedPreferences("language", context.MODE_PRIVATE);
        // When the key was never stored, msg stays empty and an empty share intent is still sent.
        if(sharedPreferences.contains("language")){
            String language = sharedPreferences.getString("language", "");

            if(language.equalsIgnoreCase("english")){
                msg = "World's highest rated app at ZERO cost for measuring Area, Perimeter and Distance with 100% accuracy. Measure your home and get started.\n" +
                        "https://play.google.com/store/apps/details?id=org.zaldenia.measureapp";
            }else if(language.equalsIgnoreCase("hindi")){
                msg = "100% सटीकता के साथ क्षेत्र, परिधि और दूरी को मापने के लिए शून्य लागत पर दुनिया का उच्चतम रेटेड ऐप। अपने घर को मापें और शुरू करें।\n" +
                        "https://play.google.com/store/apps/details?id=org.zaldenia.measureapp";
            }else if(language.equalsIgnoreCase("telugu")){
                msg = "100% కచ్చితత్వంతో ఏరియా, చుట్టుకొలత మరియు దూరాన్ని కొలిచే కోసం ZERO ఖర్చులో ప్రపంచంలో అత్యధికంగా రేట్ చేసిన అనువర్తనం. మీ ఇంటిని అంచనా వేయండి మరియు ప్రారంభించండి.\n" +
                        "https://play.google.com/store/apps/details?id=org.zaldenia.measureapp";
            }else if(language.equalsIgnoreCase("marathi")){
                msg = "100% अचूकतेसह क्षेत्र, परिमिती आणि अंतर मोजण्यासाठी शून्य किंमतीत जगातील सर्वोच्च रेट केलेला अॅप. आपल्या घराचे मोजमाप करा आणि प्रारंभ करा.\n" +
                        "https://play.google.com/store/apps/details?id=org.zaldenia.measureapp";
            }else{
                msg = "World's highest rated app at ZERO cost for measuring Area, Perimeter and Distance with 100% accuracy. Measure your home and get started.\n" +
                        "https://play.google.com/store/apps/details?id=org.zaldenia.measureapp";
            }
        }



        Log.d("","refer_friend: "+msg);
        Intent i = new Intent();
        i.setAction(Intent.ACTION_SEND);
        i.putExtra(Intent.EXTRA_TEXT,msg );
        i.setType("text/plain");
        // No chooser is wrapped around the intent, so the system decides how to offer the share
        // targets.
        context.startActivity(i);
    }



    /**
     * Reads the versionName of this app's own package; VersionChecker compares it with the store's
     * text.
     */
    public static String getAppVersionName(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Reached only if the lookup of this app's own package fails.
        return null;
    }

    public static String getDeviceInfo(Context context) {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        String androidVersion = Build.VERSION.RELEASE;

        String versionName = getAppVersionName(context);

        StringBuilder info = new StringBuilder();
         // Produces three lines, "Phone Model: <maker> <model>", "Android Version: <release>" and
         // "App Version: <name>"; a null version name is appended as the text "null".
         info.append("Phone Model: ").append(manufacturer).append(" ").append(model)
                .append("\n")
                .append("Android Version: ").append(androidVersion)
                .append("\n")
                .append("App Version: ").append(versionName);

        return info.toString();
    }
}
