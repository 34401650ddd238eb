/*
 * Wraps a native polygon vector element so Java code can build it from a geometry, or from outer
 * positions with optional holes, plus a style, and can then read or replace those parts. Every
 * accessor forwards the stored pointer and this object to PolygonModuleJNI, so the wrapper holds
 * no polygon data of its own. The pointer set by the constructor is used until delete sets it to
 * zero. swigCreatePolymorphicInstance turns a raw pointer from native code back into a Java
 * wrapper.
 */
package com.renvinor.vectorelements;

import com.renvinor.geometry.PolygonGeometry;
import com.renvinor.styles.PolygonStyle;
import com.renvinor.utils.Log;
import com.renvinor.wrappedcommons.MapPosVector;
import com.renvinor.wrappedcommons.MapPosVectorVector;

public class Polygon extends VectorElement {
  /**
   * Pointer to the native object typed as a Polygon. The superclass keeps its own upcast copy, and
   * zero means the object has been deleted.
   */
  private long swigCPtr;
  
  public Polygon(long cPtr, boolean cMemoryOwn) {
    // The superclass gets the pointer converted to its base type, while the original is kept here
    // for the Polygon-specific calls.
    super(PolygonModuleJNI.Polygon_SWIGSmartPtrUpcast(cPtr), cMemoryOwn);
    this.swigCPtr = cPtr;
  }
  
  public static long getCPtr(Polygon obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        // The ownership flag is cleared before the native delete. A later call, such as finalize
        // after an explicit delete, then cannot free the same object twice.
        swigCMemOwn = false;
        PolygonModuleJNI.delete_Polygon(swigCPtr);
        }
      swigCPtr = 0;
    }
    // Runs after this level is cleared, so the base wrapper releases its own pointer last.
    super.delete();
  }

  public static Polygon swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    if (cPtr == 0) {
      return null;
    } else {
      // A Java object already bound to this native object is returned as is, so existing subclass
      // instances are reused rather than rewrapped.
      Polygon result = (Polygon)(PolygonModuleJNI.Polygon_swigGetDirectorObject(cPtr, null));
      if (result != null) {
        return result;
      }
      else {
        String name = PolygonModuleJNI.Polygon_swigGetClassName(cPtr, null);
        try {
          // Looks up a class in this package by the native class name and calls its (long,
          // boolean) constructor. For example, the name Polygon gives
          // com.renvinor.vectorelements.Polygon.
          java.lang.Class<?> swigClass = java.lang.Class.forName("com.renvinor.vectorelements." + name);
          java.lang.Class<?>[] swigMethodTypes = new java.lang.Class<?>[2];
          swigMethodTypes[0] = Long.TYPE;
          swigMethodTypes[1] = Boolean.TYPE;
          final java.lang.reflect.Constructor<?> swigConstructor = swigClass.getDeclaredConstructor(swigMethodTypes);
          java.lang.Object[] methodArgs = new java.lang.Object[2];
          methodArgs[0] = Long.valueOf(cPtr);
          methodArgs[1] = Boolean.valueOf(cMemoryOwn);
          result = (Polygon)swigConstructor.newInstance(methodArgs);
          return result;
        } catch (java.lang.Exception ex) {
          Log.error("Renvinor SDK: Could not instantiate class: " + name + " error: " + ex.getMessage());
          return null;
          }
        }
      }
    }
  

  
  public Polygon(PolygonGeometry geometry, PolygonStyle style) {
    this(PolygonModuleJNI.new_Polygon__SWIG_0(PolygonGeometry.getCPtr(geometry), geometry, PolygonStyle.getCPtr(style), style), true);
  }
  
  public Polygon(MapPosVector poses, PolygonStyle style) {
    this(PolygonModuleJNI.new_Polygon__SWIG_1(MapPosVector.getCPtr(poses), poses, PolygonStyle.getCPtr(style), style), true);
  }
  
  public Polygon(MapPosVector poses, MapPosVectorVector holes, PolygonStyle style) {
    this(PolygonModuleJNI.new_Polygon__SWIG_2(MapPosVector.getCPtr(poses), poses, MapPosVectorVector.getCPtr(holes), holes, PolygonStyle.getCPtr(style), style), true);
  }
  
  public PolygonGeometry getGeometry() {
    long cPtr = PolygonModuleJNI.Polygon_getGeometry(swigCPtr, this);
    // A zero pointer gives null. Otherwise the new wrapper owns its handle because true is passed.
    return (cPtr == 0) ? null : PolygonGeometry.swigCreatePolymorphicInstance(cPtr, true);
  }
  
  public void setGeometry(PolygonGeometry geometry) {
    PolygonModuleJNI.Polygon_setGeometry(swigCPtr, this, PolygonGeometry.getCPtr(geometry), geometry);
  }
  
  public MapPosVector getPoses() {
    // Unlike getGeometry there is no zero check here: a new owning wrapper is always returned.
    return new MapPosVector(PolygonModuleJNI.Polygon_getPoses(swigCPtr, this), true);
  }
  
  public void setPoses(MapPosVector poses) {
    PolygonModuleJNI.Polygon_setPoses(swigCPtr, this, MapPosVector.getCPtr(poses), poses);
  }
  
  public MapPosVectorVector getHoles() {
    return new MapPosVectorVector(PolygonModuleJNI.Polygon_getHoles(swigCPtr, this), true);
  }
  
  public void setHoles(MapPosVectorVector holes) {
    PolygonModuleJNI.Polygon_setHoles(swigCPtr, this, MapPosVectorVector.getCPtr(holes), holes);
  }
  
  public PolygonStyle getStyle() {
    long cPtr = PolygonModuleJNI.Polygon_getStyle(swigCPtr, this);
    return (cPtr == 0) ? null : PolygonStyle.swigCreatePolymorphicInstance(cPtr, true);
  }
  
  public void setStyle(PolygonStyle style) {
    PolygonModuleJNI.Polygon_setStyle(swigCPtr, this, PolygonStyle.getCPtr(style), style);
  }
  
  public String swigGetClassName() {
    return PolygonModuleJNI.Polygon_swigGetClassName(swigCPtr, this);
  }
  
  public Object swigGetDirectorObject() {
    return PolygonModuleJNI.Polygon_swigGetDirectorObject(swigCPtr, this);
  }

}
