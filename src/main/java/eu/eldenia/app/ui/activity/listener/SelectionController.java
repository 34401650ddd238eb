package eu.eldenia.app.ui.activity.listener;

import com.bignerdranch.android.multiselector.MultiSelector;

/**
 * Host of a list multi-selection; what a changed selection and the start of one do is left to implementers.
 */
public interface SelectionController {
    MultiSelector getMultiSelector();
    void onSelectionChanged();
    void startSelection();
}
