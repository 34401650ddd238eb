/*
 * Static wrappers over ViewExtKt: whitenText forwards directly, and grayOutText calls
 * disableAndGrayText, which also makes the view unclickable.
 */
package eu.eldenia.common.utils.adapter;

import android.view.View;

import eu.eldenia.common.utils.ViewExtKt;

/**
 * Common methods for working with TextViews.
 */
public class TextViewUtils {
    public static void whitenText(final View view) {
        ViewExtKt.whitenText(view);
    }

    public static void grayOutText(final View view) {
        ViewExtKt.disableAndGrayText(view);
    }
}
