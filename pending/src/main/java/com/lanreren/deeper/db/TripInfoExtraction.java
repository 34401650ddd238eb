/*
 * Fills in summary columns, in the background, for every trip whose state is below 3. For each
 * such trip it queries child URIs of the trip under TripContentProvider for size, duration,
 * bounds, and either a start location or a profile, collects the results in one ContentValues and
 * writes them back with a single update. Trips are walked newest first, and every trip except the
 * newest also gets state 3, so a later run skips it. The thumbnail column ends up holding either a
 * static map URL or the file URI of a PNG drawn here, and TripListAdapter later loads that string.
 */
package com.lanreren.deeper.db;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.net.Uri;

import com.crashlytics.android.Crashlytics;
import com.lanreren.util.AsyncDelegate;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.beldelix.utilities.StringUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

public class TripInfoExtraction extends AsyncDelegate{

    private static final String[] projection = {"_id",
        "state"};

    private Context context;
    /**
     * Width in pixels of a drawn profile thumbnail, whose height is half this value; it also picks
     * the map scale.
     */
    private int thumbSize;
    /**
     * Created on the first trip that has bounds, then reused for later trips in the same run.
     */
    private Gson gson;

    public TripInfoExtraction(Application application, int thumbSize) {
        this.context = application;
        this.thumbSize = thumbSize;
    }

    @Override
    protected void doInBackground() {
        ContentResolver resolver = context.getContentResolver();
        String selection = "state < 3";
        // Newest first through "_id DESC"; the loop below relies on this so that only the first
        // row keeps its state.
        Cursor c = resolver.query(TripContentProvider.tripDataUri, projection, selection, null, "_id DESC");
        if (c != null) {
            try {
                // The newest trip keeps its state, older ones are marked with state 3
                boolean latest = true;
                for (boolean hasItem = c.moveToFirst(); hasItem; hasItem = c.moveToNext()) {
                    long tripId = c.getLong(0);
                    updateTrip(tripId, !latest);
                    latest = false;
                }
            } finally {
                c.close();
            }
        }
    }

    /**
     * Each put helper adds its column only when its query returns data, except putBounds, which
     * also writes null for an empty result. The update therefore leaves unfound columns as they
     * are and adds state 3 only for older trips.
     */
    private void updateTrip(long tripId, boolean olderTrip) {
        Uri tripUri = TripContentProvider.buildTripUri(tripId);
        ContentValues values = new ContentValues();
        putSize(values, tripUri);
        putDuration(values, tripUri);
        putBounds(values, tripUri);
        putThumbnail(values, tripUri, tripId);
        if(olderTrip) {
            values.put("state", 3);
        }
        context.getContentResolver().update(TripContentProvider.buildTripUri(tripId), values, null, null);
    }

    private void putSize(ContentValues values, Uri tripUri) {
        // The "file" child URI is expected to return the byte count in the first column of its
        // first row.
        Uri fileUri = tripUri.buildUpon().appendPath("file").build();
        Cursor cursor = context.getContentResolver().query(fileUri, null, null, null, null);
        if(cursor != null) {
            if(cursor.moveToFirst()) {
                long size = cursor.getLong(0);
                // Stored as display text from StringUtils.formatFileSize, not as a number,
                // matching the text type of the size column.
                values.put("size", StringUtils.formatFileSize(size));
            }
            cursor.close();
        }
    }

    private void putDuration(ContentValues values, Uri tripUri) {
        Uri durationUri = tripUri.buildUpon().appendPath("duration").build();
        Cursor cursor = context.getContentResolver().query(durationUri, null, null, null, null);
        if(cursor != null) {
            if(cursor.moveToFirst()) {
                values.put("duration", cursor.getLong(0));
            }
            cursor.close();
        }
    }

    private void putBounds(ContentValues values, Uri tripUri) {
        Uri boundsUri = tripUri.buildUpon().appendPath("bounds").build();
        Cursor cursor = context.getContentResolver().query(boundsUri, null, null, null, null);
        if(cursor !=  null) {
            // Column 0 must be positive before columns 1 to 4 are read; a zero count or no row
            // clears the stored bounds.
            if (cursor.moveToFirst() && cursor.getLong(0) > 0) {
                // Columns 1 and 2 are used as latitudes and columns 3 and 4 as longitudes, giving
                // the southwest corner (1, 3) and the northeast corner (2, 4); LatLngBounds throws
                // IllegalArgumentException if the southwest latitude is above the northeast one.
                LatLngBounds bounds = new LatLngBounds(new LatLng(cursor.getDouble(1), cursor.getDouble(3)), new LatLng(cursor.getDouble(2), cursor.getDouble(4)));
                if(gson == null) {
                    gson = new Gson();
                }
                // Saved as JSON text, which TripListAdapter passes unchanged to
                // TripReviewActivity.
                values.put("bounds", gson.toJson(bounds));
            } else {
                values.put("bounds", (String) null);
            }
            cursor.close();
        }
    }

