/*
 * Native method table for LayerVector, where each static method is bound to native code, so
 * calling one before its implementation is linked throws UnsatisfiedLinkError. Methods that take a
 * vector receive its raw address and the LayerVector wrapper side by side.
 */
package com.renvinor.wrappedcommons;

import com.renvinor.layers.Layer;

public class LayerVectorModuleJNI {
  public final static native long new_LayerVector__SWIG_0();
  /**
   * Passes the requested size to the vector's native constructor and returns the new vector's
   * address.
   */
  public final static native long new_LayerVector__SWIG_1(long jarg1);
  public final static native long LayerVector_size(long jarg1, LayerVector jarg1_);
  public final static native long LayerVector_capacity(long jarg1, LayerVector jarg1_);
  public final static native void LayerVector_reserve(long jarg1, LayerVector jarg1_, long jarg2);
  public final static native boolean LayerVector_isEmpty(long jarg1, LayerVector jarg1_);
  public final static native void LayerVector_clear(long jarg1, LayerVector jarg1_);
  public final static native void LayerVector_add(long jarg1, LayerVector jarg1_, long jarg2, Layer jarg2_);
  public final static native long LayerVector_get(long jarg1, LayerVector jarg1_, int jarg2);
  public final static native void LayerVector_set(long jarg1, LayerVector jarg1_, int jarg2, long jarg3, Layer jarg3_);
  public final static native void delete_LayerVector(long jarg1);
}
