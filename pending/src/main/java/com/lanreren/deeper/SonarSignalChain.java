package com.lanreren.deeper;

import com.lanreren.util.Sequence;

import java.util.Arrays;
import java.util.Iterator;

/**
 * A special container for storing a fixed number of SonarSignals and
 * replacing old ones with new ones.
 */
public class SonarSignalChain implements Sequence<SonarSignal> {

    private final SonarSignal[] buffer;
    private int first;
    private int last;

    /**
     * Creates a new chain that will hold no more elements than the
     * specified capacity.
     * @param maxCapacity the maximum number of elements that can
     * be stored at one time
     */
    public SonarSignalChain(int maxCapacity) {
        this.buffer = new SonarSignal[maxCapacity];
        first = last = -1;
    }

    /**
     * Returns the number of elements it can hold.
     * @return number of elements it can hold
     */
    public int capacity() {
        return this.buffer.length;
    }

    /**
     * Clears the chain, setting all elements to null.
     */
    public void clear() {
        Arrays.fill(buffer, null);
        first = last = -1;
    }

    /**
     * Gets the newest element in this chain.
     * @return newest chain element, or null if the chain is empty.
     */
    public SonarSignal latest() {
        return last < 0 ? null : buffer[last];
    }

    public void append(SonarSignal[] arr, int startIndex, int endIndex) {
        final int count = endIndex - startIndex;
        if (count <= 0) {
            return;
        }
        if (count >= buffer.length) {
            System.arraycopy(arr, endIndex - buffer.length, this.buffer, 0, this.buffer.length);
            first = 0;
            last = this.buffer.length - 1;
            return;
        }
        if (last < 0) {
            System.arraycopy(arr, startIndex, this.buffer, 0, count);
            first = 0;
            last = count - 1;
            return;
        }
        int wrappedCount = buffer.length - last - 1;
        int copyCount = Math.min(wrappedCount, count);
        if (copyCount > 0) {
            System.arraycopy(arr, startIndex, this.buffer, last + 1, copyCount);
            boolean firstAtStart = last >= first;
            last += copyCount;
            if (firstAtStart != last >= first) {
                first = (last + 1) % buffer.length;
            }
        }
        int copyCount2 = count - copyCount;
        if (copyCount2 > 0) {
            System.arraycopy(arr, startIndex + copyCount, this.buffer, 0, copyCount2);
            last = copyCount2 - 1;
            if (first <= last) {
                first = (last + 1) % buffer.length;
            }
        }
    }

    @Override
    public int count() {
        if (last < 0) {
            return 0;
        }
        if (last >= first) {
            return last - first + 1;
        }
        return buffer.length - (first - last - 1);
    }

    public SonarSignal get(int index) {
        if (index >= count()) {
            throw new IndexOutOfBoundsException("Invalid index " + index);
        }
        int chainIndex = (first + index) % this.buffer.length;
        return this.buffer[chainIndex];
    }

    @Override
    public Iterator<SonarSignal> iterator() {
        return new ChainIterator(this.buffer, first, last);
    }

    @Override
    public SonarSignal elementAt(int index) {
        return this.get(index);
    }
}
