/*
 * Java proxy for the native tile layer base class of RasterTileLayer. It exposes the tile data
 * source, preloading, tile substitution policy, zoom level bias, tile coordinate calculations and
 * cache clearing, all forwarded to native code. Subclass proxies pass it an upcast pointer and
 * call its delete after releasing their own pointer; this class in turn upcasts for Layer. Values
 * that come back as native pointers are wrapped into new owning Java objects.
 */
package com.renvinor.layers;

import java.lang.reflect.Constructor;

import com.renvinor.core.MapPos;
import com.renvinor.core.MapTile;
import com.renvinor.datasources.TileDataSource;
import com.renvinor.utils.Log;

public class TileLayer extends Layer {
  private long swigCPtr;

  /** Internal use only! Constructs Java proxy for native object.*/
  public TileLayer(long cPtr, boolean cMemoryOwn) {
    super(TileLayerModuleJNI.TileLayer_SWIGSmartPtrUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  /** Internal use only! Returns native object pointer.*/
  public static long getCPtr(TileLayer obj) {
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
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        TileLayerModuleJNI.delete_TileLayer(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  /** Internal use only! Creates correct polymorphic Java proxy.*/
  public static TileLayer swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    if (cPtr == 0) {
      return null;
    }
  
    {
      TileLayer director = (TileLayer)TileLayerModuleJNI.TileLayer_swigGetDirectorObject(cPtr, null);
      if (director != null) {
        return director;
      }
    }
  
    String clsName = TileLayerModuleJNI.TileLayer_swigGetClassName(cPtr, null);
    try {
      Class<?> cls = Class.forName("com.renvinor.layers." + clsName);
      Constructor<?> ctor = cls.getDeclaredConstructor(new Class[] { Long.TYPE, Boolean.TYPE });
      Object[] args = { new Long(cPtr), new Boolean(cMemoryOwn) };
      return (TileLayer)ctor.newInstance(args);
    }
    catch (Exception ex) {
      Log.error("Renvinor SDK: Could not instantiate class: " + clsName + " error: " + ex.getMessage());
      return null;
    }
  }

  public TileDataSource getDataSource() {
    // Wrapped with ownership true via the polymorphic factory, so a Java-implemented data source
    // comes back as its own object and a native one as a new proxy of the class named by native
    // code. Zero gives null.
    long cPtr = TileLayerModuleJNI.TileLayer_getDataSource(swigCPtr, this);
    return (cPtr == 0) ? null : TileDataSource.swigCreatePolymorphicInstance(cPtr, true);
  }

  public boolean isPreloading() {
    return TileLayerModuleJNI.TileLayer_isPreloading(swigCPtr, this);
  }

  public void setPreloading(boolean preloading) {
    TileLayerModuleJNI.TileLayer_setPreloading(swigCPtr, this, preloading);
  }

  public TileSubstitutionPolicy getTileSubstitutionPolicy() {
    // The native integer goes through swigToEnum, which throws IllegalArgumentException for a
    // value that no constant carries.
    return TileSubstitutionPolicy.swigToEnum(TileLayerModuleJNI.TileLayer_getTileSubstitutionPolicy(swigCPtr, this));
  }

  public void setTileSubstitutionPolicy(TileSubstitutionPolicy policy) {
    // A null policy fails here with NullPointerException before reaching native code.
    TileLayerModuleJNI.TileLayer_setTileSubstitutionPolicy(swigCPtr, this, policy.swigValue());
  }

  public float getZoomLevelBias() {
    return TileLayerModuleJNI.TileLayer_getZoomLevelBias(swigCPtr, this);
  }

  public void setZoomLevelBias(float zoomLevelBias) {
    TileLayerModuleJNI.TileLayer_setZoomLevelBias(swigCPtr, this, zoomLevelBias);
  }

  public MapTile calculateMapTile(MapPos mapPos, int zoom) {
    // Each call wraps the native result in a fresh MapTile with ownership true, so the returned
    // object is responsible for that native value.
    return new MapTile(TileLayerModuleJNI.TileLayer_calculateMapTile(swigCPtr, this, MapPos.getCPtr(mapPos), mapPos, zoom), true);
  }

  public MapPos calculateMapTileOrigin(MapTile mapTile) {
    // Same ownership rule as calculateMapTile: the origin comes back as a new owning MapPos
    // wrapper.
    return new MapPos(TileLayerModuleJNI.TileLayer_calculateMapTileOrigin(swigCPtr, this, MapTile.getCPtr(mapTile), mapTile), true);
  }

  public void clearTileCaches(boolean clearDataTiles) {
    TileLayerModuleJNI.TileLayer_clearTileCaches(swigCPtr, this, clearDataTiles);
  }

  @Override
  public boolean isUpdateInProgress() {
    return TileLayerModuleJNI.TileLayer_isUpdateInProgress(swigCPtr, this);
  }

  /** Internal use only! Returns C++ class name.*/
  @Override public String swigGetClassName() {
    return TileLayerModuleJNI.TileLayer_swigGetClassName(swigCPtr, this);
  }

  /** Internal use only! Returns C++ director object.*/
  @Override public Object swigGetDirectorObject() {
    return TileLayerModuleJNI.TileLayer_swigGetDirectorObject(swigCPtr, this);
  }
}
