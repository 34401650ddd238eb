/*
 * Stand-in for the map SDK's BitmapUtils: wraps an Android bitmap for marker styles.
 */
package com.rallevia.utils;

import com.rallevia.graphics.Bitmap;

public class BitmapUtils {
    public static Bitmap createBitmapFromAndroidBitmap(android.graphics.Bitmap bitmap) {
        return new Bitmap(bitmap);
    }
}
