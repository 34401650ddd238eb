/*
 * Wraps a native meta information value; check getType before calling a typed accessor. Arrays are
 * walked with getArraySize and getArrayElement, and maps with getMapKeys and getMapElement. Each
 * element access creates a new owning wrapper around the returned native pointer. Equality and
 * hash codes compare native addresses, not contents.
 */
package com.renvinor.packagemanager;

import com.renvinor.wrappedcommons.StringVector;

/**
 * Package meta information.
*/
public class PackageMetaInfo {
  protected boolean swigCMemOwn;
  private long swigCPtr;

  public PackageMetaInfo(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(PackageMetaInfo obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * Frees the native value only if owned, then zeroes the pointer so repeated calls do nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        PackageMetaInfoModuleJNI.delete_PackageMetaInfo(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Two wrappers are equal only when they hold the same native address, so wrappers around
   * distinct native objects are unequal even if their values match.
   */
  public boolean equals(Object obj) {
    if (obj instanceof PackageMetaInfo) {
      return ((PackageMetaInfo)obj).swigCPtr == this.swigCPtr;
    }
    return false;
  }

  public int hashCode() {
    // The cast keeps only the low 32 bits of the address; equal addresses still give equal hashes,
    // which keeps this consistent with equals.
    return (int)swigCPtr;
  }

  public String getJsonValue() {
    return PackageMetaInfoModuleJNI.PackageMetaInfo_getJsonValue(swigCPtr, this);
  }

  public PackageMetaInfoType getType() {
    return PackageMetaInfoType.swigToEnum(PackageMetaInfoModuleJNI.PackageMetaInfo_getType(swigCPtr, this));
  }

  public String getString() {
    return PackageMetaInfoModuleJNI.PackageMetaInfo_getString(swigCPtr, this);
  }

  public boolean getBool() {
    return PackageMetaInfoModuleJNI.PackageMetaInfo_getBool(swigCPtr, this);
  }

  public long getLong() {
    return PackageMetaInfoModuleJNI.PackageMetaInfo_getLong(swigCPtr, this);
  }

  public double getDouble() {
    return PackageMetaInfoModuleJNI.PackageMetaInfo_getDouble(swigCPtr, this);
  }

  public int getArraySize() {
    return PackageMetaInfoModuleJNI.PackageMetaInfo_getArraySize(swigCPtr, this);
  }

  public PackageMetaInfo getArrayElement(int i) {
    long cPtr = PackageMetaInfoModuleJNI.PackageMetaInfo_getArrayElement(swigCPtr, this, i);
    // A 0 pointer gives null; otherwise the returned wrapper owns its native object and frees it
    // on delete.
    return (cPtr == 0) ? null : new PackageMetaInfo(cPtr, true);
  }

  public StringVector getMapKeys() {
    // Unlike the element getters, the result is wrapped with ownership and without a zero check.
    return new StringVector(PackageMetaInfoModuleJNI.PackageMetaInfo_getMapKeys(swigCPtr, this), true);
  }

  public PackageMetaInfo getMapElement(String key) {
    long cPtr = PackageMetaInfoModuleJNI.PackageMetaInfo_getMapElement(swigCPtr, this, key);
    return (cPtr == 0) ? null : new PackageMetaInfo(cPtr, true);
  }

}
