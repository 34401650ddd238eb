/*
 * Native bindings to the "tools" library, loaded when the class initialises. Each call names a
 * chart by integer id. evaluateDepth may return NaN, which callers treat as no depth. The isobath
 * and polygon queries deliver their results through a ChartBuilderJniCallbacks callback.
 */
package eu.eldenia.data.map.bathimetry;

public class Charting {
  static {
    System.loadLibrary("tools");
  }
  public static native double evaluateDepth(int id, double lat, double lng);
  public static native boolean addLocation(int id, SessionRecorderJniCallbacks callbacks, long time, double lat, double lng, float accuracy);
  public static native boolean addSonarData(int id, SessionRecorderJniCallbacks callbacks, long time, float depth, byte kind, float intensity, boolean enabled);
  public static native void alterChart(int id, double lat, double lng, float depth, byte kind, float intensity, boolean enabled);
  public static native void setGridSize(int id, int gridSize);
  public static native void clear(int chartId);
  public static native void getIsobathData(int chartId, float a, float[] b, ChartBuilderJniCallbacks callback);
  public static native void getPolygonData(int chartId, float a, float[] b, ChartBuilderJniCallbacks callback);
}
