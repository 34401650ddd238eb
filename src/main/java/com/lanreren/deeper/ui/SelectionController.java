package com.lanreren.deeper.ui;

import com.bignerdranch.android.multiselector.MultiSelector;

/**
 * Host of a list multi-selection; clearing and finishing are left to implementers.
 */
public interface SelectionController {
    MultiSelector getMultiSelector();
    void clearSelection();
    void finishSelection();
}
