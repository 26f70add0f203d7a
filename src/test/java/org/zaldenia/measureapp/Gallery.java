/*
 * photo writes a red PNG into the given directory, keeps its absolute path in a static field, and
 * registers this provider under MediaStore's authority. It returns a content Uri ending in "1".
 * Any query then answers one row whose DATA column holds that path, whatever Uri or projection is
 * asked. Code that turns a picked Uri into a file path therefore finds the PNG. Inserts, deletes
 * and updates change nothing.
 */
package org.zaldenia.measureapp;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;

/** The gallery a picked photo comes from: MediaStore's provider answering the file path of one PNG. */
public class Gallery extends ContentProvider {

    /**
     * The field is static so that the provider instance Robolectric creates reads the path photo
     * set. Each call overwrites it, and because the file name is fixed, the same file is
     * rewritten.
     */
    private static String path;

    /** Writes a width x height PNG and returns the content Uri a gallery pick hands back for it. */
    public static Uri photo(File dir, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        File file = new File(dir, "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        path = file.getAbsolutePath();
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1");
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The cursor has only the DATA column. Projection, selection and sort order are ignored.
        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
        cursor.addRow(new Object[]{path});
        return cursor;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return "image/png";
    }

    /**
     * Returns null for inserts and zero rows for deletes and updates, so nothing is ever recorded.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
