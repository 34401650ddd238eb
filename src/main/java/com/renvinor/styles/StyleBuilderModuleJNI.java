/*
 * Native entry points behind StyleBuilder: color get and set, class-name and director lookups, and
 * release; no creation call is declared, so a wrapper is only made from an existing address.
 */
package com.renvinor.styles;

import com.renvinor.graphics.Color;

public class StyleBuilderModuleJNI {

  public final static native long StyleBuilder_getColor(long jarg1, StyleBuilder jarg1_);
  public final static native void StyleBuilder_setColor(long jarg1, StyleBuilder jarg1_, long jarg2, Color jarg2_);
  public final static native String StyleBuilder_swigGetClassName(long jarg1, StyleBuilder jarg1_);
  public final static native Object StyleBuilder_swigGetDirectorObject(long jarg1, StyleBuilder jarg1_);
  public final static native void delete_StyleBuilder(long jarg1);
}
