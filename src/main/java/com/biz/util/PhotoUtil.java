/*
 * Launches the camera or the image picker for an activity, and turns a returned file or content
 * Uri into a file path. photo and VideoUtil share capture, which creates a file under the cache
 * folder, hands the capture app a FileProvider Uri with read and write grants, and returns the
 * plain file Uri of that file. photo passes that Uri to onUri before any result arrives. The
 * caller matches onActivityResult against REQUEST_CAMERA or REQUEST_GALLERY itself and can then
 * resolve the Uri with getPath.
 */
package com.biz.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;

import rx.functions.Action1;

/**
 * Camera and gallery pictures. Results arrive in onActivityResult: 2082 camera, 2083 gallery.
 */
public class PhotoUtil {

    public static final int REQUEST_CAMERA = 2082;
    public static final int REQUEST_GALLERY = 2083;

    /**
     * Starts the camera. The file Uri the picture will be written to is handed to onUri right away.
     */
    public static void photo(Activity activity, Action1<Uri> onUri) {
        // The millisecond timestamp in the name keeps repeated shots from writing to the same
        // file, unless two start within one millisecond.
        Uri uri = capture(activity, MediaStore.ACTION_IMAGE_CAPTURE,
                "IMG_" + System.currentTimeMillis() + ".jpg", REQUEST_CAMERA);
        if (onUri != null) {
            onUri.call(uri);
        }
    }

    public static void gallery(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, REQUEST_GALLERY);
    }

    /**
     * The file path of a file or media content Uri, or null when there is none.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            String[] projection = {MediaStore.MediaColumns.DATA};
            // try-with-resources closes the cursor on both the found and the not-found path, and
            // skips the close when query gave null.
            try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
                }
            } catch (RuntimeException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Starts a capture activity writing to cache/camera/fileName, handed over through the app's
     * FileProvider ("packageName.fileProvider"). Returns the file Uri of the target.
     */
    static Uri capture(Activity activity, String action, String fileName, int requestCode) {
        File dir = new File(activity.getCacheDir(), "camera");
        // The mkdirs result is not checked: it is false both when the folder already exists and
        // when creating it fails.
        dir.mkdirs();
        File file = new File(dir, fileName);
        Uri output = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileProvider", file);
        Intent intent = new Intent(action);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivityForResult(intent, requestCode);
        return Uri.fromFile(file);
    }
}
