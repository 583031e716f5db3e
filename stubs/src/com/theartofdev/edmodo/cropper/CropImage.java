package com.theartofdev.edmodo.cropper;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import java.io.File;
import java.io.InputStream;

/**
 * Stand-in for the image cropper's helpers (no Maven coordinate serves the cropper library).
 * Only the two calls the registration screen makes on a picked image.
 */
public final class CropImage {

    private CropImage() {
    }

    /**
     * The picked image: the data URI of a gallery pick, or, for a camera capture (no data URI),
     * the file "pickImageResult.jpeg" in the external cache folder.
     */
    public static Uri getPickImageResultUri(Context context, Intent data) {
        if (data != null && data.getData() != null) {
            return data.getData();
        }
        return Uri.fromFile(new File(context.getExternalCacheDir(), "pickImageResult.jpeg"));
    }

    /**
     * True on API 23 and later when READ_EXTERNAL_STORAGE is not granted and the URI cannot be
     * opened without it.
     */
    public static boolean isReadExternalStoragePermissionsRequired(Context context, Uri uri) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED
                && !canOpen(context, uri);
    }

    private static boolean canOpen(Context context, Uri uri) {
        try {
            InputStream stream = context.getContentResolver().openInputStream(uri);
            if (stream != null) {
                stream.close();
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