    /**
     * Thumbnails go in the app's private "thumbs" directory as "<tripId>.png", so redrawing a trip
     * overwrites its earlier file.
     */
    static File thumbFile(Context context, String tripId) {
        File thumbs = context.getDir("thumbs", Context.MODE_PRIVATE);
        return new File(thumbs, tripId + ".png");
    }

    private void putThumbnail(ContentValues values, Uri tripUri, long tripId) {

        // Try to make map URL thumbnail
        Uri locationUri = tripUri.buildUpon().appendPath("location").build();
        Cursor cursor = context.getContentResolver().query(locationUri, null, null, null, null);
        boolean mapCreated = false;
        if(cursor != null) {
            if(cursor.moveToFirst()) {
                double latitude =  cursor.getDouble(0);
                double longitude = cursor.getDouble(1);
                // A thumbSize of 150 gives scale 1, and 200 or more gives scale 2, requesting a
                // denser image of the same map size.
                int scale = thumbSize < 200 ? 1 : 2;
                // Locale.US keeps a dot as the decimal separator whatever the device locale, so
                // the center parameter reads as two numbers; the key is taken from a string
                // resource.
                String mapUrl = "https://maps.googleapis.com/maps/api/staticmap?zoom=15&size=160x80&maptype=terrain&center="
                                + String.format(Locale.US, "%.6f,%.6f&scale=%d&key=%s", latitude, longitude, scale, context.getString(2131100027));
                values.put("thumbnail", mapUrl);
                mapCreated = true;
            }
            cursor.close();
        }

        // Otherwise draw simple trace profile
        if(!mapCreated) {
            Uri profileUri = tripUri.buildUpon().appendPath("profile").build();
            Cursor profile = context.getContentResolver().query(profileUri, null, null, null, null);
            if (profile != null) {
                int count = 0;
                float max = 0.0F;
                // At least two slots, so a single sample can be copied into the second slot and
                // still draw a line.
                float[] values_ = new float[Math.max(profile.getCount(), 2)];
                boolean hasItems = profile.moveToFirst();
                while(hasItems) {
                    float value = profile.getFloat(0);
                    values_[count++] = value;
                    if(value > max) {
                        max = value;
                    }
                    hasItems = profile.moveToNext();
                }
                profile.close();

                // Make the thumbnail
                if(count != 0) {
                    if(count == 1) {
                        values_[1] = values_[0];
                        count++;
                    }
                    // Adds 10% headroom: with a max of 20 the scale becomes 22, so the largest
                    // sample lands at about 0.91 of the height instead of on the bottom edge.
                    max *= 1.1F;
                    int width = thumbSize;
                    int height = thumbSize / 2;
                    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    Path path = new Path();
                    Paint paint = new Paint();
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(Color.rgb(229, 145, 255));
                    // Spreads the samples so that the last one lands on the right edge: a width of
                    // 300 and 4 samples give a step of 100 and x values 0, 100, 200 and 300.
                    float step = width * 1.0F / (count - 1);
                    float x = 0.0F;
                    // Canvas y grows downward, so larger values sit lower; the path runs from the
                    // bottom-left corner along the samples and back down the right edge, and the
                    // fill covers the area below the line.
                    path.moveTo(0, height);
                    for (int i=0; i<count; i++) {
                        path.lineTo(x, height * (values_[i] / max));
                        x += step;
                    }
                    path.lineTo(width, values_[count - 1] / max * height);
                    path.lineTo(width, height);
                    path.close();
                    // Fills the whole bitmap with a dark background before the path, so no area is
                    // left transparent.
                    canvas.drawColor(Color.rgb(50, 50, 50));
                    canvas.drawPath(path, paint);
                    File thumbFile = thumbFile(context, String.valueOf(tripId));
                    FileOutputStream output = null;
                    try {
                        // PNG is lossless, so the quality value of 100 passed to compress has no
                        // effect on the output.
                        output = new FileOutputStream(thumbFile);
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
                        Uri thumbUri = Uri.fromFile(thumbFile);
                        // The thumbnail column is set only after the file opened; if opening
                        // fails, the exception is logged and the column is left unchanged.
                        values.put("thumbnail", thumbUri.toString());
                        Picasso.with(context).b(thumbUri);
                    } catch (FileNotFoundException e) {
                        Crashlytics.logException(e);
                    } finally {
                        if (output != null) {
                            try {
                                output.close();
                            } catch (IOException e) {
                                Crashlytics.logException(e);
                            }
                        }
                    }
                }

            }
        }
    }

}
