/*
 * Wraps a native vector of PointGeometry objects at a raw address. PointGeometryVectorModuleJNI
 * does all the work, and this class only carries the address, the ownership flag and the wrapper
 * itself into each call. delete frees an owned vector once and zeroes the address, and finalize
 * runs the same path.
 */
package com.renvinor.wrappedcommons;

import com.renvinor.geometry.PointGeometry;

public class PointGeometryVector {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;
  
  public PointGeometryVector(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  /**
   * Returns 0 for null, which is how a missing vector is passed to native calls.
   */
  public static long getCPtr(PointGeometryVector obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        PointGeometryVectorModuleJNI.delete_PointGeometryVector(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public PointGeometryVector() {
    this(PointGeometryVectorModuleJNI.new_PointGeometryVector__SWIG_0(), true);
  }

  /**
   * sz is forwarded to the native constructor, and this wrapper owns the resulting vector.
   */
  public PointGeometryVector(long sz) {
    this(PointGeometryVectorModuleJNI.new_PointGeometryVector__SWIG_1(sz), true);
  }

  public long size() {
    return PointGeometryVectorModuleJNI.PointGeometryVector_size(swigCPtr, this);
  }

  public long capacity() {
    return PointGeometryVectorModuleJNI.PointGeometryVector_capacity(swigCPtr, this);
  }

  public void reserve(long n) {
    PointGeometryVectorModuleJNI.PointGeometryVector_reserve(swigCPtr, this, n);
  }

  public boolean isEmpty() {
    return PointGeometryVectorModuleJNI.PointGeometryVector_isEmpty(swigCPtr, this);
  }

  public void clear() {
    PointGeometryVectorModuleJNI.PointGeometryVector_clear(swigCPtr, this);
  }

  public void add(PointGeometry x) {
    PointGeometryVectorModuleJNI.PointGeometryVector_add(swigCPtr, this, PointGeometry.getCPtr(x), x);
  }

  public PointGeometry get(int i) {
    long cPtr = PointGeometryVectorModuleJNI.PointGeometryVector_get(swigCPtr, this, i);
    // For a nonzero address, PointGeometry.swigCreatePolymorphicInstance builds the wrapper with
    // ownership set to true. A zero address becomes null.
    return (cPtr == 0) ? null : PointGeometry.swigCreatePolymorphicInstance(cPtr, true);
  }

  public void set(int i, PointGeometry val) {
    PointGeometryVectorModuleJNI.PointGeometryVector_set(swigCPtr, this, i, PointGeometry.getCPtr(val), val);
  }

}
