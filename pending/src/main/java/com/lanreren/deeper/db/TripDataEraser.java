/*
 * Marks the given trips, except those in state 1, with state 4 and cleared ring columns, then
 * processes every trip in state 4. Trips without bounds or with sync 3 lose their database,
 * thumbnail file and row. Trips with sync 0 lose their files but keep the row. Any other sync
 * state, when trip ids were given, sets a flag so onPostExecute starts a ChartDataUploader. All
 * changes go through TripContentProvider URIs, so the provider's notifications and ring-cache
 * resets apply.
 */
package com.lanreren.deeper.db;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.lanreren.util.AsyncDelegate;
import com.squareup.picasso.Picasso;
import com.beldelix.utilities.StringUtils;

import java.io.File;
import java.util.Arrays;

public class TripDataEraser extends AsyncDelegate {
    private final Application application;
    private boolean uploadRequested;
    private final long[] tripIds;

    public TripDataEraser(Application application, long[] tripIds) {
        this.application = application;
        this.tripIds = tripIds;
        this.uploadRequested = false;
    }

    @Override
    protected void doInBackground() {
        // With null tripIds nothing is marked, only trips already in state 4 are processed, and no
        // upload is requested.
        if (this.tripIds != null) {
            ContentValues deletionValues = new ContentValues();
            // Mark the given trips with state 4 and clear their ring data.
            deletionValues.put("state", 4);
            deletionValues.put("duration", (String) null);
            // Including ring_id makes the provider drop its ring cache. With null coordinates,
            // loadRingCache leaves these trips out.
            deletionValues.put("ring_id", 0);
            deletionValues.putNull("ring_latitude");
            deletionValues.putNull("ring_longitude");

            String ids = StringUtils.join(",", this.tripIds);
            application.getContentResolver().update(TripContentProvider.tripDataUri, deletionValues,
                    "_id" + " IN (" + ids + ") AND " +
                            "state" + " <> " + 1, null);
        }

        final String[] projection = new String[] {"_id", "sync",
                "bounds", "thumbnail"};
        Cursor cursor = application.getContentResolver().query(TripContentProvider.tripDataUri, projection,
                "state" + " == " + 4, null, "_id" + " DESC");
        if (cursor != null && cursor.getCount() != 0) {
            String[] toBeDeleted = new String[cursor.getCount()];
            int sync, dataCount = 0;
            long tripId;
            boolean hasData;
            String thumb;
            try {
                for (boolean data = cursor.moveToFirst(); data; data = cursor.moveToNext()) {
                    tripId = cursor.getLong(0);
                    // A null sync column becomes -1, which falls through to the upload branch.
                    sync = cursor.isNull(1) ? -1 : cursor.getInt(1);
                    hasData = !cursor.isNull(2);
                    thumb = cursor.getString(3);

                    // Only trips without bounds or with sync state 3 lose their row here.
                    if (!hasData || sync == 3) {
                        eraseTripFiles(tripId, thumb);
                        toBeDeleted[dataCount ++] = String.valueOf(tripId);
                    } else if (sync == 0) {
                        eraseTripFiles(tripId, thumb);
                    } else {
                        this.uploadRequested = this.tripIds != null;
                    }
                }
            } finally {
                cursor.close();
            }

            if (dataCount > 0) {
                String tripIdArg, tripIds;
                // When some rows were kept, the id list is trimmed to the filled part. E.g. five
                // rows with three deletable give a copy of length 3.
                if (dataCount == toBeDeleted.length) {
                    tripIds = TextUtils.join(",", toBeDeleted);
                } else {
                    tripIds = TextUtils.join(",", Arrays.copyOf(toBeDeleted, dataCount));
                }
                tripIdArg = "_id" + " IN (" + tripIds + ")";
                application.getContentResolver().delete(TripContentProvider.tripDataUri, tripIdArg, null);
            }
        } else if (cursor != null) {
            cursor.close();
        }
    }

    private void eraseTripFiles(long tripId, String thumb) {
        // The data/<id>/file URI hits the provider's code 29, which closes the trip's manager and
        // deletes its database.
        Uri uri = TripContentProvider.buildTripUri(tripId).buildUpon().appendPath("file").build();
        application.getContentResolver().delete(uri, null, null);

        File thumbFile = TripInfoExtraction.thumbFile(application, String.valueOf(tripId));
        // noinspection ResultOfMethodCallIgnored
        thumbFile.delete();
        if (thumb != null) {
            Picasso.with(application).b(thumb);
        }
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);
        if (this.uploadRequested) {
            ChartDataUploader dataUploader = new ChartDataUploader(application, true);
            dataUploader.runIsolated();
        }
    }
}
