/*
 * Wraps a native proxy element placed at one map position, whose only readable state here is its
 * point geometry. Construction, geometry lookup and release go through
 * NMLModelLODTreeProxyModuleJNI with swigCPtr and this object. The pointer is upcast once for the
 * VectorElement base, and delete() frees this level before the base.
 */
package com.renvinor.vectorelements;

import com.renvinor.core.MapPos;
import com.renvinor.geometry.PointGeometry;
import com.renvinor.utils.Log;

public class NMLModelLODTreeProxy extends VectorElement {
  private long swigCPtr;
  
  public NMLModelLODTreeProxy(long cPtr, boolean cMemoryOwn) {
    // VectorElement gets the upcast pointer; swigCPtr keeps the proxy's own view.
    super(NMLModelLODTreeProxyModuleJNI.NMLModelLODTreeProxy_SWIGSmartPtrUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }
  
  public static long getCPtr(NMLModelLODTreeProxy obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  protected void finalize() {
    delete();
  }
  
  /**
   * Clearing the ownership flag before the native delete and zeroing the pointer make repeat calls
   * do nothing here before super.delete().
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        NMLModelLODTreeProxyModuleJNI.delete_NMLModelLODTreeProxy(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }
  /**
   * Returns the bound Java object if present; otherwise loads the named class from this package
   * and builds it through its (long, boolean) constructor. A 0 pointer or any failure gives null,
   * and failures are logged.
   */
  @android.annotation.SuppressLint("UseValueOf")
  public static NMLModelLODTreeProxy swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    if (cPtr == 0) return null;
    java.lang.Object o = NMLModelLODTreeProxyModuleJNI.NMLModelLODTreeProxy_swigGetDirectorObject(cPtr, null);
    if (o != null) return (NMLModelLODTreeProxy)o;
    String name = NMLModelLODTreeProxyModuleJNI.NMLModelLODTreeProxy_swigGetClassName(cPtr, null);
    java.lang.reflect.Constructor constructor = null;
    try {
      Class swigClass = Class.forName("com.renvinor.vectorelements." + name);
      Class params[] = new Class[] { Long.TYPE, Boolean.TYPE }; 
      constructor = swigClass.getDeclaredConstructor(params);
    } catch (Exception e) {
      Log.error("Renvinor SDK: Could not instantiate class: " + name + " error: " + e.getMessage());
      return null;
    }
    java.lang.Object argv[] = new java.lang.Object[2];
    argv[0] = cPtr;
    argv[1] = cMemoryOwn;
    NMLModelLODTreeProxy polymorphicClass = null;
    try {
      polymorphicClass = (NMLModelLODTreeProxy)constructor.newInstance(argv);
    } catch (Exception e) {
      Log.error("Renvinor SDK: Could not instantiate class: " + name + " error: " + e.getMessage());
    }
    return polymorphicClass;
  }

  
  public NMLModelLODTreeProxy(MapPos pos)
  {
    // The new native proxy is owned by this wrapper; a null position is sent as 0.
    this(NMLModelLODTreeProxyModuleJNI.new_NMLModelLODTreeProxy(MapPos.getCPtr(pos), pos), true);
  }
  
  public PointGeometry getGeometry()
  {
    long cPtr = NMLModelLODTreeProxyModuleJNI.NMLModelLODTreeProxy_getGeometry(swigCPtr, this);
    // A 0 result becomes null; otherwise the point geometry wrapper owns the returned pointer.
    return (cPtr == 0) ? null : PointGeometry.swigCreatePolymorphicInstance(cPtr, true);
  }
  
  public String swigGetClassName() {
    return NMLModelLODTreeProxyModuleJNI.NMLModelLODTreeProxy_swigGetClassName(swigCPtr, this); }
  
  public Object swigGetDirectorObject() { return NMLModelLODTreeProxyModuleJNI.NMLModelLODTreeProxy_swigGetDirectorObject(swigCPtr, this); }
  
}
