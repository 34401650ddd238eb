/*
 * Base wrapper for native vector tile decoders; it holds a handle and an ownership flag and
 * forwards zoom queries and change notification to VectorTileDecoderModuleJNI. Subclasses pass an
 * upcast handle into its constructor and share the protected ownership flag, so their delete can
 * clear that flag before calling this one. swigCreatePolymorphicInstance maps a bare handle to its
 * director object or to a class in this package that the native side names.
 */
package com.renvinor.vectortiles;

import com.renvinor.utils.Log;

/**
 * Base vector tile decoder.
 */
public class VectorTileDecoder {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;
  
  public VectorTileDecoder(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  public static long getCPtr(VectorTileDecoder obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  @SuppressWarnings("deprecation")
  protected void finalize() { 
    delete(); 
  }
  
  /**
   * When a subclass delete calls this last, the flag is already false and it only zeroes this
   * handle; called alone, it frees an owned decoder once.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        VectorTileDecoderModuleJNI.delete_VectorTileDecoder(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
  public static VectorTileDecoder swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    if (cPtr == 0) {
      return null;
    }
    VectorTileDecoder director = (VectorTileDecoder)VectorTileDecoderModuleJNI.VectorTileDecoder_swigGetDirectorObject(cPtr, null);
    if (director != null) {
      return director;
    }
    java.lang.String name = VectorTileDecoderModuleJNI.VectorTileDecoder_swigGetClassName(cPtr, null);
    try {
      // A native name of MBVectorTileDecoder resolves to that subclass, whose constructor runs the
      // handle through MBVectorTileDecoder_SWIGSmartPtrUpcast before the handle reaches this
      // class.
      Class<?> swigClass = Class.forName("com.renvinor.vectortiles." + name);
      java.lang.reflect.Constructor<?> ctor = swigClass.getDeclaredConstructor(new Class<?>[] { long.class, boolean.class });
      return (VectorTileDecoder)ctor.newInstance(new Object[] { cPtr, cMemoryOwn });
    } catch (java.lang.Exception e) {
      Log.error("Renvinor SDK: Could not instantiate class: " + name + " error: " + e.getMessage());
      return null;
    }
  }
  
  /**
   * Two wrappers are equal when they hold the same handle, even if only one of them owns it.
   */
  public boolean equals(Object obj) {
    boolean equal = false;
    if (obj instanceof VectorTileDecoder)
      equal = ((VectorTileDecoder)obj).swigCPtr == swigCPtr;
    return equal;
  }
  
  public int hashCode() {
    return (int)swigCPtr;
  }
  
  /**
   * The minimum zoom level for tiles provided by this decoder.
   * @return The minimum zoom level for this decoder.
   */
  public int getMinZoom() {
    return VectorTileDecoderModuleJNI.VectorTileDecoder_getMinZoom(swigCPtr, this);
  }
  
  /**
   * The maximum zoom level for tiles provided by this decoder.
   * @return The maximum zoom level for this decoder.
   */
  public int getMaxZoom() {
    return VectorTileDecoderModuleJNI.VectorTileDecoder_getMaxZoom(swigCPtr, this);
  }
  
  /**
   * Notify vector tile decoder about state change.
   */
  public void notifyDecoderChanged() {
    VectorTileDecoderModuleJNI.VectorTileDecoder_notifyDecoderChanged(swigCPtr, this);
  }
  
  public String swigGetClassName() {
    return VectorTileDecoderModuleJNI.VectorTileDecoder_swigGetClassName(swigCPtr, this);
  }
  
  public Object swigGetDirectorObject() {
    return VectorTileDecoderModuleJNI.VectorTileDecoder_swigGetDirectorObject(swigCPtr, this);
  }
  
}
