/*
 * Wraps a native list of ScreenPos values using an address and an ownership flag. Each call is
 * forwarded to ScreenPosVectorModuleJNI together with this wrapper, so the wrapper stays reachable
 * for the call's duration. The no-argument and capacity constructors allocate a list that this
 * wrapper owns. delete frees that list at most once and zeroes the address.
 */
package com.renvinor.wrappedcommons;

import com.renvinor.core.ScreenPos;

public class ScreenPosVector {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  public ScreenPosVector(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(ScreenPosVector obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        ScreenPosVectorModuleJNI.delete_ScreenPosVector(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public ScreenPosVector() {
    this(ScreenPosVectorModuleJNI.new_ScreenPosVector__SWIG_0(), true);
  }

  public ScreenPosVector(long capacity) {
    this(ScreenPosVectorModuleJNI.new_ScreenPosVector__SWIG_1(capacity), true);
  }

  public long size() {
    return ScreenPosVectorModuleJNI.ScreenPosVector_size(swigCPtr, this);
  }

  public long capacity() {
    return ScreenPosVectorModuleJNI.ScreenPosVector_capacity(swigCPtr, this);
  }

  public void reserve(long n) {
    ScreenPosVectorModuleJNI.ScreenPosVector_reserve(swigCPtr, this, n);
  }

  public boolean isEmpty() {
    return ScreenPosVectorModuleJNI.ScreenPosVector_isEmpty(swigCPtr, this);
  }

  public void clear() {
    ScreenPosVectorModuleJNI.ScreenPosVector_clear(swigCPtr, this);
  }

  public void add(ScreenPos x) {
    ScreenPosVectorModuleJNI.ScreenPosVector_add(swigCPtr, this, ScreenPos.getCPtr(x), x);
  }

  public ScreenPos get(int i) {
    // Unlike the polygon list, this method has no zero check. The returned address is always
    // wrapped in a new ScreenPos marked as owning, so each call yields a separate Java object.
    return new ScreenPos(ScreenPosVectorModuleJNI.ScreenPosVector_get(swigCPtr, this, i), true);
  }

  public void set(int i, ScreenPos val) {
    ScreenPosVectorModuleJNI.ScreenPosVector_set(swigCPtr, this, i, ScreenPos.getCPtr(val), val);
  }

}
