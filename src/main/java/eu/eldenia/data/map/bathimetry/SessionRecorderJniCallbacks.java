/*
 * Empty type passed to the native Charting recording calls.
 */
package eu.eldenia.data.map.bathimetry;

public interface SessionRecorderJniCallbacks {
}
