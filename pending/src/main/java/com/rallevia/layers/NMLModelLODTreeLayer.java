/*
 * Java handle for a native layer that shows NML model LOD trees from an NMLModelLODTreeDataSource.
 * The memory limit, the LOD resolution factor and the click listener are held natively. Each
 * getter asks the native layer and rebuilds wrappers from returned pointers, and each setter
 * forwards its value. delete frees this level when it owns it and then calls Layer.delete.
 * swigCreatePolymorphicInstance picks the most specific wrapper for a raw pointer.
 */
package com.rallevia.layers;

import com.rallevia.datasources.NMLModelLODTreeDataSource;
import com.rallevia.utils.Log;

import java.lang.reflect.Constructor;

public class NMLModelLODTreeLayer extends Layer {
  private transient long swigCPtr;

  public NMLModelLODTreeLayer(long cPtr, boolean cMemoryOwn) {
    super(cPtr, cMemoryOwn);
    swigCPtr = cPtr;
  }

  public static long getCPtr(NMLModelLODTreeLayer obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * The native object is freed and the flag cleared before super.delete(), so the inherited flag
   * is already false when the superclass runs.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        NMLModelLODTreeLayerModuleJNI.delete_NMLModelLODTreeLayer(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  /**
   * 0 gives null, and an attached Java object is returned first. Otherwise reflection builds
   * com.rallevia.layers plus the native class name through its declared (long, boolean)
   * constructor. Any failure is logged and returns null.
   */
  public static NMLModelLODTreeLayer swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    if (cPtr == 0) {
      return null;
    }
    Object directorObject = NMLModelLODTreeLayerModuleJNI.NMLModelLODTreeLayer_swigGetDirectorObject(cPtr, null);
    if (directorObject != null) {
      return (NMLModelLODTreeLayer) directorObject;
    }
    String swigClassName = NMLModelLODTreeLayerModuleJNI.NMLModelLODTreeLayer_swigGetClassName(cPtr, null);
    String swigDerivedClassName = "com.rallevia.layers." + swigClassName;
    NMLModelLODTreeLayer swigInstance = null;
    try {
      Class<?> swigClass = Class.forName(swigDerivedClassName);
      Class<?>[] swigParamTypes = new Class[2];
      swigParamTypes[0] = long.class;
      swigParamTypes[1] = boolean.class;
      Constructor<?> swigConstructor = swigClass.getDeclaredConstructor(swigParamTypes);
      Object[] swigParams = new Object[2];
      swigParams[0] = cPtr;
      swigParams[1] = cMemoryOwn;
      swigInstance = (NMLModelLODTreeLayer) swigConstructor.newInstance(swigParams);
    } catch (Exception e) {
      Log.error("Carto Mobile SDK: Could not instantiate class: " + swigClassName + " error: " + e.getMessage());
    }
    return swigInstance;
  }

  public NMLModelLODTreeLayer(NMLModelLODTreeDataSource dataSource) {
    // The data source is passed both as a pointer and as an object; a null source is sent as
    // pointer 0. The new native layer is owned by this wrapper.
    this(NMLModelLODTreeLayerModuleJNI.new_NMLModelLODTreeLayer(NMLModelLODTreeDataSource.getCPtr(dataSource), dataSource), true);
  }

  public NMLModelLODTreeDataSource getDataSource() {
    // 0 maps to null. Otherwise the wrapper is built as owner (true) of the returned reference.
    long cPtr = NMLModelLODTreeLayerModuleJNI.NMLModelLODTreeLayer_getDataSource(swigCPtr, this);
    return (cPtr == 0) ? null : NMLModelLODTreeDataSource.swigCreatePolymorphicInstance(cPtr, true);
  }

  public long getMaxMemorySize() {
    return NMLModelLODTreeLayerModuleJNI.NMLModelLODTreeLayer_getMaxMemorySize(swigCPtr, this);
  }

  public void setMaxMemorySize(long maxMemorySize) {
    NMLModelLODTreeLayerModuleJNI.NMLModelLODTreeLayer_setMaxMemorySize(swigCPtr, this, maxMemorySize);
  }

  public float getLODResolutionFactor() {
    return NMLModelLODTreeLayerModuleJNI.NMLModelLODTreeLayer_getLODResolutionFactor(swigCPtr, this);
  }

  public void setLODResolutionFactor(float factor) {
    NMLModelLODTreeLayerModuleJNI.NMLModelLODTreeLayer_setLODResolutionFactor(swigCPtr, this, factor);
  }

  public NMLModelLODTreeEventListener getNMLModelLODTreeEventListener() {
    long cPtr = NMLModelLODTreeLayerModuleJNI.NMLModelLODTreeLayer_getNMLModelLODTreeEventListener(swigCPtr, this);
    // May return the Java listener subclass that was set, when the native side reports it as
    // attached. Otherwise it returns a new owning wrapper.
    return (cPtr == 0) ? null : NMLModelLODTreeEventListener.swigCreatePolymorphicInstance(cPtr, true);
  }

  public void setNMLModelLODTreeEventListener(NMLModelLODTreeEventListener eventListener) {
    // A null listener is sent as pointer 0.
    NMLModelLODTreeLayerModuleJNI.NMLModelLODTreeLayer_setNMLModelLODTreeEventListener(swigCPtr, this, NMLModelLODTreeEventListener.getCPtr(eventListener), eventListener);
  }

  public boolean isUpdateInProgress() {
    // Read from the native layer on every call, so the answer can change between calls.
    return NMLModelLODTreeLayerModuleJNI.NMLModelLODTreeLayer_isUpdateInProgress(swigCPtr, this);
  }

  public long swigGetRawPtr() {
    return NMLModelLODTreeLayerModuleJNI.NMLModelLODTreeLayer_swigGetRawPtr(swigCPtr, this);
  }

  public String swigGetClassName() {
    return NMLModelLODTreeLayerModuleJNI.NMLModelLODTreeLayer_swigGetClassName(swigCPtr, this);
  }

  public Object swigGetDirectorObject() {
    return NMLModelLODTreeLayerModuleJNI.NMLModelLODTreeLayer_swigGetDirectorObject(swigCPtr, this);
  }

}
