/*
 * Wraps a native list of VectorElementClickInfo records, storing the list's address and whether
 * this wrapper must free it. Every operation hands that address and the wrapper to
 * VectorElementClickInfoVectorModuleJNI. Elements go in as their own address plus wrapper and come
 * out newly wrapped. The two public constructors create and own a fresh list. The (cPtr,
 * cMemoryOwn) constructor adopts an existing address and owns it only when cMemoryOwn is true.
 */
package com.renvinor.wrappedcommons;

import com.renvinor.ui.VectorElementClickInfo;

public class VectorElementClickInfoVector {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  public VectorElementClickInfoVector(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(VectorElementClickInfoVector obj) {
    // A null wrapper maps to address zero, and add and set pass that zero on when they are given a
    // null element.
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        VectorElementClickInfoVectorModuleJNI.delete_VectorElementClickInfoVector(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public VectorElementClickInfoVector() {
    this(VectorElementClickInfoVectorModuleJNI.new_VectorElementClickInfoVector__SWIG_0(), true);
  }

  public VectorElementClickInfoVector(long capacity) {
    this(VectorElementClickInfoVectorModuleJNI.new_VectorElementClickInfoVector__SWIG_1(capacity), true);
  }

  public long size() {
    return VectorElementClickInfoVectorModuleJNI.VectorElementClickInfoVector_size(swigCPtr, this);
  }

  public long capacity() {
    return VectorElementClickInfoVectorModuleJNI.VectorElementClickInfoVector_capacity(swigCPtr, this);
  }

  public void reserve(long n) {
    VectorElementClickInfoVectorModuleJNI.VectorElementClickInfoVector_reserve(swigCPtr, this, n);
  }

  public boolean isEmpty() {
    return VectorElementClickInfoVectorModuleJNI.VectorElementClickInfoVector_isEmpty(swigCPtr, this);
  }

  public void clear() {
    VectorElementClickInfoVectorModuleJNI.VectorElementClickInfoVector_clear(swigCPtr, this);
  }

  public void add(VectorElementClickInfo x) {
    VectorElementClickInfoVectorModuleJNI.VectorElementClickInfoVector_add(swigCPtr, this, VectorElementClickInfo.getCPtr(x), x);
  }

  public VectorElementClickInfo get(int i) {
    // Every call wraps the returned address in a new owning VectorElementClickInfo without
    // checking for zero.
    return new VectorElementClickInfo(VectorElementClickInfoVectorModuleJNI.VectorElementClickInfoVector_get(swigCPtr, this, i), true);
  }

  public void set(int i, VectorElementClickInfo val) {
    VectorElementClickInfoVectorModuleJNI.VectorElementClickInfoVector_set(swigCPtr, this, i, VectorElementClickInfo.getCPtr(val), val);
  }

}
