/*
 * Stand-in for the map SDK's Bitmap: an image for marker styles, held as an Android bitmap.
 */
package com.rallevia.graphics;

public class Bitmap {
    private final android.graphics.Bitmap bitmap;

    public Bitmap(android.graphics.Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
