/*
 * Native entry points behind StyleSelectorBuilder: create and free the builder, add keyed or
 * unkeyed rules using a Style's address, and build a selector whose address the caller wraps with
 * ownership.
 */
package com.renvinor.styles;

public class StyleSelectorBuilderModuleJNI {

  public final static native long new_StyleSelectorBuilder();
  public final static native void StyleSelectorBuilder_addRule__SWIG_0(long jarg1, StyleSelectorBuilder jarg1_, String jarg2, long jarg3, Style jarg3_);
  public final static native void StyleSelectorBuilder_addRule__SWIG_1(long jarg1, StyleSelectorBuilder jarg1_, long jarg2, Style jarg2_);
  public final static native long StyleSelectorBuilder_buildSelector(long jarg1, StyleSelectorBuilder jarg1_);
  public final static native void delete_StyleSelectorBuilder(long jarg1);
}
