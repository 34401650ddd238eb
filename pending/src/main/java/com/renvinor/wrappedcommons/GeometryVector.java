/*
 * Wraps a native vector of Geometry objects stored at a raw address, and sends every call through
 * GeometryVectorModuleJNI with that address and this wrapper. The wrapper either owns the native
 * vector, which it then frees once through delete or at finalization, or only borrows it. get
 * turns each returned element address into a Geometry wrapper.
 */
package com.renvinor.wrappedcommons;

import com.renvinor.geometry.Geometry;

public class GeometryVector {
  private transient long swigCPtr;
  /**
   * When true, delete frees the native vector. The address constructor takes this value from its
   * caller, and the other two constructors always set it to true.
   */
  protected transient boolean swigCMemOwn;
  
  public GeometryVector(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  public static long getCPtr(GeometryVector obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        // The flag is cleared before the free, so a repeated delete or a later finalize cannot
        // free the same vector twice.
        GeometryVectorModuleJNI.delete_GeometryVector(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public GeometryVector() {
    this(GeometryVectorModuleJNI.new_GeometryVector__SWIG_0(), true);
  }

  public GeometryVector(long sz) {
    this(GeometryVectorModuleJNI.new_GeometryVector__SWIG_1(sz), true);
  }

  public long size() {
    return GeometryVectorModuleJNI.GeometryVector_size(swigCPtr, this);
  }

  public long capacity() {
    return GeometryVectorModuleJNI.GeometryVector_capacity(swigCPtr, this);
  }

  public void reserve(long n) {
    GeometryVectorModuleJNI.GeometryVector_reserve(swigCPtr, this, n);
  }

  public boolean isEmpty() {
    return GeometryVectorModuleJNI.GeometryVector_isEmpty(swigCPtr, this);
  }

  public void clear() {
    GeometryVectorModuleJNI.GeometryVector_clear(swigCPtr, this);
  }

  public void add(Geometry x) {
    GeometryVectorModuleJNI.GeometryVector_add(swigCPtr, this, Geometry.getCPtr(x), x);
  }

  public Geometry get(int i) {
    long cPtr = GeometryVectorModuleJNI.GeometryVector_get(swigCPtr, this, i);
    // A zero address comes back as null. Any other address goes to
    // Geometry.swigCreatePolymorphicInstance with ownership set to true.
    return (cPtr == 0) ? null : Geometry.swigCreatePolymorphicInstance(cPtr, true);
  }

  public void set(int i, Geometry val) {
    GeometryVectorModuleJNI.GeometryVector_set(swigCPtr, this, i, Geometry.getCPtr(val), val);
  }

}
