/*
 * Callback run once a chart load finishes without being cancelled.
 */
package eu.eldenia.data.map.bathimetry;

public interface OnBathimetryLoadedListener {
  void onBathimetryLoadFinished();
}
