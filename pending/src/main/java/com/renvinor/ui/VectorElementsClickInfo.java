/*
 * Wraps a native click result covering several vector elements: getters pass the stored native
 * pointer to native code, and delete frees the native object once, and only if this wrapper owns
 * it.
 */
package com.renvinor.ui;

import com.renvinor.wrappedcommons.VectorElementClickInfoVector;

/**
 * click info for list of vector elements
 */
public class VectorElementsClickInfo {
  /**
   * Native address of the wrapped object; 0 after delete.
   */
  private long swigCPtr;
  protected boolean swigCMemOwn;
  
  public VectorElementsClickInfo(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(VectorElementsClickInfo obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * Clearing the flag before the native call, under the lock, keeps finalize and an explicit
   * delete from freeing the object twice.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        VectorElementsClickInfoModuleJNI.delete_VectorElementsClickInfo(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  @Override
  public boolean equals(Object obj) {
    boolean equal = false;
    if (obj instanceof VectorElementsClickInfo)
      equal = (((VectorElementsClickInfo)obj).swigCPtr == this.swigCPtr);
    return equal;
  }

  /**
   * The cast keeps only the low 32 bits, so a pointer of 0x100000005 hashes to 5.
   */
  @Override
  public int hashCode() {
    return (int)swigCPtr;
  }

  public ClickType getClickType() {
    return ClickType.swigToEnum(VectorElementsClickInfoModuleJNI.VectorElementsClickInfo_getClickType(swigCPtr, this));
  }

  public VectorElementClickInfoVector getVectorElementClickInfos() {
    long cPtr = VectorElementsClickInfoModuleJNI.VectorElementsClickInfo_getVectorElementClickInfos(swigCPtr, this);
    // The returned vector is marked as owner, so its own delete or finalize frees it; a 0 pointer
    // gives null.
    return (cPtr == 0) ? null : new VectorElementClickInfoVector(cPtr, true);
  }

}
