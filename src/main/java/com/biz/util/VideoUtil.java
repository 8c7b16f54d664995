/*
 * Starts video recording, the video picker or a generic file picker, and each one reports back to
 * the activity under its own request code. Recording reuses PhotoUtil.capture, so the video lands
 * in the same cache camera folder. The Uri handed to onUri is the plain file Uri there.
 */
package com.biz.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import rx.functions.Action1;

/**
 * Video recording and picking. Results arrive in onActivityResult: 3082 recorded, 3083 gallery,
 * 3084 any file.
 */
public class VideoUtil {

    public static final int REQUEST_RECORD = 3082;
    public static final int REQUEST_GALLERY = 3083;
    public static final int REQUEST_FILE = 3084;

    /**
     * Starts video recording. The file Uri the video will be written to is handed to onUri right away.
     */
    public static void photo(Activity activity, Action1<Uri> onUri) {
        Uri uri = PhotoUtil.capture(activity, MediaStore.ACTION_VIDEO_CAPTURE,
                "VID_" + System.currentTimeMillis() + ".mp4", REQUEST_RECORD);
        if (onUri != null) {
            onUri.call(uri);
        }
    }

    public static void gallery(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/*");
        activity.startActivityForResult(intent, REQUEST_GALLERY);
    }

    public static void filesGallery(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        activity.startActivityForResult(intent, REQUEST_FILE);
    }
}
