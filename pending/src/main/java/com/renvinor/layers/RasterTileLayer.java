/*
 * Java proxy for a native raster tile layer created over a TileDataSource. It exposes opacity,
 * frame number, synchronized refresh, a tile load listener and texture cache capacity as getter
 * and setter pairs that forward straight to native code. State lives only on the native side; this
 * object keeps no copies, so every getter reads the current native value. delete clears this
 * level's pointer and ownership, then defers to TileLayer.delete.
 */
package com.renvinor.layers;

import java.lang.reflect.Constructor;

import com.renvinor.datasources.TileDataSource;
import com.renvinor.utils.Log;

public class RasterTileLayer extends TileLayer {
  private long swigCPtr;

  /** Internal use only! Constructs Java proxy for native object.*/
  public RasterTileLayer(long cPtr, boolean cMemoryOwn) {
    // The parent TileLayer gets the pointer converted by the native upcast; swigCPtr keeps the
    // raster-level pointer used for the calls below.
    super(RasterTileLayerModuleJNI.RasterTileLayer_SWIGSmartPtrUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  /** Internal use only! Returns native object pointer.*/
  public static long getCPtr(RasterTileLayer obj) {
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
        RasterTileLayerModuleJNI.delete_RasterTileLayer(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  /** Internal use only! Creates correct polymorphic Java proxy.*/
  public static RasterTileLayer swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    if (cPtr == 0) {
      return null;
    }
  
    {
      // If the native object is backed by a Java subclass, that same Java object is returned
      // instead of a new wrapper.
      RasterTileLayer director = (RasterTileLayer)RasterTileLayerModuleJNI.RasterTileLayer_swigGetDirectorObject(cPtr, null);
      if (director != null) {
        return director;
      }
    }
  
    String clsName = RasterTileLayerModuleJNI.RasterTileLayer_swigGetClassName(cPtr, null);
    try {
      // The native class name picks the Java class in this package, e.g. a name of RasterTileLayer
      // loads com.renvinor.layers.RasterTileLayer. Any reflection failure is logged and yields null
      // rather than an exception.
      Class<?> cls = Class.forName("com.renvinor.layers." + clsName);
      Constructor<?> ctor = cls.getDeclaredConstructor(new Class[] { Long.TYPE, Boolean.TYPE });
      Object[] args = { new Long(cPtr), new Boolean(cMemoryOwn) };
      return (RasterTileLayer)ctor.newInstance(args);
    }
    catch (Exception ex) {
      Log.error("Renvinor SDK: Could not instantiate class: " + clsName + " error: " + ex.getMessage());
      return null;
    }
  }

  public RasterTileLayer(TileDataSource dataSource) {
    // Passes both the data source pointer and the data source object to native code; the resulting
    // proxy owns the new native layer.
    this(RasterTileLayerModuleJNI.new_RasterTileLayer(TileDataSource.getCPtr(dataSource), dataSource), true);
  }

  public float getOpacity() {
    return RasterTileLayerModuleJNI.RasterTileLayer_getOpacity(swigCPtr, this);
  }

  public void setOpacity(float opacity) {
    RasterTileLayerModuleJNI.RasterTileLayer_setOpacity(swigCPtr, this, opacity);
  }

  public int getFrameNr() {
    return RasterTileLayerModuleJNI.RasterTileLayer_getFrameNr(swigCPtr, this);
  }

  public void setFrameNr(int value) {
    RasterTileLayerModuleJNI.RasterTileLayer_setFrameNr(swigCPtr, this, value);
  }

  public boolean isSynchronizedRefresh() {
    return RasterTileLayerModuleJNI.RasterTileLayer_isSynchronizedRefresh(swigCPtr, this);
  }

  public void setSynchronizedRefresh(boolean sync) {
    RasterTileLayerModuleJNI.RasterTileLayer_setSynchronizedRefresh(swigCPtr, this, sync);
  }

  public TileLoadListener getTileLoadListener() {
    long cPtr = RasterTileLayerModuleJNI.RasterTileLayer_getTileLoadListener(swigCPtr, this);
    // A zero pointer gives null. Otherwise a wrapper is built with ownership true, and the factory
    // returns the listener's own Java object when it is a director.
    return (cPtr == 0) ? null : TileLoadListener.swigCreatePolymorphicInstance(cPtr, true);
  }

  public void setTileLoadListener(TileLoadListener tileLoadListener) {
    RasterTileLayerModuleJNI.RasterTileLayer_setTileLoadListener(swigCPtr, this, TileLoadListener.getCPtr(tileLoadListener), tileLoadListener);
  }

  public long getTextureCacheCapacity() {
    return RasterTileLayerModuleJNI.RasterTileLayer_getTextureCacheCapacity(swigCPtr, this);
  }

  public void setTextureCacheCapacity(long capacity) {
    RasterTileLayerModuleJNI.RasterTileLayer_setTextureCacheCapacity(swigCPtr, this, capacity);
  }

  @Override
  public void clearTileCaches(boolean clearDataTiles) {
    RasterTileLayerModuleJNI.RasterTileLayer_clearTileCaches(swigCPtr, this, clearDataTiles);
  }

  /** Internal use only! Returns C++ class name.*/
  @Override public String swigGetClassName() {
    return RasterTileLayerModuleJNI.RasterTileLayer_swigGetClassName(swigCPtr, this);
  }

  /** Internal use only! Returns C++ director object.*/
  @Override public Object swigGetDirectorObject() {
    return RasterTileLayerModuleJNI.RasterTileLayer_swigGetDirectorObject(swigCPtr, this);
  }
}
