/*
 * Builds an owned underlying object from a Variant and returns its contents through getVariant.
 * Equality and hashing use the raw pointer reported by the JNI side rather than swigCPtr.
 */
package com.rallevia.packagemanager;

import com.rallevia.core.Variant;

public class PackageMetaInfo {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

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
   * Two wrappers are equal when swigGetRawPtr matches, so distinct Java objects around the same
   * underlying object compare equal.
   */
  @SuppressWarnings("deprecation")
  public boolean equals(Object obj) {
    boolean equal = false;
    if (obj instanceof PackageMetaInfo)
      equal = (((PackageMetaInfo)obj).swigGetRawPtr() == this.swigGetRawPtr());
    return equal;
  }

  /**
   * Stays consistent with equals by truncating the same raw pointer to its low 32 bits.
   */
  @SuppressWarnings("deprecation")
  public int hashCode() {
    return (int)this.swigGetRawPtr();
  }

  public PackageMetaInfo(Variant varObj) {
    this(PackageMetaInfoModuleJNI.new_PackageMetaInfo(Variant.getCPtr(varObj), varObj), true);
  }

  /**
   * Each call returns a new Variant that owns its pointer and frees it on its own delete.
   */
  public Variant getVariant() {
    return new Variant(PackageMetaInfoModuleJNI.PackageMetaInfo_getVariant(swigCPtr, this), true);
  }

  public long swigGetRawPtr() {
    return PackageMetaInfoModuleJNI.PackageMetaInfo_swigGetRawPtr(swigCPtr, this);
  }

}
