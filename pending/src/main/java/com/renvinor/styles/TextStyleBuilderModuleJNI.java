/*
 * Native entry points behind TextStyleBuilder; every call except creation, release and the upcast
 * takes the builder's address plus the wrapper itself, and each returned long is a native address
 * that the wrapper turns into an object.
 */
package com.renvinor.styles;

import com.renvinor.graphics.Color;

public class TextStyleBuilderModuleJNI {

  public final static native long new_TextStyleBuilder();
  public final static native String TextStyleBuilder_getFontName(long jarg1, TextStyleBuilder jarg1_);
  public final static native void TextStyleBuilder_setFontName(long jarg1, TextStyleBuilder jarg1_, String jarg2);
  public final static native String TextStyleBuilder_getTextField(long jarg1, TextStyleBuilder jarg1_);
  public final static native void TextStyleBuilder_setTextField(long jarg1, TextStyleBuilder jarg1_, String jarg2);
  public final static native int TextStyleBuilder_getFontSize(long jarg1, TextStyleBuilder jarg1_);
  public final static native void TextStyleBuilder_setFontSize(long jarg1, TextStyleBuilder jarg1_, int jarg2);
  /**
   * Returns the address of a color that TextStyleBuilder.getStrokeColor wraps in a Color owning
   * it.
   */
  public final static native long TextStyleBuilder_getStrokeColor(long jarg1, TextStyleBuilder jarg1_);
  public final static native void TextStyleBuilder_setStrokeColor(long jarg1, TextStyleBuilder jarg1_, long jarg2, Color jarg2_);
  public final static native float TextStyleBuilder_getStrokeWidth(long jarg1, TextStyleBuilder jarg1_);
  public final static native void TextStyleBuilder_setStrokeWidth(long jarg1, TextStyleBuilder jarg1_, float jarg2);
  /**
   * A result of 0 makes buildStyle return null; any other address is wrapped through
   * TextStyle.swigCreatePolymorphicInstance with ownership.
   */
  public final static native long TextStyleBuilder_buildStyle(long jarg1, TextStyleBuilder jarg1_);
  public final static native String TextStyleBuilder_swigGetClassName(long jarg1, TextStyleBuilder jarg1_);
  public final static native Object TextStyleBuilder_swigGetDirectorObject(long jarg1, TextStyleBuilder jarg1_);
  public final static native void delete_TextStyleBuilder(long jarg1);
  /**
   * Maps a builder address to the base-class address that the constructor hands to
   * LabelStyleBuilder.
   */
  public final static native long TextStyleBuilder_SWIGSmartPtrUpcast(long jarg1);
}
