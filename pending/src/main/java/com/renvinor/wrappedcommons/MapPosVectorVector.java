/*
 * Wraps a native vector whose elements are MapPosVector values, forming a nested list. Every call
 * passes this wrapper's address to MapPosVectorVectorModuleJNI. Inner vectors go in as addresses
 * taken from MapPosVector.getCPtr and come out as new MapPosVector wrappers.
 */
package com.renvinor.wrappedcommons;

public class MapPosVectorVector {
  private transient long swigCPtr;
  /**
   * Set by the constructors. The no-argument and size constructors always own the native vector
   * they create.
   */
  protected transient boolean swigCMemOwn;
  
  public MapPosVectorVector(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  public static long getCPtr(MapPosVectorVector obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Synchronized so that concurrent delete and finalize calls cannot both reach the native free.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        MapPosVectorVectorModuleJNI.delete_MapPosVectorVector(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public MapPosVectorVector() {
    this(MapPosVectorVectorModuleJNI.new_MapPosVectorVector__SWIG_0(), true);
  }

  public MapPosVectorVector(long sz) {
    this(MapPosVectorVectorModuleJNI.new_MapPosVectorVector__SWIG_1(sz), true);
  }

  public long size() {
    return MapPosVectorVectorModuleJNI.MapPosVectorVector_size(swigCPtr, this);
  }

  public long capacity() {
    return MapPosVectorVectorModuleJNI.MapPosVectorVector_capacity(swigCPtr, this);
  }

  public void reserve(long n) {
    MapPosVectorVectorModuleJNI.MapPosVectorVector_reserve(swigCPtr, this, n);
  }

  public boolean isEmpty() {
    return MapPosVectorVectorModuleJNI.MapPosVectorVector_isEmpty(swigCPtr, this);
  }

  public void clear() {
    MapPosVectorVectorModuleJNI.MapPosVectorVector_clear(swigCPtr, this);
  }

  public void add(MapPosVector x) {
    MapPosVectorVectorModuleJNI.MapPosVectorVector_add(swigCPtr, this, MapPosVector.getCPtr(x), x);
  }

  public MapPosVector get(int i) {
    // Each get builds a new MapPosVector with ownership set to true, so two calls for the same
    // index give two distinct wrappers.
    return new MapPosVector(MapPosVectorVectorModuleJNI.MapPosVectorVector_get(swigCPtr, this, i), true);
  }

  public void set(int i, MapPosVector val) {
    MapPosVectorVectorModuleJNI.MapPosVectorVector_set(swigCPtr, this, i, MapPosVector.getCPtr(val), val);
  }

}
