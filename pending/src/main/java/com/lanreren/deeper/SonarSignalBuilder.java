/*
 * Rebuilds SonarSignal objects from the current row of a Cursor over recorded sonar rows,
 * reversing what SessionRecorder stored. Columns are read by index: 1 depth, 2 data blob, 3 kind,
 * 4 matrix, 5 prey JSON, 6 timestamp, with column 0 filling the same constructor slot that
 * SonarSession fills from its signal counter. setCursor resets the reuse flag; readNext, also
 * reached through call, reads the row into a new buffer and sets the flag, after which
 * resolveSignal returns the signal it is given instead of rereading. The caller positions the
 * cursor.
 */
package com.lanreren.deeper;

import android.database.Cursor;

import com.lanreren.deeper.presentation.SonarData;
import com.lanreren.sdk.DataHandler;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SonarSignalBuilder implements Callable {
    private Cursor cursor;
    /**
     * False after setCursor and true after readNext.
     */
    private boolean reusePrevious;

    @Override
    public Object call() {
        return readNext();
    }

    public void setCursor(Cursor c) {
        cursor = c;
        reusePrevious = false;
    }

    public SonarSignal resolveSignal(SonarSignal previous) {
        if (!reusePrevious) {
            // Rereads the current row into previous's detailed array, so that buffer is
            // overwritten and shared with the result; previous must be non-null.
            return readSignal(previous.data.getDetailedData());
        } else {
            return previous;
        }
    }

    private void decompressInto(byte[] rawData, int kind, byte[] targetData) {
        // Kind 1 rows hold bytes that go through DataHandler.uncompress; other rows are copied
        // raw.
        if (kind == 1) {
            DataHandler.uncompress(rawData, targetData);
        } else {
            // Zeroing first restores bytes trimmed on storage: 800 stored bytes in a 1120-byte
            // target leave the last 320 as zeros; longer input is cut to the target length.
            Arrays.fill(targetData, (byte) 0);
            System.arraycopy(rawData, 0, targetData, 0, Math.min(rawData.length, targetData.length));
        }
    }

    private SonarSignal readSignal(byte[] targetData) {
        SonarData data;
        float[] depthSamples = null;
        final float depth = cursor.getFloat(1);
        final byte[] rawData = cursor.getBlob(2);
        final int kind = cursor.getInt(3);
        final long colorMatrix = cursor.getLong(4);
        final String preyJson = cursor.getString(5);
        final long signalTimestamp = cursor.getLong(6);

        byte[] fishSizes = null;
        float[] fishDepths = null;

        if (preyJson != null) {
            try {
                final JSONArray prey = new JSONArray(preyJson);
                fishSizes = new byte[prey.length()];
                fishDepths = new float[fishSizes.length];
                for (int i = 0; i < fishSizes.length; ++i) {
                    JSONObject fish = prey.getJSONObject(i);
                    fishDepths[i] = (float) fish.getDouble("depth");
                    fishSizes[i] = (byte) fish.getInt("size");
                }
            } catch (JSONException e) {
                fishSizes = null;
                fishDepths = null;
            }
        }

        if (rawData != null) {
            byte[] decompressed;
            // A missing target buffer is replaced by a fresh 1120-byte array.
            if (targetData == null) {
                decompressed = new byte[1120];
            } else {
                decompressed = targetData;
            }
            decompressInto(rawData, kind, decompressed);

            data = new SonarData(depth, fishDepths, fishSizes,
                    decompressed, colorMatrix);
        } else {
            // Rows without a blob get a single depth sample, the depth divided by 41.44.
            data = new SonarData(depth, fishDepths, fishSizes, 0);
            final float sample = depth / 41.44F;
            depthSamples = new float[] {sample};
        }
        return new SonarSignal(data, signalTimestamp, 0, cursor.getInt(0),
                depthSamples);
    }

    public SonarSignal readNext() {
        // Set before reading, so a following resolveSignal returns the signal it is given until
        // setCursor is called again.
        reusePrevious = true;
        return readSignal(null);
    }
}
