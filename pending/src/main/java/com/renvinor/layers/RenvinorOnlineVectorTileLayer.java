/*
 * Java proxy for a native vector tile layer that is built from a URL template and, optionally, a
 * style string. Each Java object holds the raw native pointer for its own class level and hands
 * the parent a converted pointer, so the chain of delete calls releases the native object once,
 * from the most derived level upward. Native pointers coming back from native code are turned into
 * Java objects by the polymorphic factory. It prefers an existing director object and otherwise
 * picks the Java class by the native class name.
 */
package com.renvinor.layers;

import java.lang.reflect.Constructor;

import com.renvinor.utils.Log;

public class RenvinorOnlineVectorTileLayer extends VectorTileLayer {
  private long swigCPtr;

  /** Internal use only! Constructs Java proxy for native object.*/
  public RenvinorOnlineVectorTileLayer(long cPtr, boolean cMemoryOwn) {
    // The parent proxy receives the pointer produced by the native upcast for its own type, while
    // swigCPtr keeps the unconverted pointer used by this class's native calls.
    super(RenvinorOnlineVectorTileLayerModuleJNI.RenvinorOnlineVectorTileLayer_SWIGSmartPtrUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  /** Internal use only! Returns native object pointer.*/
  public static long getCPtr(RenvinorOnlineVectorTileLayer obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /** Internal use only! Deletes C++ object owned by current Java proxy.*/
  @Override
  protected void finalize() {
    delete();
  }

  /** Internal use only! Deletes C++ object owned by current Java proxy.*/
  @Override
  public synchronized void delete() {
    // Idempotent: a second call, for example from finalize after an explicit delete, finds the
    // pointer already zero and skips the native delete. swigCMemOwn is cleared before the native
    // call, so ownership is given up only once.
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        RenvinorOnlineVectorTileLayerModuleJNI.delete_RenvinorOnlineVectorTileLayer(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  /** Internal use only! Creates correct polymorphic Java proxy.*/
  public static RenvinorOnlineVectorTileLayer swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    if (cPtr == 0) {
      return null;
    }
  
    {
      RenvinorOnlineVectorTileLayer director = (RenvinorOnlineVectorTileLayer)RenvinorOnlineVectorTileLayerModuleJNI.RenvinorOnlineVectorTileLayer_swigGetDirectorObject(cPtr, null);
      if (director != null) {
        return director;
      }
    }
  
    // When no Java director backs the native object, the native class name picks the Java class in
    // this package. Any reflection failure is logged and yields null rather than an exception.
    String clsName = RenvinorOnlineVectorTileLayerModuleJNI.RenvinorOnlineVectorTileLayer_swigGetClassName(cPtr, null);
    try {
      Class<?> cls = Class.forName("com.renvinor.layers." + clsName);
      Constructor<?> ctor = cls.getDeclaredConstructor(new Class[] { Long.TYPE, Boolean.TYPE });
      Object[] args = { new Long(cPtr), new Boolean(cMemoryOwn) };
      return (RenvinorOnlineVectorTileLayer)ctor.newInstance(args);
    }
    catch (Exception ex) {
      Log.error("Renvinor SDK: Could not instantiate class: " + clsName + " error: " + ex.getMessage());
      return null;
    }
  }

  public RenvinorOnlineVectorTileLayer(String urlTemplate) {
    this(RenvinorOnlineVectorTileLayerModuleJNI.new_RenvinorOnlineVectorTileLayer__SWIG_0(urlTemplate), true);
  }

  public RenvinorOnlineVectorTileLayer(String urlTemplate, String style) {
    this(RenvinorOnlineVectorTileLayerModuleJNI.new_RenvinorOnlineVectorTileLayer__SWIG_1(urlTemplate, style), true);
  }

  /** Internal use only! Returns C++ class name.*/
  @Override public String swigGetClassName() {
    return RenvinorOnlineVectorTileLayerModuleJNI.RenvinorOnlineVectorTileLayer_swigGetClassName(swigCPtr, this);
  }

  /** Internal use only! Returns C++ director object.*/
  @Override public Object swigGetDirectorObject() {
    return RenvinorOnlineVectorTileLayerModuleJNI.RenvinorOnlineVectorTileLayer_swigGetDirectorObject(swigCPtr, this);
  }
}
