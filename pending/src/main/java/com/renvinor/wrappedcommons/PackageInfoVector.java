/*
 * Java side of a native vector of PackageInfo objects, with all storage and bookkeeping in native
 * code reached through PackageInfoVectorModuleJNI. The wrapper keeps only the address and an
 * ownership flag. delete, called directly or from finalize, frees an owned vector once and then
 * zeroes the address.
 */
package com.renvinor.wrappedcommons;

import com.renvinor.packagemanager.PackageInfo;

public class PackageInfoVector {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;
  
  public PackageInfoVector(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  public static long getCPtr(PackageInfoVector obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        PackageInfoVectorModuleJNI.delete_PackageInfoVector(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public PackageInfoVector() {
    this(PackageInfoVectorModuleJNI.new_PackageInfoVector__SWIG_0(), true);
  }

  /**
   * The size sz goes to the native constructor with no Java-side check on its value.
   */
  public PackageInfoVector(long sz) {
    this(PackageInfoVectorModuleJNI.new_PackageInfoVector__SWIG_1(sz), true);
  }

  public long size() {
    return PackageInfoVectorModuleJNI.PackageInfoVector_size(swigCPtr, this);
  }

  public long capacity() {
    return PackageInfoVectorModuleJNI.PackageInfoVector_capacity(swigCPtr, this);
  }

  public void reserve(long n) {
    PackageInfoVectorModuleJNI.PackageInfoVector_reserve(swigCPtr, this, n);
  }

  public boolean isEmpty() {
    return PackageInfoVectorModuleJNI.PackageInfoVector_isEmpty(swigCPtr, this);
  }

  public void clear() {
    PackageInfoVectorModuleJNI.PackageInfoVector_clear(swigCPtr, this);
  }

  public void add(PackageInfo x) {
    PackageInfoVectorModuleJNI.PackageInfoVector_add(swigCPtr, this, PackageInfo.getCPtr(x), x);
  }

  public PackageInfo get(int i) {
    long cPtr = PackageInfoVectorModuleJNI.PackageInfoVector_get(swigCPtr, this, i);
    // A zero address yields null. Otherwise a plain PackageInfo is constructed with ownership set
    // to true, rather than one chosen by a polymorphic factory.
    return (cPtr == 0) ? null : new PackageInfo(cPtr, true);
  }

  public void set(int i, PackageInfo val) {
    // PackageInfo.getCPtr supplies the address to store at index i, and the object is passed along
    // as well.
    PackageInfoVectorModuleJNI.PackageInfoVector_set(swigCPtr, this, i, PackageInfo.getCPtr(val), val);
  }

}
