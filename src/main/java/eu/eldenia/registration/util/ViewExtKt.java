package eu.eldenia.registration.util;

import android.content.Context;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

public final class ViewExtKt {
  /**
   * Hide the input keyboard of the parent view.
   *
   * @param view The parent view.
   */
  public static final void hideKeyboard(@Nullable View view) {
    Context context = view != null ? view.getContext() : null;
    InputMethodManager imm =
        (InputMethodManager) (context != null ? context.getSystemService(Context.INPUT_METHOD_SERVICE) : null);

    if (imm != null) {
      imm.hideSoftInputFromWindow(view != null ? view.getWindowToken() : null, 0);
    }
  }

  /**
   * Apply the underline flag on the view.
   *
   * @param view The view on which the flag is applied to.
   */
  public static final void applyStrikeThrough(@Nullable View view) {
    if (view instanceof TextView) {
      ((TextView) view).setPaintFlags(((TextView)view).getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }
  }
}
