/*
 * Java side of a native click listener for NML model LOD trees. The no-argument constructor
 * creates the native object and connects this Java object to it. swigCreatePolymorphicInstance
 * returns any Java object the native side reports as attached, rather than building a new wrapper.
 * The ownership flag decides whether delete frees the native object, and the release and take
 * methods update that flag and inform the native side through change_ownership.
 */
package com.rallevia.layers;

import com.rallevia.ui.NMLModelLODTreeClickInfo;
import com.rallevia.utils.Log;

import java.lang.reflect.Constructor;

public class NMLModelLODTreeEventListener {
  protected transient boolean swigCMemOwn;
  private transient long swigCPtr;

  public NMLModelLODTreeEventListener(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(NMLModelLODTreeEventListener obj) {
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
        NMLModelLODTreeEventListenerModuleJNI.delete_NMLModelLODTreeEventListener(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Ownership is dropped first, so the following delete only zeroes the pointer and frees nothing.
   */
  protected void swigDirectorDisconnect() {
    swigCMemOwn = false;
    delete();
  }

  /**
   * After this, delete and finalize leave the native listener alive. change_ownership is told the
   * same choice as the Java flag.
   */
  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    NMLModelLODTreeEventListenerModuleJNI.NMLModelLODTreeEventListener_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    NMLModelLODTreeEventListenerModuleJNI.NMLModelLODTreeEventListener_change_ownership(this, swigCPtr, true);
  }

  public static NMLModelLODTreeEventListener swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    if (cPtr == 0) {
      return null;
    }
    Object directorObject = NMLModelLODTreeEventListenerModuleJNI.NMLModelLODTreeEventListener_swigGetDirectorObject(cPtr, null);
    if (directorObject != null) {
      return (NMLModelLODTreeEventListener) directorObject;
    }
    String swigClassName = NMLModelLODTreeEventListenerModuleJNI.NMLModelLODTreeEventListener_swigGetClassName(cPtr, null);
    String swigDerivedClassName = "com.rallevia.layers." + swigClassName;
    NMLModelLODTreeEventListener swigInstance = null;
    try {
      Class<?> swigClass = Class.forName(swigDerivedClassName);
      Class<?>[] swigParamTypes = new Class[2];
      swigParamTypes[0] = long.class;
      swigParamTypes[1] = boolean.class;
      Constructor<?> swigConstructor = swigClass.getDeclaredConstructor(swigParamTypes);
      Object[] swigParams = new Object[2];
      swigParams[0] = cPtr;
      swigParams[1] = cMemoryOwn;
      swigInstance = (NMLModelLODTreeEventListener) swigConstructor.newInstance(swigParams);
    } catch (Exception e) {
      Log.error("Carto Mobile SDK: Could not instantiate class: " + swigClassName + " error: " + e.getMessage());
    }
    return swigInstance;
  }

  public boolean onNMLModelLODTreeClicked(NMLModelLODTreeClickInfo clickInfo) {
    // An exact NMLModelLODTreeEventListener calls the plain native method. For a subclass, such as
    // an override that calls super, the explicit variant runs the native base behaviour directly,
    // which keeps the call from dispatching back into the Java override and recursing.
    return (getClass() == NMLModelLODTreeEventListener.class) ? NMLModelLODTreeEventListenerModuleJNI.NMLModelLODTreeEventListener_onNMLModelLODTreeClicked(swigCPtr, this, NMLModelLODTreeClickInfo.getCPtr(clickInfo), clickInfo) : NMLModelLODTreeEventListenerModuleJNI.NMLModelLODTreeEventListener_onNMLModelLODTreeClickedSwigExplicitNMLModelLODTreeEventListener(swigCPtr, this, NMLModelLODTreeClickInfo.getCPtr(clickInfo), clickInfo);
  }

  public long swigGetRawPtr() {
    return NMLModelLODTreeEventListenerModuleJNI.NMLModelLODTreeEventListener_swigGetRawPtr(swigCPtr, this);
  }

  public String swigGetClassName() {
    return NMLModelLODTreeEventListenerModuleJNI.NMLModelLODTreeEventListener_swigGetClassName(swigCPtr, this);
  }

  public Object swigGetDirectorObject() {
    return NMLModelLODTreeEventListenerModuleJNI.NMLModelLODTreeEventListener_swigGetDirectorObject(swigCPtr, this);
  }

  @SuppressWarnings("unused")
  public NMLModelLODTreeEventListener() {
    this(NMLModelLODTreeEventListenerModuleJNI.new_NMLModelLODTreeEventListener(), true);
    // Connecting needs swigCPtr and swigCMemOwn, which this(...) has just set, so it must come
    // second.
    NMLModelLODTreeEventListenerModuleJNI.NMLModelLODTreeEventListener_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

}
