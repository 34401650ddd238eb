/* Stand-in for StyleableToast (com.muddzdev:styleabletoast, not served): shows the text as a plain Toast. */
package com.muddzdev.styleabletoastlibrary;

import android.content.Context;
import android.widget.Toast;

public final class StyleableToast {
    private final Toast toast;

    private StyleableToast(Toast toast) {
        this.toast = toast;
    }

    public static StyleableToast makeText(Context context, String text, int length, int style) {
        return new StyleableToast(Toast.makeText(context, text, length));
    }

    public void show() {
        toast.show();
    }
}
