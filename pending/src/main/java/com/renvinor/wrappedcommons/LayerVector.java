/*
 * Java handle for a native vector of Layer objects, passing its stored address to
 * LayerVectorModuleJNI on each call. The ownership flag decides whether delete frees the vector.
 * delete is synchronized and makes at most one native free, after which the address reads as zero.
 */
package com.renvinor.wrappedcommons;

import com.renvinor.layers.Layer;

public class LayerVector {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;
  
  public LayerVector(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  /**
   * Returns 0 for a null wrapper, so a null vector reaches native code as a zero address.
   */
  public static long getCPtr(LayerVector obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        LayerVectorModuleJNI.delete_LayerVector(swigCPtr);
      }
      // Zeroed even for a borrowed vector, so getCPtr on a deleted wrapper returns 0.
      swigCPtr = 0;
    }
  }

  public LayerVector() {
    this(LayerVectorModuleJNI.new_LayerVector__SWIG_0(), true);
  }

  public LayerVector(long sz) {
    this(LayerVectorModuleJNI.new_LayerVector__SWIG_1(sz), true);
  }

  public long size() {
    return LayerVectorModuleJNI.LayerVector_size(swigCPtr, this);
  }

  public long capacity() {
    return LayerVectorModuleJNI.LayerVector_capacity(swigCPtr, this);
  }

  public void reserve(long n) {
    LayerVectorModuleJNI.LayerVector_reserve(swigCPtr, this, n);
  }

  public boolean isEmpty() {
    return LayerVectorModuleJNI.LayerVector_isEmpty(swigCPtr, this);
  }

  public void clear() {
    LayerVectorModuleJNI.LayerVector_clear(swigCPtr, this);
  }

  public void add(Layer x) {
    // Layer.getCPtr supplies the element address. The Layer object is passed as well, which keeps
    // it reachable during the native call.
    LayerVectorModuleJNI.LayerVector_add(swigCPtr, this, Layer.getCPtr(x), x);
  }

  public Layer get(int i) {
    long cPtr = LayerVectorModuleJNI.LayerVector_get(swigCPtr, this, i);
    return (cPtr == 0) ? null : Layer.swigCreatePolymorphicInstance(cPtr, true);
  }

  public void set(int i, Layer val) {
    LayerVectorModuleJNI.LayerVector_set(swigCPtr, this, i, Layer.getCPtr(val), val);
  }

}
