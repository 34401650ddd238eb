/*
 * Java-side handle for a package-manager listener whose callbacks subclasses can override. The
 * no-argument constructor creates the underlying object through PackageManagerListenerModuleJNI
 * and then connects this instance to it, which lets later callbacks reach the Java object. Every
 * method passes swigCPtr to the JNI side. swigCMemOwn decides whether delete frees the underlying
 * object.
 */
package com.rallevia.packagemanager;

import com.rallevia.utils.Log;

public class PackageManagerListener {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public PackageManagerListener(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * Returns 0 for null, so a null listener crosses to the JNI side as a zero pointer.
   */
  public static long getCPtr(PackageManagerListener obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Runs delete when the collector finalizes this wrapper, so an owned underlying object is freed
   * even if delete was never called.
   */
  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * Synchronized and repeatable: it frees the underlying object only when this wrapper owns it,
   * and it always zeroes swigCPtr, so later calls do nothing.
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
   * Ownership is cleared first, so the following delete only zeroes swigCPtr and never frees the
   * object.
   */
  protected void swigDirectorDisconnect() {
    swigCMemOwn = false;
    delete();
  }

  /**
   * Updates the local flag, which governs delete, and the JNI side's ownership together.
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
   * Returns null for a zero pointer, and returns the existing director object when the JNI side
   * has one. Otherwise the reported class name is resolved inside com.rallevia.packagemanager and its
   * (long, boolean) constructor is called reflectively. For example, a name of
   * PackageManagerListener yields new PackageManagerListener(cPtr, cMemoryOwn). Any failure is
   * logged and null is returned.
   */
  public static PackageManagerListener swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    if (cPtr == 0) {
      return null;
    }
    PackageManagerListener result = null;
    Object director = PackageManagerListenerModuleJNI.PackageManagerListener_swigGetDirectorObject(cPtr, null);
    if (director != null) {
      result = (PackageManagerListener) director;
    }
    else {
      String sName = PackageManagerListenerModuleJNI.PackageManagerListener_swigGetClassName(cPtr, null);
      try {
        Class<?> cls = Class.forName("com.rallevia.packagemanager."+sName);
        java.lang.reflect.Constructor<?> ctor = cls.getDeclaredConstructor(new Class[] { Long.TYPE, Boolean.TYPE });
        Object obj = ctor.newInstance(new Object[] { cPtr, new Boolean(cMemoryOwn) });
        result = (PackageManagerListener) obj;
      }
      catch (Exception ex) {
        Log.error("Carto Mobile SDK: Could not instantiate class: " + sName + " error: " + ex.getMessage());
      }
    }
    return result;
  }

  /**
   * Only an exact PackageManagerListener uses the plain entry. Any subclass, including one calling
   * through super, uses the SwigExplicitPackageManagerListener entry, and every callback below
   * follows the same rule.
   */
  public void onPackageListUpdated() {
    if (getClass() == PackageManagerListener.class) PackageManagerListenerModuleJNI.PackageManagerListener_onPackageListUpdated(swigCPtr, this); else PackageManagerListenerModuleJNI.PackageManagerListener_onPackageListUpdatedSwigExplicitPackageManagerListener(swigCPtr, this);
  }

  public void onPackageListFailed() {
    if (getClass() == PackageManagerListener.class) PackageManagerListenerModuleJNI.PackageManagerListener_onPackageListFailed(swigCPtr, this); else PackageManagerListenerModuleJNI.PackageManagerListener_onPackageListFailedSwigExplicitPackageManagerListener(swigCPtr, this);
  }

  /**
   * A null status crosses as pointer 0 through PackageStatus.getCPtr.
   */
  public void onPackageStatusChanged(String id, int version, PackageStatus status) {
    if (getClass() == PackageManagerListener.class) PackageManagerListenerModuleJNI.PackageManagerListener_onPackageStatusChanged(swigCPtr, this, id, version, PackageStatus.getCPtr(status), status); else PackageManagerListenerModuleJNI.PackageManagerListener_onPackageStatusChangedSwigExplicitPackageManagerListener(swigCPtr, this, id, version, PackageStatus.getCPtr(status), status);
  }

  public void onPackageCancelled(String id, int version) {
    if (getClass() == PackageManagerListener.class) PackageManagerListenerModuleJNI.PackageManagerListener_onPackageCancelled(swigCPtr, this, id, version); else PackageManagerListenerModuleJNI.PackageManagerListener_onPackageCancelledSwigExplicitPackageManagerListener(swigCPtr, this, id, version);
  }

  public void onPackageUpdated(String id, int version) {
    if (getClass() == PackageManagerListener.class) PackageManagerListenerModuleJNI.PackageManagerListener_onPackageUpdated(swigCPtr, this, id, version); else PackageManagerListenerModuleJNI.PackageManagerListener_onPackageUpdatedSwigExplicitPackageManagerListener(swigCPtr, this, id, version);
  }

  /**
   * A null errorType throws NullPointerException from swigValue before either JNI entry runs.
   */
  public void onPackageFailed(String id, int version, PackageErrorType errorType) {
    if (getClass() == PackageManagerListener.class) PackageManagerListenerModuleJNI.PackageManagerListener_onPackageFailed(swigCPtr, this, id, version, errorType.swigValue()); else PackageManagerListenerModuleJNI.PackageManagerListener_onPackageFailedSwigExplicitPackageManagerListener(swigCPtr, this, id, version, errorType.swigValue());
  }

  public void onStyleUpdated(String name) {
    if (getClass() == PackageManagerListener.class) PackageManagerListenerModuleJNI.PackageManagerListener_onStyleUpdated(swigCPtr, this, name); else PackageManagerListenerModuleJNI.PackageManagerListener_onStyleUpdatedSwigExplicitPackageManagerListener(swigCPtr, this, name);
  }

  public void onStyleFailed(String name) {
    if (getClass() == PackageManagerListener.class) PackageManagerListenerModuleJNI.PackageManagerListener_onStyleFailed(swigCPtr, this, name); else PackageManagerListenerModuleJNI.PackageManagerListener_onStyleFailedSwigExplicitPackageManagerListener(swigCPtr, this, name);
  }

  public long swigGetRawPtr() {
    return PackageManagerListenerModuleJNI.PackageManagerListener_swigGetRawPtr(swigCPtr, this);
  }

  public String swigGetClassName() {
    return PackageManagerListenerModuleJNI.PackageManagerListener_swigGetClassName(swigCPtr, this);
  }

  public Object swigGetDirectorObject() {
    return PackageManagerListenerModuleJNI.PackageManagerListener_swigGetDirectorObject(swigCPtr, this);
  }

  /**
   * The connect call must follow this(...), because this(...) sets the swigCPtr and swigCMemOwn
   * that the call passes.
   */
  public PackageManagerListener() {
    this(PackageManagerListenerModuleJNI.new_PackageManagerListener(), true);
    PackageManagerListenerModuleJNI.PackageManagerListener_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

}
