/*
 * Listener for tile loading events that native code can call back into Java. A Java subclass
 * overrides onVisibleTilesLoaded and onPreloadingTilesLoaded, and the no-argument constructor
 * connects it as a director so native callbacks reach those overrides. Ownership of the native
 * object is tracked in swigCMemOwn and can be handed to native code or taken back. delete frees
 * the native object only while Java owns it.
 */
package com.renvinor.layers;

import java.lang.reflect.Constructor;

import com.renvinor.utils.Log;

public class TileLoadListener {
  private long swigCPtr;
  /**
   * True while this proxy is responsible for deleting the native object; delete clears it before
   * freeing, so the native delete runs at most once.
   */
  protected boolean swigCMemOwn;

  public TileLoadListener(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(TileLoadListener obj) {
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
        TileLoadListenerModuleJNI.delete_TileLoadListener(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  protected void swigDirectorDisconnect() {
    // Clearing ownership first makes delete only drop the pointer, without freeing the native
    // object.
    swigCMemOwn = false;
    delete();
  }

  public static TileLoadListener swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    if (cPtr == 0) {
      return null;
    }
  
    {
      TileLoadListener director = (TileLoadListener)TileLoadListenerModuleJNI.TileLoadListener_swigGetDirectorObject(cPtr, null);
      if (director != null) {
        return director;
      }
    }
  
    String clsName = TileLoadListenerModuleJNI.TileLoadListener_swigGetClassName(cPtr, null);
    try {
      Class<?> cls = Class.forName("com.renvinor.layers." + clsName);
      Constructor<?> ctor = cls.getDeclaredConstructor(new Class[] { Long.TYPE, Boolean.TYPE });
      Object[] args = { new Long(cPtr), new Boolean(cMemoryOwn) };
      return (TileLoadListener)ctor.newInstance(args);
    }
    catch (Exception ex) {
      Log.error("Renvinor SDK: Could not instantiate class: " + clsName + " error: " + ex.getMessage());
      return null;
    }
  }

  public void onVisibleTilesLoaded() {
    TileLoadListenerModuleJNI.TileLoadListener_onVisibleTilesLoaded(swigCPtr, this);
  }

  public void onPreloadingTilesLoaded() {
    TileLoadListenerModuleJNI.TileLoadListener_onPreloadingTilesLoaded(swigCPtr, this);
  }

  public String swigGetClassName() {
    return TileLoadListenerModuleJNI.TileLoadListener_swigGetClassName(swigCPtr, this);
  }

  public Object swigGetDirectorObject() {
    return TileLoadListenerModuleJNI.TileLoadListener_swigGetDirectorObject(swigCPtr, this);
  }

  public TileLoadListener() {
    this(TileLoadListenerModuleJNI.new_TileLoadListener(), true);
    // Must run after the native object exists; from then on, native calls to the two event methods
    // are forwarded to this Java object's overrides.
    TileLoadListenerModuleJNI.TileLoadListener_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    TileLoadListenerModuleJNI.TileLoadListener_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    TileLoadListenerModuleJNI.TileLoadListener_change_ownership(this, swigCPtr, true);
  }

}
