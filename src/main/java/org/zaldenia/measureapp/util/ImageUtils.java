/*
 * Independent static bitmap helpers with no shared state. They draw text onto a copy of a bitmap,
 * decode a file downsampled to fit a size limit, build a dialog showing a point's coordinates and
 * image, resolve a content URI to a file path through MediaStore, and encode a bitmap as Base64
 * PNG.
 */
package org.zaldenia.measureapp.util;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.ByteArrayOutputStream;

import org.zaldenia.measureapp.R;
import org.zaldenia.measureapp.callbacks.ApiRequest;

public class ImageUtils {

    public static Bitmap drawTextOnBitmap(Bitmap bmp, String text, Point position, int textSize, boolean hasUnderline) {
        Bitmap mutableBitmap = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), bmp.getConfig());  // original image is immutable hence creating a mutable copy.
        Canvas canvas = new Canvas(mutableBitmap);
        canvas.drawBitmap(bmp, 0, 0, null);

        Paint paint = new Paint();
        // CLEAR mode clears the pixels under each glyph to transparent instead of painting them,
        // so the text becomes a see-through cut-out in the copy.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        paint.setTextSize(textSize);
        paint.setAntiAlias(true);
        paint.setUnderlineText(hasUnderline);
        // x is the left edge of the text and y is its baseline, not its top.
        canvas.drawText(text, position.x, position.y, paint);

        return mutableBitmap;
    }

    public static Bitmap decodeSampledBitmap(String imagePath, int maxWidth, int maxHeight) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this call allocates no pixels and only fills outWidth and
        // outHeight.
        BitmapFactory.decodeFile(imagePath, options);

        int imageHeight = options.outHeight;
        int imageWidth = options.outWidth;

        // Calculate inSampleSize
        int heightSampleSize = (int) Math.ceil((float) imageHeight / maxHeight);
        int widthSampleSize = (int) Math.ceil((float) imageWidth / maxWidth);

        // Use the larger of the two ratios so the image fits within both limits
        if (heightSampleSize > 1 || widthSampleSize > 1) {
            options.inSampleSize = heightSampleSize > widthSampleSize ? heightSampleSize : widthSampleSize;
        }

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(imagePath, options);
    }

    /**
     * Returns the dialog without showing it, so the caller must call show(). A non-null bitmap is
     * shown directly. Only a null bitmap triggers a network load of imageURL, appended to the
     * fixed backend base.
     */
    public static AlertDialog showPointInfoDialog(Context ctx, Activity activity, Bitmap bitmap, String imageURL, String latitude, String longitude){
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ctx);
        LayoutInflater inflater = activity.getLayoutInflater();
        int layout = R.layout.dialog_point_info_full_iv;
        View dialogView = inflater.inflate(layout, null);
        dialogBuilder.setView(dialogView);
        dialogBuilder.setCancelable(true);

        TextView tv_lat = (TextView) dialogView.findViewById(R.id.tv_lat);
        TextView tv_lng = (TextView) dialogView.findViewById(R.id.tv_lng);
        ImageView iv = (ImageView) dialogView.findViewById(R.id.dialog_iv_login);

        tv_lat.setText("Lat: " + latitude);
        tv_lng.setText("Lng: " + longitude);



        if(bitmap != null)
            iv.setImageBitmap(bitmap);
        else {
            // Both memory and disk caching are skipped, so every time the dialog opens the image
            // is fetched again.
            com.bumptech.glide.Glide.with(ctx)
                    .load(ApiRequest.resolveUrl("https://measure-backend.example" + imageURL))
                    .apply(com.bumptech.glide.request.RequestOptions.skipMemoryCacheOf(true))
                    .apply(com.bumptech.glide.request.RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                    .into(iv);
        }

        return dialogBuilder.create();
    }

    /**
     * Reads the MediaStore DATA column from the first row of the query. The finally block closes
     * the cursor whether the method returns or throws.
     */
    public static String getRealPathFromUri(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = { MediaStore.Images.Media.DATA };
            cursor = context.getContentResolver().query(contentUri,  proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public static String encodeToBase64(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 50 is ignored. Base64.DEFAULT inserts line
        // breaks into the encoded string.
        image.compress(Bitmap.CompressFormat.PNG, 50, baos);
        byte[] b = baos.toByteArray();
        String imageEncoded = Base64.encodeToString(b, Base64.DEFAULT);
        return imageEncoded;
    }
}
