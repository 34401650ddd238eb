/*
 * Callback for loadMonthNotes, receiving a list of integers when loading finishes.
 */
package eu.eldenia.data.couchbase.listeners;

import java.util.List;

public interface OnMonthNotesLoadFinishedListener {

    void onMonthNotesLoadFinished(List<Integer> list);
}
