/*
 * Wraps a native listener object in a Java object that can also act as a SWIG director, so native
 * code can call back into Java overrides. The no-argument constructor allocates the native object,
 * owns it and then connects the director. The (long, boolean) constructor only wraps an existing
 * pointer. Each callback forwards to the native base implementation through
 * PackageManagerListenerModuleJNI, passing both the pointer and this. delete, finalize and the
 * ownership methods share swigCPtr and swigCMemOwn, which decide whether the native object is
 * freed.
 */
package com.renvinor.packagemanager;

import com.renvinor.utils.Log;

/**
 * A set of callbacks for PackageManager class. A client should sublass this class and listen for package manager events.
*/
public class PackageManagerListener {
  /**
   * True when delete must free the native object; delete clears it before the native call, so a
   * second delete cannot free the object twice.
   */
  protected boolean swigCMemOwn;
  /**
   * Address of the native object; 0 once deleted, and getCPtr also returns 0 for a null wrapper.
   */
  private long swigCPtr;

  public PackageManagerListener(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(PackageManagerListener obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * Synchronized so that a call from user code and one from the finalizer make a single ownership
   * check. The native object is freed only when owned, but the pointer is zeroed in both cases, so
   * later calls pass 0 to native code.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        PackageManagerListenerModuleJNI.delete_PackageManagerListener(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Ownership is dropped before delete, so the pointer is zeroed without freeing the native
   * object.
   */
  protected void swigDirectorDisconnect() {
    swigCMemOwn = false;
    delete();
  }

  /**
   * Clears the flag and tells native code through change_ownership with false, so delete will not
   * free the object afterwards.
   */
  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    PackageManagerListenerModuleJNI.PackageManagerListener_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    PackageManagerListenerModuleJNI.PackageManagerListener_change_ownership(this, swigCPtr, true);
  }

  /**
   * Turns a native pointer into a Java object. A pointer of 0 gives null. If the native object is
   * backed by a Java director, that same Java object is returned. Otherwise the native class name
   * is resolved within this package and that class's (long, boolean) constructor is called
   * reflectively. Any reflection failure is logged and yields null instead of an exception.
   */
  public static PackageManagerListener swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    if (cPtr == 0) {
      return null;
    }
    else {
      PackageManagerListener swigDirectorBase = (PackageManagerListener)PackageManagerListenerModuleJNI.PackageManagerListener_swigGetDirectorObject(cPtr, null);
      if (swigDirectorBase != null) {
        return swigDirectorBase;
      }
      else {
        String swigClassName = PackageManagerListenerModuleJNI.PackageManagerListener_swigGetClassName(cPtr, null);
        try {
          // The name from native code is appended to this package name, so only classes in
          // com.renvinor.packagemanager can be found.
          Class swigClass = Class.forName("com.renvinor.packagemanager." + swigClassName);
          java.lang.reflect.Constructor ctor = swigClass.getDeclaredConstructor(new Class[] {long.class, boolean.class});
          Object[] params = new Object[] {cPtr, cMemoryOwn};
          Object swigObject = ctor.newInstance(params);
          return (PackageManagerListener)(swigObject);
        } catch (Exception e) {
          Log.error("Renvinor SDK: Could not instantiate class: " + swigClassName + " error: " + e.getMessage());
          return null;
        }
      }
    }
  }

  /**
   * Called when package list is updated.
   */
  public void onPackageListUpdated() {
    PackageManagerListenerModuleJNI.PackageManagerListener_onPackageListUpdated(swigCPtr, this);
  }

  /**
   * Called when package list failed to be updated.
   */
  public void onPackageListFailed() {
    PackageManagerListenerModuleJNI.PackageManagerListener_onPackageListFailed(swigCPtr, this);
  }

  /**
   * Called when package status has changed.
   * @param id The identifier of the package.
   * @param version The version of the package.
   * @param status The new status of the package.
   */
  public void onPackageStatusChanged(String id, int version, PackageStatus status) {
    // The status is passed both as a raw pointer and as its wrapper; a null status gives pointer
    // 0.
    PackageManagerListenerModuleJNI.PackageManagerListener_onPackageStatusChanged(swigCPtr, this, id, version, PackageStatus.getCPtr(status), status);
  }

  /**
   * Called when package processing has been cancelled.
   * @param id The identifier of the package.
   * @param version The version of the package.
   */
  public void onPackageCancelled(String id, int version) {
    PackageManagerListenerModuleJNI.PackageManagerListener_onPackageCancelled(swigCPtr, this, id, version);
  }

  /**
   * Called when a package has been updated.
   * @param id The identifier of the package.
   * @param version The version of the package.
   */
  public void onPackageUpdated(String id, int version) {
    PackageManagerListenerModuleJNI.PackageManagerListener_onPackageUpdated(swigCPtr, this, id, version);
  }

  /**
   * Called when package processing has failed.
   * @param id The identifier of the package.
   * @param version The version of the package.
   * @param errorType The error type.
   */
  public void onPackageFailed(String id, int version, PackageErrorType errorType) {
    // errorType is converted to its integer here, so a null errorType throws NullPointerException
    // before native code is reached.
    PackageManagerListenerModuleJNI.PackageManagerListener_onPackageFailed(swigCPtr, this, id, version, errorType.swigValue());
  }

  public String swigGetClassName() {
    return PackageManagerListenerModuleJNI.PackageManagerListener_swigGetClassName(swigCPtr, this);
  }

  public Object swigGetDirectorObject() {
    return PackageManagerListenerModuleJNI.PackageManagerListener_swigGetDirectorObject(swigCPtr, this);
  }

  /**
   * Order matters: this(...) must create the native object and set swigCPtr before
   * director_connect links it to this Java object. The last argument true is the weak_global flag.
   */
  public PackageManagerListener() {
    this(PackageManagerListenerModuleJNI.new_PackageManagerListener(), true);
    PackageManagerListenerModuleJNI.PackageManagerListener_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

}
