/*
 * Holds a native list of unsigned char values behind an address and an ownership flag. Every
 * operation goes to UnsignedCharVectorModuleJNI along with this wrapper. Both public constructors
 * allocate a list that this wrapper owns, while the (cPtr, cMemoryOwn) constructor adopts an
 * existing one. delete frees an owned list once and zeroes the address.
 */
package com.renvinor.wrappedcommons;

public class UnsignedCharVector {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  public UnsignedCharVector(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(UnsignedCharVector obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        UnsignedCharVectorModuleJNI.delete_UnsignedCharVector(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public UnsignedCharVector() {
    this(UnsignedCharVectorModuleJNI.new_UnsignedCharVector__SWIG_0(), true);
  }

  public UnsignedCharVector(long capacity) {
    this(UnsignedCharVectorModuleJNI.new_UnsignedCharVector__SWIG_1(capacity), true);
  }

  public long size() {
    return UnsignedCharVectorModuleJNI.UnsignedCharVector_size(swigCPtr, this);
  }

  public long capacity() {
    return UnsignedCharVectorModuleJNI.UnsignedCharVector_capacity(swigCPtr, this);
  }

  public void reserve(long n) {
    UnsignedCharVectorModuleJNI.UnsignedCharVector_reserve(swigCPtr, this, n);
  }

  public boolean isEmpty() {
    return UnsignedCharVectorModuleJNI.UnsignedCharVector_isEmpty(swigCPtr, this);
  }

  public void clear() {
    UnsignedCharVectorModuleJNI.UnsignedCharVector_clear(swigCPtr, this);
  }

  /**
   * Values travel as short because Java's byte is signed and cannot hold the unsigned char range 0
   * to 255; as a byte, 200 would read as -56.
   */
  public void add(short x) {
    UnsignedCharVectorModuleJNI.UnsignedCharVector_add(swigCPtr, this, x);
  }

  /**
   * The result is also a short, so an element comes back in 0 to 255 with no sign fix-up needed by
   * the caller.
   */
  public short get(int i) {
    return UnsignedCharVectorModuleJNI.UnsignedCharVector_get(swigCPtr, this, i);
  }

  public void set(int i, short val) {
    UnsignedCharVectorModuleJNI.UnsignedCharVector_set(swigCPtr, this, i, val);
  }

}
