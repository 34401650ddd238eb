/*
 * Serves map tiles from the offline source first and falls back to the online source when the
 * offline tile is missing, has no data or is marked to be replaced by its parent. Zoom levels 0 to
 * 14 are passed to the base class.
 */
package eu.eldenia.app.map.offline

import com.rallevia.core.MapTile
import com.rallevia.datasources.TileDataSource
import com.rallevia.datasources.components.TileData

class OfflineOnlineTileDataSource(private val offlineDataSource: TileDataSource, private val onlineDataSource: TileDataSource) :
    TileDataSource(0, 14) {

    override fun loadTile(mapTile: MapTile?): TileData? {

        var tileData = offlineDataSource.loadTile(mapTile)

        if (tileData?.data == null || tileData.isReplaceWithParent) {
            // A null mapTile yields null without calling the online source.
            tileData = mapTile?.let { onlineDataSource.loadTile(it) }
        }

        return tileData
    }
}
