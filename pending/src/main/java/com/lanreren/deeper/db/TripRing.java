/*
 * Holds a circle on the earth, given as a center latitude and longitude in degrees and a radius in
 * meters. It is filled either by set or by enclose, which finds the smallest circle around all the
 * latitude and longitude rows of a cursor. distanceTo measures the gap between the edges of two
 * rings. A negative radius marks a ring that enclose could not build, and distanceTo returns NaN
 * when either radius is not positive.
 */
package com.lanreren.deeper.db;

import android.database.Cursor;
import android.location.Location;

import com.velnetro.miniball.highdim.Miniball;
import com.velnetro.miniball.model.ArrayPointSet;

import java.util.Arrays;
import java.util.List;

final class TripRing {

    private double latitude;
    private double longitude;
    private float radius = 0.0F;

    public final void distanceTo(TripRing another, float[] distance) {
        if (this.radius <= 0.0F || another.radius <= 0.0F) {
            distance[0] = Float.NaN;
            return;
        }
        // Subtracting both radii from the center distance gives the edge gap: centers 500 m apart
        // with radii 100 and 150 give 250, and overlapping rings are clamped to 0.
        Location.distanceBetween(this.latitude, this.longitude, another.latitude, another.longitude, distance);
        distance[0] = distance[0] - this.radius - another.radius;
        if (distance[0] < 0.0F) {
            distance[0] = 0.0F;
        }
    }

    public final boolean isInvalid() {
        return radius < 0.0F;
    }

    public final double getLatitude() {
        return latitude;
    }

    public final double getLongitude() {
        return longitude;
    }

    public final float getRadius() {
        return radius;
    }

    public final void set(double latitude, double longitude, float radius) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
    }

    public final void enclose(Cursor cursor) {
        // Set first, so that every early return below leaves the ring marked invalid.
        this.radius = -1.0F;
        int count = cursor.getCount();
        if (count <= 0) {
            return;
        }
        List columnNames = Arrays.asList(cursor.getColumnNames());
        int latIndex = columnNames.indexOf("latitude");
        int lonIndex = columnNames.indexOf("longitude");
        if (latIndex == -1 || lonIndex == -1) {
            return;
        }
        ArrayPointSet points = new ArrayPointSet(2, count);
        int index = 0;
        double cosLatitude = 0.0;
        boolean has = cursor.moveToFirst();
        while(has) {
            double latitude = cursor.getDouble(latIndex);
            double longitude = cursor.getDouble(lonIndex);
            // The cosine comes from the first row's latitude and scales every longitude, turning
            // the points into an approximate flat plane near the trip before the smallest circle
            // is found.
            if (cosLatitude == 0.0) {
                cosLatitude = Math.cos(Math.toRadians(latitude));
            }
            points.set(index, 0, latitude);
            points.set(index, 1, cosLatitude * longitude);
            index++;
            has = cursor.moveToNext();
        }
        // If fewer rows were read than the cursor count reported, the ring stays invalid.
        if (index != count) {
            return;
        }
        Miniball ball = new Miniball(points);
        double[] c = ball.center();
        this.latitude = c[0];
        // Dividing by the same cosine maps the flattened center back to degrees of longitude.
        this.longitude = c[1] / cosLatitude;
        float[] results = new float[1];
        // Converts to meters by measuring from the center to a point shifted north by ball.b()
        // degrees of latitude.
        Location.distanceBetween(this.latitude, this.longitude, this.latitude + ball.b(), this.longitude, results);
        this.radius = results[0];
    }

}
