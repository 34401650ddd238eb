/*
 * Stand-in for the map SDK's TileData: a loaded tile's bytes. The stand-in's tile sources load
 * none (see TileDataSource).
 */
package com.rallevia.datasources.components;

import com.rallevia.core.BinaryData;
import com.rallevia.utils.Handles;

public class TileData {
    private final BinaryData data;

    public TileData(long cPtr, boolean cMemoryOwn) {
        data = Handles.get(cPtr);
    }

    public BinaryData getData() {
        return data;
    }

    public boolean isReplaceWithParent() {
        return false;
    }
}
