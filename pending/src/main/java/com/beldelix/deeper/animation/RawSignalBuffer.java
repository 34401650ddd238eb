/*
 * Caches painted sonar columns in a ring-shaped bitmap, one pixel column per signal, so signals
 * already painted are not painted again. columnIds and columnById map columns and signal ids both
 * ways, and occupied marks columns that hold a signal. On the first render after clearPending,
 * render anchors on the first cached signal in the chain; later renders in the same frame continue
 * before or after the stored positions. updateColumns repaints only mismatched columns, and
 * drawColumns copies the slice, in two pieces when it wraps.
 */
package com.beldelix.deeper.animation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.SparseIntArray;

import com.lanreren.deeper.SonarSignal;
import com.lanreren.deeper.presentation.SonarData;
import com.lanreren.util.Sequence;

import java.util.BitSet;

public class RawSignalBuffer {

    public interface Renderer {
        void renderRow(SonarData data, int[] pixels);
    }

    /**
     * Pixel height of every cached column; depth scaling takes its share of it.
     */
    private static final int ROW_HEIGHT = 1120;

    /**
     * Left at its default zeros and written over columns to blank them.
     */
    private final int[] clearRow = new int[ROW_HEIGHT];
    private final Paint blackPaint;
    private final Paint bitmapPaint;

    private final int[] rowPixels = new int[ROW_HEIGHT];
    /**
     * occupied is set for each column holding a painted signal. pendingColumns only matters
     * through isEmpty: any set bit makes later renders in the frame continue rather than
     * re-anchor.
     */
    private final BitSet occupied;
    private final BitSet pendingColumns;
    private Bitmap bitmap;
    private final int[] columnIds;
    private final SparseIntArray columnById;
    private final RectF destRect;
    private final Rect srcRect;
    final private int columns;
    /**
     * Ring positions kept between render calls within one frame; clearPending resets them to 0.
     */
    private int startColumn;
    private int endColumn;
    /**
     * Right edge of the rect at the last anchoring; a later rect further left places the chain
     * before startColumn.
     */
    private float lastRight;

    public RawSignalBuffer(int columns) {
        this.columns = columns;
        bitmap = Bitmap.createBitmap(this.columns, ROW_HEIGHT,
                Bitmap.Config.ARGB_8888);
        columnIds = new int[this.columns];
        columnById = new SparseIntArray(this.columns);
        occupied = new BitSet(this.columns);
        pendingColumns = new BitSet(this.columns);
        startColumn = 0;
        endColumn = 0;
        lastRight = 0f;
        destRect = new RectF();
        srcRect = new Rect(0, 0, 1, 1);
        blackPaint = new Paint();
        blackPaint.setColor(0xFF000000);
        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(false);
        bitmapPaint.setFilterBitmap(true);
    }

    public void clearPending() {
        pendingColumns.clear();
        startColumn = 0;
        endColumn = 0;
    }

    public void clear() {
        occupied.clear();
        pendingColumns.clear();
        columnById.clear();
        startColumn = 0;
        endColumn = 0;
    }

    /**
     * Finds the first chain signal already cached, then counts how many following signals sit in
     * consecutive ring columns, stopping at the first break. Returns that run divided by the ring
     * size: 250 of 1000 gives 0.25, and nothing cached gives 0.
     */
    public float computeCoverage(Sequence<SonarSignal> chain) {
        final int count = chain.size();
        int coveredStart = -1;
        int column = -1;
        int coveredEnd = 0;
        int i = 0;
        while (i < count) {
            final SonarSignal signal = chain.elementAt(i);
            final int id = signal.id;
            final int currentColumn = columnById.get(id, -1);
            if (coveredStart < 0) {
                if (currentColumn >= 0) {
                    coveredStart = i;
                    column = currentColumn;
                }
            } else {
                final int expected = wrapIndex(column + (i - coveredStart));
                if (expected != currentColumn) {
                    break;
                }
            }
            i++;
        }
        coveredEnd = i;
        if (coveredStart < 0) {
            return 0f;
        }
        final int coveredCount = coveredEnd - coveredStart;
        return (float) coveredCount * 1f / columns;
    }


    /**
     * Positions the chain in the ring, repaints what changed, and draws it into rect, scaled by
     * depth.
     */
    public void render(Sequence<SonarSignal> chain, Renderer renderer, Canvas canvas,
                       RectF rect, float depth) {

        int showingOffset;
        int startColumn;

        final int count = chain.size();
        // First render since clearPending: anchors on the first cached signal, or on column 0 with
        // index 0 if none is cached.
        if (pendingColumns.isEmpty()) {
            startColumn = -1;
            showingOffset = -1;
            for (int i = 0; i < count; i++) {

                final SonarSignal signal = chain.elementAt(i);
                final int id = signal.id;
                final int column = columnById.get(id, -1);
                if (column >= 0) {
                    startColumn = column;
                    showingOffset = i;
                    break;
                }
            }


            if (startColumn < 0) {
                startColumn = 0;
                showingOffset = 0;
            }


            lastRight = rect.right;
            // Stores the column just before the chain's first column: anchor column 10 at index 3
            // puts the chain at 7 and stores 6. An exact 0 stays 0 instead of wrapping to the last
            // column.
            this.startColumn = wrapIndex(startColumn - showingOffset - 1);
            if(startColumn - showingOffset==0){
                this.startColumn = 0;
            }
            // Computed from the anchor column, not the chain start; a result of 1 is treated as 0.
            endColumn = wrapIndex(startColumn + count + 1);
            if (endColumn == 1) {
                endColumn = 0;
            }
        } else {

            showingOffset = 0;
            // A rect that moved left puts this chain before the stored start: start 100 and count
            // 30 give 70, and 69 is stored. Otherwise the chain follows the stored end, which then
            // moves forward.
            if (lastRight > rect.right) {

                startColumn = wrapIndex(this.startColumn - count);
                if(startColumn==0){
                    this.startColumn = 0;
                }else{
                    this.startColumn = wrapIndex(startColumn-1);
                }

            } else {
                startColumn = this.endColumn;
                endColumn = wrapIndex(endColumn + count + 1);
                if (endColumn == 1) {
                    endColumn = 0;
                }
            }
        }


        // The ring column for chain index 0, wrapped into range before use.
        final int offset = startColumn - showingOffset;


        int showingOffset1 = wrapIndex(offset);
        updateColumns(showingOffset1, chain, renderer);
        drawColumns(canvas, rect, showingOffset1, count, depth);

    }

