/*
 * Compares the installed version with text scraped from the app's store page and offers an update
 * when they differ. Building a VersionChecker starts the check immediately. The page is fetched
 * off the main thread in doInBackground, and onPostExecute then runs on the main thread and may
 * show AppUtils' update dialog. The Context passed in is stored and later used for that dialog, so
 * it must be an Activity implementing PositionListener.
 */
package org.zaldenia.measureapp.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.zaldenia.measureapp.callbacks.ApiRequest;

import java.io.IOException;

public class VersionChecker {

    private Context context;
    public VersionChecker(Context context) {
        this.context = context;
        new VersionCheckTask().execute();
    }


    /**
     * Inner, non-static task so it can read the enclosing context in onPostExecute.
     */
    @SuppressLint("StaticFieldLeak")
    class VersionCheckTask extends AsyncTask<Void, Void, String>{

        @Override
        protected String doInBackground(Void... voids) {
            String newVersion = null;

            try{
                // The fetch waits up to 30 seconds and sends a fixed user agent and referrer with
                // the request.
                Document document = Jsoup.connect(ApiRequest.resolveUrl("https://play.google.com/store/apps/details?id=org.zaldenia.measureapp&hl=en"))
                        .timeout(30000)
                        .userAgent("Mozilla")
                        .referrer("http://www.google.com")
                        .get();
                // The version is located purely by page position through this CSS selector, taking
                // the first match's own text and excluding child elements.
                Element element = document.select("div.hAyfc:nth-child(4) > span:nth-child(2) > div:nth-child(1) > span:nth-child(1)").first();

                // The store page may no longer contain the version element
                newVersion = element != null ? element.ownText() : null;
                Log.d("sdcard_err2", "doInBackground: "+newVersion);

            }catch (IOException e){
                // Network failures leave newVersion null, which onPostExecute treats as nothing to
                // report.
                Log.e("sdcard_err2:",  e.getMessage() == null ? "SD Card failed": e.getMessage());
            }


            return newVersion;
        }

        @Override
        protected void onPostExecute(String s) {

            Log.d("","onPostExecute: "+s);
            // Null or empty text means the version could not be read, so no dialog is shown.
            if (s != null && !s.isEmpty()) {
                // Any case-insensitive difference triggers the dialog, including a store version
                // older than the installed one; it is shown as non-cancelable, leaving only its
                // two buttons.
                if (!s.equalsIgnoreCase(AppUtils.getAppVersionName(context))) {
                    AppUtils.showUpdateDialog(context, false, "A new version of this application is available. Do you want " +
                            "to apply this update?", "New Version Available", "Update", "Remind me Later", null);
                }
            }


        }
    }
}
