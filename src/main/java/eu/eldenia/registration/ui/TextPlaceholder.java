/*
 * Single shared instance exposing the string resource id for the full-name placeholder, both as a
 * static constant and through a getter.
 */
package eu.eldenia.registration.ui;

import eu.eldenia.registration.R;

public final class TextPlaceholder {
  public static final TextPlaceholder INSTANCE = new TextPlaceholder();
  public static final int name_and_family_name = R.string.full_name;

  private TextPlaceholder() {
  }

  public final int getName_and_family_name() {
    return name_and_family_name;
  }
}
