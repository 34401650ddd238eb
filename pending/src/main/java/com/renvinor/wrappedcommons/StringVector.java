/*
 * Holds a native list of strings behind an address and an ownership flag, forwarding each
 * operation to StringVectorModuleJNI with that address and this wrapper. Elements pass as plain
 * Java String values in both directions. Because of that, add and set send no element address, and
 * get returns a String rather than a wrapper. delete frees an owned list once.
 */
package com.renvinor.wrappedcommons;

public class StringVector {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  public StringVector(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(StringVector obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * The ownership flag is dropped before the free, so a later finalize sees it cleared and frees
   * nothing a second time.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        StringVectorModuleJNI.delete_StringVector(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public StringVector() {
    this(StringVectorModuleJNI.new_StringVector__SWIG_0(), true);
  }

  public StringVector(long capacity) {
    this(StringVectorModuleJNI.new_StringVector__SWIG_1(capacity), true);
  }

  public long size() {
    return StringVectorModuleJNI.StringVector_size(swigCPtr, this);
  }

  public long capacity() {
    return StringVectorModuleJNI.StringVector_capacity(swigCPtr, this);
  }

  public void reserve(long n) {
    StringVectorModuleJNI.StringVector_reserve(swigCPtr, this, n);
  }

  public boolean isEmpty() {
    return StringVectorModuleJNI.StringVector_isEmpty(swigCPtr, this);
  }

  public void clear() {
    StringVectorModuleJNI.StringVector_clear(swigCPtr, this);
  }

  public void add(String x) {
    StringVectorModuleJNI.StringVector_add(swigCPtr, this, x);
  }

  public String get(int i) {
    return StringVectorModuleJNI.StringVector_get(swigCPtr, this, i);
  }

  public void set(int i, String val) {
    StringVectorModuleJNI.StringVector_set(swigCPtr, this, i, val);
  }

}
