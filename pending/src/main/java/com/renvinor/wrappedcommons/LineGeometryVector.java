/*
 * Holds the address of a native vector of LineGeometry objects and turns each list operation into
 * a LineGeometryVectorModuleJNI call. The ownership flag, set at construction, decides whether
 * delete releases the native memory. finalize calls delete, so an owned vector that was never
 * deleted by hand is released when the wrapper is finalized.
 */
package com.renvinor.wrappedcommons;

import com.renvinor.geometry.LineGeometry;

public class LineGeometryVector {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;
  
  /**
   * Stores an existing address as it is. With cMemoryOwn false, delete leaves the native vector
   * alone.
   */
  public LineGeometryVector(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  public static long getCPtr(LineGeometryVector obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        LineGeometryVectorModuleJNI.delete_LineGeometryVector(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public LineGeometryVector() {
    this(LineGeometryVectorModuleJNI.new_LineGeometryVector__SWIG_0(), true);
  }

  /**
   * sz goes to the native constructor unchanged, and this wrapper owns the new vector.
   */
  public LineGeometryVector(long sz) {
    this(LineGeometryVectorModuleJNI.new_LineGeometryVector__SWIG_1(sz), true);
  }

  public long size() {
    return LineGeometryVectorModuleJNI.LineGeometryVector_size(swigCPtr, this);
  }

  public long capacity() {
    return LineGeometryVectorModuleJNI.LineGeometryVector_capacity(swigCPtr, this);
  }

  public void reserve(long n) {
    LineGeometryVectorModuleJNI.LineGeometryVector_reserve(swigCPtr, this, n);
  }

  public boolean isEmpty() {
    return LineGeometryVectorModuleJNI.LineGeometryVector_isEmpty(swigCPtr, this);
  }

  public void clear() {
    LineGeometryVectorModuleJNI.LineGeometryVector_clear(swigCPtr, this);
  }

  public void add(LineGeometry x) {
    LineGeometryVectorModuleJNI.LineGeometryVector_add(swigCPtr, this, LineGeometry.getCPtr(x), x);
  }

  public LineGeometry get(int i) {
    // The index is an int while size returns a long, so get and set can reach only positions up to
    // Integer.MAX_VALUE.
    long cPtr = LineGeometryVectorModuleJNI.LineGeometryVector_get(swigCPtr, this, i);
    return (cPtr == 0) ? null : LineGeometry.swigCreatePolymorphicInstance(cPtr, true);
  }

  public void set(int i, LineGeometry val) {
    LineGeometryVectorModuleJNI.LineGeometryVector_set(swigCPtr, this, i, LineGeometry.getCPtr(val), val);
  }

}
