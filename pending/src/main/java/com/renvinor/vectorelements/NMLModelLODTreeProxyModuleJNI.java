/*
 * Native entry points for NMLModelLODTreeProxy: construction from a position pointer, release,
 * point-geometry lookup, the base-pointer upcast, and the two lookups that
 * swigCreatePolymorphicInstance uses. A method called before its library is loaded throws
 * UnsatisfiedLinkError.
 */
package com.renvinor.vectorelements;

import com.renvinor.core.MapPos;

public class NMLModelLODTreeProxyModuleJNI {
  public final static native void delete_NMLModelLODTreeProxy(long jarg1);
  public final static native long new_NMLModelLODTreeProxy(long jarg1, MapPos jarg1_);
  public final static native long NMLModelLODTreeProxy_getGeometry(long jarg1, NMLModelLODTreeProxy jarg1_);
  public final static native long NMLModelLODTreeProxy_SWIGSmartPtrUpcast(long jarg1);
  public final static native String NMLModelLODTreeProxy_swigGetClassName(long jarg1, NMLModelLODTreeProxy jarg1_);
  public final static native Object NMLModelLODTreeProxy_swigGetDirectorObject(long jarg1, NMLModelLODTreeProxy jarg1_);
}
