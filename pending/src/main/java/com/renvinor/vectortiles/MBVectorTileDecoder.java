/*
 * Wraps the native MB vector tile decoder, which is built from an MBVectorTileStyleSet and
 * optionally a starting style name, and exposes style switching, typed style parameters and zoom
 * limits. This wrapper keeps its own handle while its VectorTileDecoder parent keeps an upcast
 * handle to the same object, so inherited methods and the methods here reach one native decoder.
 * delete frees through the subclass entry point and then lets the parent clear its copy.
 */
package com.renvinor.vectortiles;

import com.renvinor.utils.Log;

/**
 * The Mapbox vector tile decoder.
 */
public class MBVectorTileDecoder extends VectorTileDecoder {
  /**
   * Subclass-typed handle, kept apart from the parent's private upcast handle; delete zeroes both.
   */
  private transient long swigCPtr;
  
  public MBVectorTileDecoder(long cPtr, boolean cMemoryOwn) {
    // The parent receives the upcast handle and the ownership flag, and this class later reads
    // that flag through the inherited swigCMemOwn.
    super(MBVectorTileDecoderModuleJNI.MBVectorTileDecoder_SWIGSmartPtrUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }
  
  public static long getCPtr(MBVectorTileDecoder obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  @SuppressWarnings("deprecation")
  protected void finalize() { 
    delete(); 
  }
  
  /**
   * For an owning wrapper, the flag is cleared, delete_MBVectorTileDecoder frees the native
   * decoder and this handle is zeroed; super.delete then finds the flag false, skips its own free
   * and only zeroes the parent handle, so the object is freed exactly once.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        MBVectorTileDecoderModuleJNI.delete_MBVectorTileDecoder(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }
  public static MBVectorTileDecoder swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    if (cPtr == 0) {
      return null;
    }
    MBVectorTileDecoder director = (MBVectorTileDecoder)MBVectorTileDecoderModuleJNI.MBVectorTileDecoder_swigGetDirectorObject(cPtr, null);
    if (director != null) {
      return director;
    }
    java.lang.String name = MBVectorTileDecoderModuleJNI.MBVectorTileDecoder_swigGetClassName(cPtr, null);
    try {
      Class<?> swigClass = Class.forName("com.renvinor.vectortiles." + name);
      java.lang.reflect.Constructor<?> ctor = swigClass.getDeclaredConstructor(new Class<?>[] { long.class, boolean.class });
      // The cast sits inside the try, so a name that resolves to a class outside this hierarchy is
      // logged and gives null instead of throwing.
      return (MBVectorTileDecoder)ctor.newInstance(new Object[] { cPtr, cMemoryOwn });
    } catch (java.lang.Exception e) {
      Log.error("Renvinor SDK: Could not instantiate class: " + name + " error: " + e.getMessage());
      return null;
    }
  }
  
  /**
   * Constructor of MBVectorTileDecoder with custom style sheet.
   * @param styleSet The MBVectorTileStyleSet containing the style and sprite sheets in json format.
   */
  public MBVectorTileDecoder(MBVectorTileStyleSet styleSet) {
    // The new decoder belongs to this wrapper; a null styleSet is sent as handle zero.
    this(MBVectorTileDecoderModuleJNI.new_MBVectorTileDecoder__SWIG_0(MBVectorTileStyleSet.getCPtr(styleSet), styleSet), true);
  }
  
  /**
   * Constructor of MBVectorTileDecoder with single named style.
   * @param styleSet The MBVectorTileStyleSet containing the style and sprite sheets in json format.
   * @param styleName The name of initial style.
   */
  public MBVectorTileDecoder(MBVectorTileStyleSet styleSet, String styleName) {
    this(MBVectorTileDecoderModuleJNI.new_MBVectorTileDecoder__SWIG_1(MBVectorTileStyleSet.getCPtr(styleSet), styleSet, styleName), true);
  }
  
  public String getCurrentStyleName() {
    return MBVectorTileDecoderModuleJNI.MBVectorTileDecoder_getCurrentStyleName(swigCPtr, this);
  }
  
  public void setCurrentStyle(String styleName) {
    MBVectorTileDecoderModuleJNI.MBVectorTileDecoder_setCurrentStyle(swigCPtr, this, styleName);
  }
  
  /**
   * Set style parameter
   * @param name Name of the parameter
   * @param value New value for parameter
   */
  public void setStyleParameter(String name, boolean value) {
    // Java overload rules pick the native variant here: an int argument widens to the long form
    // and a float argument widens to the double form.
    MBVectorTileDecoderModuleJNI.MBVectorTileDecoder_setStyleParameter__SWIG_0(swigCPtr, this, name, value);
  }
  
  /**
   * Set style parameter
   * @param name Name of the parameter
   * @param value New value for parameter
   */
  public void setStyleParameter(String name, long value) {
    MBVectorTileDecoderModuleJNI.MBVectorTileDecoder_setStyleParameter__SWIG_1(swigCPtr, this, name, value);
  }
  
  /**
   * Set style parameter
   * @param name Name of the parameter
   * @param value New value for parameter
   */
  public void setStyleParameter(String name, double value) {
    MBVectorTileDecoderModuleJNI.MBVectorTileDecoder_setStyleParameter__SWIG_2(swigCPtr, this, name, value);
  }
  
  /**
   * Set style parameter
   * @param name Name of the parameter
   * @param value New value for parameter
   */
  public void setStyleParameter(String name, String value) {
    MBVectorTileDecoderModuleJNI.MBVectorTileDecoder_setStyleParameter__SWIG_3(swigCPtr, this, name, value);
  }
  
  public int getMinZoom() {
    // Calls the subclass entry point with this handle instead of going through the parent's.
    return MBVectorTileDecoderModuleJNI.MBVectorTileDecoder_getMinZoom(swigCPtr, this);
  }
  
  public int getMaxZoom() {
    return MBVectorTileDecoderModuleJNI.MBVectorTileDecoder_getMaxZoom(swigCPtr, this);
  }
  
  public String swigGetClassName() {
    return MBVectorTileDecoderModuleJNI.MBVectorTileDecoder_swigGetClassName(swigCPtr, this);
  }
  
  public Object swigGetDirectorObject() {
    return MBVectorTileDecoderModuleJNI.MBVectorTileDecoder_swigGetDirectorObject(swigCPtr, this);
  }
  
}
