/*
 * Wraps a native list of VectorElement objects by address, with an ownership flag deciding whether
 * delete frees it. Calls go to VectorElementVectorModuleJNI with the address and this wrapper. add
 * and set send each element's address alongside the element wrapper, and get builds a Java wrapper
 * from the address that comes back.
 */
package com.renvinor.wrappedcommons;

import com.renvinor.vectorelements.VectorElement;

public class VectorElementVector {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  public VectorElementVector(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(VectorElementVector obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Synchronized so that two threads, such as the finalizer and an explicit caller, cannot both
   * see a nonzero owned address and free it twice.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        VectorElementVectorModuleJNI.delete_VectorElementVector(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public VectorElementVector() {
    this(VectorElementVectorModuleJNI.new_VectorElementVector__SWIG_0(), true);
  }

  public VectorElementVector(long capacity) {
    this(VectorElementVectorModuleJNI.new_VectorElementVector__SWIG_1(capacity), true);
  }

  public long size() {
    return VectorElementVectorModuleJNI.VectorElementVector_size(swigCPtr, this);
  }

  public long capacity() {
    return VectorElementVectorModuleJNI.VectorElementVector_capacity(swigCPtr, this);
  }

  public void reserve(long n) {
    VectorElementVectorModuleJNI.VectorElementVector_reserve(swigCPtr, this, n);
  }

  public boolean isEmpty() {
    return VectorElementVectorModuleJNI.VectorElementVector_isEmpty(swigCPtr, this);
  }

  public void clear() {
    VectorElementVectorModuleJNI.VectorElementVector_clear(swigCPtr, this);
  }

  public void add(VectorElement x) {
    VectorElementVectorModuleJNI.VectorElementVector_add(swigCPtr, this, VectorElement.getCPtr(x), x);
  }

  public VectorElement get(int i) {
    long cPtr = VectorElementVectorModuleJNI.VectorElementVector_get(swigCPtr, this, i);
    // A zero address becomes null; any other address is wrapped through
    // VectorElement.swigCreatePolymorphicInstance with ownership set to true.
    return (cPtr == 0) ? null : VectorElement.swigCreatePolymorphicInstance(cPtr, true);
  }

  public void set(int i, VectorElement val) {
    VectorElementVectorModuleJNI.VectorElementVector_set(swigCPtr, this, i, VectorElement.getCPtr(val), val);
  }

}
