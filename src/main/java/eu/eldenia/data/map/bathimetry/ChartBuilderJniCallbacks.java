package eu.eldenia.data.map.bathimetry;

/**
 * Marks a receiver of contour data from native chart code.
 */

public interface ChartBuilderJniCallbacks {
}
