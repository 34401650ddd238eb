/*
 * Holds a package's current action, paused flag and progress behind swigCPtr. The three-argument
 * constructor sets these values once, and the JNI getters read them back. Equality is based on the
 * raw pointer.
 */
package com.rallevia.packagemanager;

public class PackageStatus {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public PackageStatus(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(PackageStatus obj) {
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
        PackageStatusModuleJNI.delete_PackageStatus(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * equals compares swigGetRawPtr results and hashCode keeps their low 32 bits, so the two agree
   * for wrappers of the same object.
   */
  @SuppressWarnings("deprecation")
  public boolean equals(Object obj) {
    boolean equal = false;
    if (obj instanceof PackageStatus)
      equal = (((PackageStatus)obj).swigGetRawPtr() == this.swigGetRawPtr());
    return equal;
  }

  @SuppressWarnings("deprecation")
  public int hashCode() {
    return (int)this.swigGetRawPtr();
  }

  /**
   * The action crosses as its int from swigValue, so a null currentAction throws
   * NullPointerException. The new object is owned and freed by delete.
   */
  public PackageStatus(PackageAction currentAction, boolean paused, float progress) {
    this(PackageStatusModuleJNI.new_PackageStatus(currentAction.swigValue(), paused, progress), true);
  }

  /**
   * Maps the stored int back to a constant through PackageAction.swigToEnum.
   */
  public PackageAction getCurrentAction() {
    return PackageAction.swigToEnum(PackageStatusModuleJNI.PackageStatus_getCurrentAction(swigCPtr, this));
  }

  public boolean isPaused() {
    return PackageStatusModuleJNI.PackageStatus_isPaused(swigCPtr, this);
  }

  public float getProgress() {
    return PackageStatusModuleJNI.PackageStatus_getProgress(swigCPtr, this);
  }

  public long swigGetRawPtr() {
    return PackageStatusModuleJNI.PackageStatus_swigGetRawPtr(swigCPtr, this);
  }

}
