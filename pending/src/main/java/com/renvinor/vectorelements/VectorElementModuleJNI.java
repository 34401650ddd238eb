/*
 * Lists the native functions the vector element wrapper calls; each takes the element handle first
 * and, except delete, the wrapper object beside it. The class-name and director lookups are also
 * called with a null wrapper when only a handle is known, to choose which Java type should wrap
 * it.
 */
package com.renvinor.vectorelements;

import com.renvinor.wrappedcommons.StringMap;

public class VectorElementModuleJNI {
  public final static native long VectorElement_getBounds(long jarg1, VectorElement jarg1_);
  public final static native long VectorElement_getGeometry(long jarg1, VectorElement jarg1_);
  public final static native long VectorElement_getId(long jarg1, VectorElement jarg1_);
  public final static native void VectorElement_setId(long jarg1, VectorElement jarg1_, long jarg2);
  public final static native long VectorElement_getMetaData(long jarg1, VectorElement jarg1_);
  /**
   * The metadata map is passed both as its handle and as its wrapper object, the same pairing used
   * for the element.
   */
  public final static native void VectorElement_setMetaData(long jarg1, VectorElement jarg1_, long jarg2, StringMap jarg2_);
  public final static native String VectorElement_getMetaDataElement(long jarg1, VectorElement jarg1_, String jarg2);
  public final static native void VectorElement_setMetaDataElement(long jarg1, VectorElement jarg1_, String jarg2, String jarg3);
  public final static native boolean VectorElement_isVisible(long jarg1, VectorElement jarg1_);
  public final static native void VectorElement_setVisible(long jarg1, VectorElement jarg1_, boolean jarg2);
  public final static native void VectorElement_notifyElementChanged(long jarg1, VectorElement jarg1_);
  public final static native void delete_VectorElement(long jarg1);
  public final static native String VectorElement_swigGetClassName(long jarg1, VectorElement jarg1_);
  public final static native Object VectorElement_swigGetDirectorObject(long jarg1, VectorElement jarg1_);
}
