/*
 * Wraps a native list of PolygonGeometry objects by holding its address and an ownership flag.
 * Every operation is forwarded to PolygonGeometryVectorModuleJNI with that address and this
 * wrapper, which keeps the wrapper reachable during the native call. Both public constructors
 * allocate a new list and own it, while the (cPtr, cMemoryOwn) constructor adopts an existing
 * address. delete, called directly or from finalize, frees an owned list at most once.
 */
package com.renvinor.wrappedcommons;

import com.renvinor.geometry.PolygonGeometry;

public class PolygonGeometryVector {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  public PolygonGeometryVector(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(PolygonGeometryVector obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * The flag is cleared before the free and the address is then zeroed, so a repeat call does
   * nothing. This covers finalize running after an explicit delete. A wrapper that does not own
   * the list only drops the address.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        PolygonGeometryVectorModuleJNI.delete_PolygonGeometryVector(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public PolygonGeometryVector() {
    this(PolygonGeometryVectorModuleJNI.new_PolygonGeometryVector__SWIG_0(), true);
  }

  public PolygonGeometryVector(long capacity) {
    this(PolygonGeometryVectorModuleJNI.new_PolygonGeometryVector__SWIG_1(capacity), true);
  }

  public long size() {
    return PolygonGeometryVectorModuleJNI.PolygonGeometryVector_size(swigCPtr, this);
  }

  public long capacity() {
    return PolygonGeometryVectorModuleJNI.PolygonGeometryVector_capacity(swigCPtr, this);
  }

  public void reserve(long n) {
    PolygonGeometryVectorModuleJNI.PolygonGeometryVector_reserve(swigCPtr, this, n);
  }

  public boolean isEmpty() {
    return PolygonGeometryVectorModuleJNI.PolygonGeometryVector_isEmpty(swigCPtr, this);
  }

  public void clear() {
    PolygonGeometryVectorModuleJNI.PolygonGeometryVector_clear(swigCPtr, this);
  }

  public void add(PolygonGeometry x) {
    PolygonGeometryVectorModuleJNI.PolygonGeometryVector_add(swigCPtr, this, PolygonGeometry.getCPtr(x), x);
  }

  public PolygonGeometry get(int i) {
    long cPtr = PolygonGeometryVectorModuleJNI.PolygonGeometryVector_get(swigCPtr, this, i);
    // A zero address gives null; any other address is wrapped through
    // PolygonGeometry.swigCreatePolymorphicInstance with ownership set to true.
    return (cPtr == 0) ? null : PolygonGeometry.swigCreatePolymorphicInstance(cPtr, true);
  }

  public void set(int i, PolygonGeometry val) {
    PolygonGeometryVectorModuleJNI.PolygonGeometryVector_set(swigCPtr, this, i, PolygonGeometry.getCPtr(val), val);
  }

}
