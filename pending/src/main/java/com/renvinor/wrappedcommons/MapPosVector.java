/*
 * Wraps a native vector of MapPos values and passes its stored address to MapPosVectorModuleJNI
 * for every operation. Unlike the geometry vectors, get has no null case: each call builds a fresh
 * MapPos from whatever address comes back.
 */
package com.renvinor.wrappedcommons;

import com.renvinor.core.MapPos;

public class MapPosVector {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;
  
  public MapPosVector(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  public static long getCPtr(MapPosVector obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    // A zero address means the vector is already deleted, so repeated calls fall through without
    // touching native code.
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        MapPosVectorModuleJNI.delete_MapPosVector(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public MapPosVector() {
    this(MapPosVectorModuleJNI.new_MapPosVector__SWIG_0(), true);
  }

  public MapPosVector(long sz) {
    this(MapPosVectorModuleJNI.new_MapPosVector__SWIG_1(sz), true);
  }

  public long size() {
    return MapPosVectorModuleJNI.MapPosVector_size(swigCPtr, this);
  }

  public long capacity() {
    return MapPosVectorModuleJNI.MapPosVector_capacity(swigCPtr, this);
  }

  public void reserve(long n) {
    MapPosVectorModuleJNI.MapPosVector_reserve(swigCPtr, this, n);
  }

  public boolean isEmpty() {
    return MapPosVectorModuleJNI.MapPosVector_isEmpty(swigCPtr, this);
  }

  public void clear() {
    MapPosVectorModuleJNI.MapPosVector_clear(swigCPtr, this);
  }

  public void add(MapPos x) {
    MapPosVectorModuleJNI.MapPosVector_add(swigCPtr, this, MapPos.getCPtr(x), x);
  }

  public MapPos get(int i) {
    // The returned address is always wrapped, even when it is zero, and the MapPos is created with
    // ownership set to true.
    return new MapPos(MapPosVectorModuleJNI.MapPosVector_get(swigCPtr, this, i), true);
  }

  public void set(int i, MapPos val) {
    // val is passed both as its address from MapPos.getCPtr and as the object itself.
    MapPosVectorModuleJNI.MapPosVector_set(swigCPtr, this, i, MapPos.getCPtr(val), val);
  }

}
