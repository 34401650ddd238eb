/*
 * Stand-in for the map SDK's BinaryData: the bytes of a loaded tile.
 */
package com.rallevia.core;

public class BinaryData {
    private final byte[] data;

    public BinaryData(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }
}
