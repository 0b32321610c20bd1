/*
 * Starts the camera, album and crop activities for a result and turns what they produce into local
 * file paths. Each output file is created in the cache's photos folder and handed to the other app
 * as a FileProvider content URI with granted permissions. Callers keep the URI returned by camera
 * or startPhotoZoom, since that is where the image will be when the matching request code comes
 * back, and pass picked or captured URIs to getImageUrlFromActivityResult to get a path they can
 * read.
 */
package com.welnoto.ischool.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Taking a photo (request 50), picking one from the album (60) and cropping it (70).
 */
public class PhotoUtil {
    public static final int REQUEST_CAMERA = 50;
    public static final int REQUEST_ALBUM = 60;
    public static final int REQUEST_ZOOM = 70;

    public static Uri camera(Activity activity) {
        // The returned content URI is where the camera app writes the photo, so the caller must
        // keep it for the REQUEST_CAMERA result.
        Uri uri = shareable(activity, newFile(activity, "camera"));
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // The camera app only receives a content URI, so it needs write permission to save into
        // this app's private cache.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, REQUEST_CAMERA);
        return uri;
    }

    public static void getIconFromPhoto(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, REQUEST_ALBUM);
    }

    /**
     * Starts the crop of the image and returns where the cropped image will be.
     */
    public static Uri startPhotoZoom(Activity activity, Uri source) {
        File output = newFile(activity, "crop");
        Uri uri = shareable(activity, output);
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(source, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // Putting the output URI in the clip data lets the read and write grants below cover it,
        // not just the source image.
        intent.setClipData(ClipData.newRawUri("", uri));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, REQUEST_ZOOM);
        // The plain file URI of the same output file is returned, so the caller can read the
        // cropped image directly from its own cache.
        return Uri.fromFile(output);
    }

    /**
     * A file holding the image behind the uri: its own file, or a copy in the cache ("" when it
     * cannot be read).
     */
    public static String getImageUrlFromActivityResult(Activity activity, Uri uri) {
        // A file URI already names a readable path; content URIs are copied because they may have
        // no path this app can open.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        File file = newFile(activity, "pick");
        // Both streams close automatically, also when the copy throws.
        try (InputStream in = activity.getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            FileUtils.copy(in, out);
            return file.getPath();
        } catch (IOException e) {
            return "";
        }
    }

    private static File newFile(Activity activity, String kind) {
        File dir = new File(activity.getCacheDir(), "photos");
        dir.mkdirs();
        // The name is the kind prefix, the current time in milliseconds and .jpg, all inside the
        // cache's photos folder created above.
        return new File(dir, kind + System.currentTimeMillis() + ".jpg");
    }

    private static Uri shareable(Activity activity, File file) {
        // The authority is the package name plus .fileprovider; FileProvider throws if no provider
        // has that authority or the file lies outside the paths it exposes.
        return FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
    }
}
