/*
 * Java handle for a native offline vector tile layer that reads from a package manager. It is
 * styled either by a built-in base map style or by a style asset package. The class keeps its own
 * copy of the native pointer, which is also handed to the superclass constructor, and delete
 * releases this level before delegating upward. swigCreatePolymorphicInstance turns a raw native
 * pointer into the most specific Java wrapper it can find.
 */
package com.rallevia.layers;

import com.rallevia.packagemanager.CartoPackageManager;
import com.rallevia.utils.AssetPackage;
import com.rallevia.utils.Log;

import java.lang.reflect.Constructor;

public class CartoOfflineVectorTileLayer extends CartoVectorTileLayer {
  private transient long swigCPtr;

  /**
   * Wraps an existing native layer; cMemoryOwn decides whether delete frees it.
   */
  public CartoOfflineVectorTileLayer(long cPtr, boolean cMemoryOwn) {
    super(cPtr, cMemoryOwn);
    swigCPtr = cPtr;
  }

  public static long getCPtr(CartoOfflineVectorTileLayer obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        // Cleared before super.delete() runs, so the inherited flag is already false when the
        // superclass delete executes.
        swigCMemOwn = false;
        CartoOfflineVectorTileLayerModuleJNI.delete_CartoOfflineVectorTileLayer(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  /**
   * Returns null for 0. If the native side reports an attached Java object, that object is
   * returned as is. Otherwise it loads com.rallevia.layers plus the native class name (a native
   * name Foo gives com.rallevia.layers.Foo) and calls that class's own declared (long, boolean)
   * constructor. Any lookup, construction or cast failure is logged and yields null.
   */
  public static CartoOfflineVectorTileLayer swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    if (cPtr == 0) {
      return null;
    }
    Object directorObject = CartoOfflineVectorTileLayerModuleJNI.CartoOfflineVectorTileLayer_swigGetDirectorObject(cPtr, null);
    if (directorObject != null) {
      return (CartoOfflineVectorTileLayer) directorObject;
    }
    String swigClassName = CartoOfflineVectorTileLayerModuleJNI.CartoOfflineVectorTileLayer_swigGetClassName(cPtr, null);
    String swigDerivedClassName = "com.rallevia.layers." + swigClassName;
    CartoOfflineVectorTileLayer swigInstance = null;
    try {
      Class<?> swigClass = Class.forName(swigDerivedClassName);
      Class<?>[] swigParamTypes = new Class[2];
      swigParamTypes[0] = long.class;
      swigParamTypes[1] = boolean.class;
      Constructor<?> swigConstructor = swigClass.getDeclaredConstructor(swigParamTypes);
      Object[] swigParams = new Object[2];
      swigParams[0] = cPtr;
      swigParams[1] = cMemoryOwn;
      swigInstance = (CartoOfflineVectorTileLayer) swigConstructor.newInstance(swigParams);
    } catch (Exception e) {
      Log.error("Carto Mobile SDK: Could not instantiate class: " + swigClassName + " error: " + e.getMessage());
    }
    return swigInstance;
  }

  public CartoOfflineVectorTileLayer(CartoPackageManager packageManager, CartoBaseMapStyle baseMapStyle) {
    // baseMapStyle must be non-null, because its swigValue() is read before the native constructor
    // runs and null throws NullPointerException. The new native layer is owned by this wrapper.
    this(CartoOfflineVectorTileLayerModuleJNI.new_CartoOfflineVectorTileLayer__SWIG_0(CartoPackageManager.getCPtr(packageManager), packageManager, baseMapStyle.swigValue()), true);
  }

  public CartoOfflineVectorTileLayer(CartoPackageManager packageManager, AssetPackage styleAssetPackage) {
    this(CartoOfflineVectorTileLayerModuleJNI.new_CartoOfflineVectorTileLayer__SWIG_1(CartoPackageManager.getCPtr(packageManager), packageManager, AssetPackage.getCPtr(styleAssetPackage), styleAssetPackage), true);
  }

  public long swigGetRawPtr() {
    return CartoOfflineVectorTileLayerModuleJNI.CartoOfflineVectorTileLayer_swigGetRawPtr(swigCPtr, this);
  }

  public String swigGetClassName() {
    return CartoOfflineVectorTileLayerModuleJNI.CartoOfflineVectorTileLayer_swigGetClassName(swigCPtr, this);
  }

  public Object swigGetDirectorObject() {
    return CartoOfflineVectorTileLayerModuleJNI.CartoOfflineVectorTileLayer_swigGetDirectorObject(swigCPtr, this);
  }

}
