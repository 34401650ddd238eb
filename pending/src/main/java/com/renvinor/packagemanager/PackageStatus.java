/*
 * Wraps a native package status holding the current action, a paused flag and a progress value;
 * every getter reads the native object afresh. Instances come from native callbacks, wrapped with
 * ownership, or from the public constructor, which creates and owns a new native status.
 */
package com.renvinor.packagemanager;

public class PackageStatus {
  protected boolean swigCMemOwn;
  private long swigCPtr;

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
   * Compares native addresses only, so two statuses with the same action and progress in separate
   * native objects are not equal.
   */
  public boolean equals(Object obj) {
    if (obj instanceof PackageStatus) {
      return ((PackageStatus)obj).swigCPtr == this.swigCPtr;
    }
    return false;
  }

  public int hashCode() {
    return (int)swigCPtr;
  }

  public PackageStatus(PackageAction currentAction, boolean isPaused, float progress) {
    // currentAction is converted to its integer first, so a null action throws
    // NullPointerException.
    this(PackageStatusModuleJNI.new_PackageStatus(currentAction.swigValue(), isPaused, progress), true);
  }

  public PackageAction getCurrentAction() {
    return PackageAction.swigToEnum(PackageStatusModuleJNI.PackageStatus_getCurrentAction(swigCPtr, this));
  }

  public boolean isPaused() {
    return PackageStatusModuleJNI.PackageStatus_isPaused(swigCPtr, this);
  }

  public float getProgress() {
    return PackageStatusModuleJNI.PackageStatus_getProgress(swigCPtr, this);
  }

}