    /**
     * Draws ceil(1120 / depth) rows of the bitmap, so depth 2 stretches 560 rows over the rect.
     * When depth is below 1, all rows go into the top depth share and the rest is filled black;
     * for example, depth 0.5 over 400 px leaves the lower 200 px black.
     */
    private void drawColumns(final Canvas canvas,
                             final RectF client, final int showingOffset, final int count, final float depth) {
        final int height = ROW_HEIGHT;

        int limitRight = wrapIndex(showingOffset + count);
        // An exclusive end of 0 means the slice runs to the end of the ring.
        if (limitRight == 0) {
            limitRight = columns;
        }
        final int clientHeight = (int) Math.ceil(height / depth);
        final int drawnHeight;
        if (clientHeight > height) {
            drawnHeight = height;
            final float truncatedTop = client.top + client.height() * depth;
            destRect.set(client.left, truncatedTop, client.right, client.bottom);

            canvas.drawRect(destRect, blackPaint);

            destRect.bottom = truncatedTop;
            destRect.top = client.top;
        } else {
            drawnHeight = clientHeight;
            destRect.set(client);
        }


        // Wrapped slice: the tail of the ring gets (columns - start) / count of the width, then
        // columns 0..limitRight fill the rest. With 100 columns, start 90 and count 30, the tail
        // takes 10/30.
        if (limitRight <= showingOffset) {


            destRect.right = ((columns - showingOffset) * client.width() / count + destRect.left);
            srcRect.set(showingOffset, 0, columns, drawnHeight);

            canvas.drawBitmap(bitmap, srcRect, destRect, bitmapPaint);


            destRect.left = destRect.right;
            destRect.right = (client.right);
            srcRect.set(0, 0, limitRight, drawnHeight);

            canvas.drawBitmap(bitmap, srcRect, destRect, bitmapPaint);

        } else {
            srcRect.set(showingOffset, 0, limitRight, drawnHeight);
            canvas.drawBitmap(bitmap, srcRect, destRect, bitmapPaint);
        }

        // Marks the drawn columns plus one neighbour on each side, except across the ring's ends.
        for (int x = 0; x < count; x++) {
            pendingColumns.set(wrapIndex(showingOffset + x));
        }

        if (wrapIndex(showingOffset) > 0) {
            pendingColumns.set(wrapIndex(showingOffset - 1));
        }
        if (wrapIndex(showingOffset + count) != 0) {
            pendingColumns.set(wrapIndex(showingOffset + count));
        }


    }

    /**
     * Each signal maps to column left + i in the ring. A column is reused when it is occupied by
     * the same id; otherwise it is repainted, and its old id is dropped from columnById so each
     * column maps to one id. Afterwards it blanks the column before the slice if the first signal
     * was not cached and left is not 0, and the column after the slice if the last signal was
     * repainted and that column is not 0.
     */
    private void updateColumns(int left, final Sequence<SonarSignal> chain,
                               final Renderer renderer) {

        final int count = chain.size();

        boolean notUsedCleanEnd = true;
        boolean notUsedClearStart = true;
        for (int i = 0; i < count; i++) {
            final int offset = i;
            final int column = wrapIndex(left + offset);
            final SonarSignal signal = chain.elementAt(i);
            final int id = signal.id;
            if (occupied.get(column) && (columnIds[column] == id)) {

                if (i == 0) {
                    notUsedClearStart = false;
                }
                notUsedCleanEnd = false;
                continue;
            }

            final SonarData data = signal.data;
            renderer.renderRow(data, rowPixels);
            bitmap.setPixels(rowPixels, 0, 1, column, 0, 1, ROW_HEIGHT);
            if (occupied.get(column)) {
                columnById.delete(columnIds[column]);
            }
            columnById.put(id, column);
            occupied.set(column);
            columnIds[column] = id;
            notUsedCleanEnd = true;
        }
        if (count > 0) {
            if (notUsedClearStart && left != 0) {
                final int cleared = wrapIndex(left - 1);
                bitmap.setPixels(clearRow, 0, 1, cleared, 0, 1, ROW_HEIGHT);
                if (occupied.get(cleared)) {
                    columnById.delete(columnIds[cleared]);
                    occupied.clear(cleared);
                }
            }
            if (notUsedCleanEnd) {
                final int clear = wrapIndex(left + count);
                if (clear > 0) {
                    bitmap.setPixels(clearRow, 0, 1, clear, 0, 1, ROW_HEIGHT);
                    if (occupied.get(clear)) {
                        columnById.delete(columnIds[clear]);
                        occupied.clear(clear);
                    }
                }
            }
        }
    }

    /**
     * Maps any int into 0..columns-1 by adding columns until it is non-negative; with 100 columns,
     * -30 gives 70 and 250 gives 50.
     */
    private int wrapIndex(int index) {


        while (index < 0) {
            index += columns;
        }


        return index % columns;
    }
}
