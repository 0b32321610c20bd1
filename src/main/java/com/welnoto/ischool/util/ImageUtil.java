package com.welnoto.ischool.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

public class ImageUtil {
    /**
     * The image a base64 text holds (Base64 flags), or null when it holds none.
     */
    public static Bitmap decodeString(String data, int flags) {
        try {
            byte[] bytes = Base64.decode(data, flags);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
