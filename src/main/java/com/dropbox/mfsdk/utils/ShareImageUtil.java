package com.dropbox.mfsdk.utils;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * Turns the Uri of an image to share into the Uri of its file, read from the media store; a Uri
 * the media store doesn't know is returned as it is.
 */
public class ShareImageUtil {
    public static Uri getImagePath(Activity activity, Uri uri) {
        return getImagePath(activity, uri, null, null);
    }

    public static Uri getImagePath(Activity activity, Uri uri, String selection, String[] selectionArgs) {
        // The cursor is closed on exit. query may return null, which the check below covers.
        try (Cursor cursor = activity.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, selection, selectionArgs, null)) {
            // Only the first row is read.
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                return Uri.fromFile(new File(cursor.getString(0)));
            }
        } catch (Exception e) {
            MFLog.error("ShareImageUtil", e.getMessage());
        }
        // Reached when there is no row, the path is null, or the query throws for a Uri the media
        // store doesn't handle.
        return uri;
    }
}
