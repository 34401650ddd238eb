/*
 * Fixed-capacity byte buffer: callers write straight into dataBuffer() from index dataLength() and
 * then call increaseLength to count the new bytes. increaseLength throws IndexOutOfBoundsException
 * past capacity, and reset empties it without clearing the bytes.
 */
package com.lanreren.deeper.communication;

final class ByteContainer {
    private final byte[] data;
    private int length;

    public ByteContainer(int capacity) {
        data = new byte[capacity];
        length = 0;
    }

    public final byte[] dataBuffer() {
        return this.data;
    }

    public final int dataLength() {
        return this.length;
    }

    public final int remaining() {
        return data.length - length;
    }

    public final void increaseLength(int step) {
        if (this.length + step > data.length) {
            throw new IndexOutOfBoundsException();
        }
        this.length += step;
    }

    public final void reset() {
        this.length = 0;
    }
}
