/*
 * Wraps a native vector element in a Java object that holds its handle and an ownership flag, and
 * every accessor forwards that handle to VectorElementModuleJNI. delete frees the native side only
 * when this wrapper owns it, and it runs either when called directly or from finalize.
 * swigCreatePolymorphicInstance turns a bare handle into the most specific wrapper it can find,
 * and an existing director object comes before a reflected class. Equality and hashing follow the
 * handle, not Java identity.
 */
package com.renvinor.vectorelements;

import com.renvinor.core.MapBounds;
import com.renvinor.geometry.Geometry;
import com.renvinor.utils.Log;
import com.renvinor.wrappedcommons.StringMap;

/**
 * Base vector element class, base class for all kinds of local (non-tiled) vector elements, most importantly
 * the vector element geometries.
 */
public class VectorElement {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;
  
  public VectorElement(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  /**
   * Maps a null wrapper to handle zero.
   */
  public static long getCPtr(VectorElement obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  @SuppressWarnings("deprecation")
  protected void finalize() { 
    delete(); 
  }
  
  /**
   * Synchronized and idempotent: the first call frees an owned object and zeroes the handle, and
   * any later call, including the one from finalize, finds zero and does nothing. A wrapper that
   * does not own its object only forgets the handle.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        VectorElementModuleJNI.delete_VectorElement(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
  public static VectorElement swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    if (cPtr == 0) {
      return null;
    }
    // Null stands in for the wrapper because none exists yet; a non-null director is returned as
    // is, so the Java object already bound to that native element is reused.
    VectorElement director = (VectorElement)VectorElementModuleJNI.VectorElement_swigGetDirectorObject(cPtr, null);
    if (director != null) {
      return director;
    }
    java.lang.String name = VectorElementModuleJNI.VectorElement_swigGetClassName(cPtr, null);
    try {
      // The native class name must match a class in this package that has a (long, boolean)
      // constructor; a missing class, a missing constructor or a failed cast ends in the catch,
      // which logs and returns null.
      Class<?> swigClass = Class.forName("com.renvinor.vectorelements." + name);
      java.lang.reflect.Constructor<?> ctor = swigClass.getDeclaredConstructor(new Class<?>[] { long.class, boolean.class });
      return (VectorElement)ctor.newInstance(new Object[] { cPtr, cMemoryOwn });
    } catch (java.lang.Exception e) {
      Log.error("Renvinor SDK: Could not instantiate class: " + name + " error: " + e.getMessage());
      return null;
    }
  }
  
  public boolean equals(Object obj) {
    boolean equal = false;
    if (obj instanceof VectorElement)
      equal = ((VectorElement)obj).swigCPtr == swigCPtr;
    return equal;
  }
  
  public int hashCode() {
    // Drops the upper 32 bits, so handles 0x1_0000_0010 and 0x10 both hash to 16; equal handles
    // still always hash alike.
    return (int)swigCPtr;
  }
  
  /**
   * Get vector element bounding box.
   * @return The element bounding box.
   */
  public MapBounds getBounds() {
    return new MapBounds(VectorElementModuleJNI.VectorElement_getBounds(swigCPtr, this), true);
  }
  
  /**
   * Get vector element geometry.
   * @return The element geometry.
   */
  public Geometry getGeometry() {
    long cPtr = VectorElementModuleJNI.VectorElement_getGeometry(swigCPtr, this);
    // A zero handle gives null; otherwise the new geometry wrapper owns what it receives and frees
    // it on delete.
    return (cPtr == 0) ? null : Geometry.swigCreatePolymorphicInstance(cPtr, true);
  }
  
  /**
   * Get vector element ID.
   * @return The element ID.
   */
  public long getId() {
    return VectorElementModuleJNI.VectorElement_getId(swigCPtr, this);
  }
  
  /**
   * Set vector element ID.
   * @param id The element ID.
   */
  public void setId(long id) {
    VectorElementModuleJNI.VectorElement_setId(swigCPtr, this, id);
  }
  
  /**
   * Get vector element metadata.
   * @return The metadata map.
   */
  public StringMap getMetaData() {
    // Passes false, so deleting the returned map never frees the native data behind it.
    return new StringMap(VectorElementModuleJNI.VectorElement_getMetaData(swigCPtr, this), false);
  }
  
  /**
   * Set vector element metadata.
   * @param metaData The metadata map.
   */
  public void setMetaData(StringMap metaData) {
    VectorElementModuleJNI.VectorElement_setMetaData(swigCPtr, this, StringMap.getCPtr(metaData), metaData);
  }
  
  public String getMetaDataElement(String key) {
    return VectorElementModuleJNI.VectorElement_getMetaDataElement(swigCPtr, this, key);
  }
  
  public void setMetaDataElement(String key, String value) {
    VectorElementModuleJNI.VectorElement_setMetaDataElement(swigCPtr, this, key, value);
  }
  
  /**
   * Get vector element visibility.
   * @return True if element is visible, false otherwise.
   */
  public boolean isVisible() {
    return VectorElementModuleJNI.VectorElement_isVisible(swigCPtr, this);
  }
  
  /**
   * Set vector element visibility.
   * @param visible True if element is visible, false otherwise.
   */
  public void setVisible(boolean visible) {
    VectorElementModuleJNI.VectorElement_setVisible(swigCPtr, this, visible);
  }
  
  /**
   * Notify vector element object about change in its internal state.
   */
  public void notifyElementChanged() {
    VectorElementModuleJNI.VectorElement_notifyElementChanged(swigCPtr, this);
  }
  
  public String swigGetClassName() {
    return VectorElementModuleJNI.VectorElement_swigGetClassName(swigCPtr, this);
  }
  
  public Object swigGetDirectorObject() {
    return VectorElementModuleJNI.VectorElement_swigGetDirectorObject(swigCPtr, this);
  }
  
}
