/*
 * Stand-in for the sonar SDK's DataBitmap (not in the tree): a strip of sonar columns. Each column
 * holds one signal's echo samples; render paints the samples from a first sample over a given
 * sample count onto the strip's height, between the weak echo colour (high half of the colour
 * matrix) and the strong one (low half), on a dark (colour mode 0) or light background, leaving
 * samples under the colour level unpainted.
 */
package com.lanreren.sdk;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

public final class DataBitmap {

    private final Bitmap bitmap;
    private final byte[][] columns;
    private final long[] colors;
    private final float[] gains;
    private final int[] line;
    private boolean dirty;
    private int renderSize;
    private final Rect source = new Rect();

    private DataBitmap(int width, int height) {
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        columns = new byte[width][];
        colors = new long[width];
        gains = new float[width];
        line = new int[height];
    }

    public static DataBitmap create(int width, int height) {
        return new DataBitmap(width, height);
    }

    public void put(int index, byte[] detailed, long colorMatrix, float gain) {
        columns[index] = detailed;
        colors[index] = colorMatrix;
        gains[index] = gain;
        dirty = true;
    }

    public void render(int offset, int height, byte colorMode, int colorLevel, boolean force) {
        if (!dirty && !force && height == renderSize) {
            return;
        }
        int background = colorMode == 1 ? 0xFFFFFFFF : 0xFF000000;
        for (int x = 0; x < columns.length; x++) {
            byte[] samples = columns[x];
            for (int y = 0; y < line.length; y++) {
                int i = offset + (int) ((long) y * height / line.length);
                int value = samples == null || i < 0 || i >= samples.length ? 0 : samples[i] & 0xFF;
                line[y] = value < Math.max(colorLevel, 1) ? background : blend(colors[x], value / 255f * (1 + gains[x]));
            }
            bitmap.setPixels(line, 0, 1, x, 0, 1, line.length);
        }
        renderSize = height;
        dirty = false;
    }

    private static int blend(long colorMatrix, float level) {
        int weak = (int) (colorMatrix >>> 32), strong = (int) colorMatrix;
        float t = Math.min(level, 1f);
        int color = 0xFF000000;
        for (int shift = 0; shift < 24; shift += 8) {
            int a = (weak >> shift) & 0xFF, b = (strong >> shift) & 0xFF;
            color |= Math.round(a + (b - a) * t) << shift;
        }
        return color;
    }

    public int renderSize() {
        return renderSize;
    }

    public void drawOnCanvas(Canvas canvas, int left, int right, RectF destination, Paint paint) {
        source.set(left, 0, right, bitmap.getHeight());
        canvas.drawBitmap(bitmap, source, destination, paint);
    }
}
