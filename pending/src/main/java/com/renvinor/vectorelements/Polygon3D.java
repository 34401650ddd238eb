/*
 * Wraps a native extruded polygon element that carries a float height besides its geometry or
 * positions, holes and style. It works exactly like Polygon: every getter and setter passes this
 * wrapper's pointer and the object itself to Polygon3DModuleJNI, and the class stores no data
 * beyond that pointer. delete releases this level and then the base level.
 * swigCreatePolymorphicInstance maps a native pointer back to an existing or newly built Java
 * wrapper.
 */
package com.renvinor.vectorelements;

import com.renvinor.geometry.PolygonGeometry;
import com.renvinor.styles.Polygon3DStyle;
import com.renvinor.utils.Log;
import com.renvinor.wrappedcommons.MapPosVector;
import com.renvinor.wrappedcommons.MapPosVectorVector;

public class Polygon3D extends VectorElement {
  /**
   * Pointer to the native object typed as a Polygon3D, kept apart from the upcast pointer the
   * superclass holds. Zero after delete.
   */
  private long swigCPtr;
  
  public Polygon3D(long cPtr, boolean cMemoryOwn) {
    // The base class needs the pointer converted to its own type, so the two levels may hold
    // different values for the same object.
    super(Polygon3DModuleJNI.Polygon3D_SWIGSmartPtrUpcast(cPtr), cMemoryOwn);
    this.swigCPtr = cPtr;
  }
  
  public static long getCPtr(Polygon3D obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        // The flag is cleared before the native delete, so repeated calls from delete and finalize
        // free the object at most once.
        swigCMemOwn = false;
        Polygon3DModuleJNI.delete_Polygon3D(swigCPtr);
        }
      swigCPtr = 0;
    }
    super.delete();
  }

  public static Polygon3D swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    if (cPtr == 0) {
      return null;
    } else {
      // A Java object already tied to the native instance wins over building a new wrapper.
      Polygon3D result = (Polygon3D)(Polygon3DModuleJNI.Polygon3D_swigGetDirectorObject(cPtr, null));
      if (result != null) {
        return result;
      }
      else {
        String name = Polygon3DModuleJNI.Polygon3D_swigGetClassName(cPtr, null);
        try {
          // Loads the class named by the native object inside this package and calls its (long,
          // boolean) constructor with the pointer and the ownership flag.
          java.lang.Class<?> swigClass = java.lang.Class.forName("com.renvinor.vectorelements." + name);
          java.lang.Class<?>[] swigMethodTypes = new java.lang.Class<?>[2];
          swigMethodTypes[0] = Long.TYPE;
          swigMethodTypes[1] = Boolean.TYPE;
          final java.lang.reflect.Constructor<?> swigConstructor = swigClass.getDeclaredConstructor(swigMethodTypes);
          java.lang.Object[] methodArgs = new java.lang.Object[2];
          methodArgs[0] = Long.valueOf(cPtr);
          methodArgs[1] = Boolean.valueOf(cMemoryOwn);
          result = (Polygon3D)swigConstructor.newInstance(methodArgs);
          return result;
        } catch (java.lang.Exception ex) {
          Log.error("Renvinor SDK: Could not instantiate class: " + name + " error: " + ex.getMessage());
          return null;
          }
        }
      }
    }
  

  
  public Polygon3D(PolygonGeometry geometry, Polygon3DStyle style, float height) {
    // The height is passed on unchanged; the Java side checks no range.
    this(Polygon3DModuleJNI.new_Polygon3D__SWIG_0(PolygonGeometry.getCPtr(geometry), geometry, Polygon3DStyle.getCPtr(style), style, height), true);
  }
  
  public Polygon3D(MapPosVector poses, Polygon3DStyle style, float height) {
    this(Polygon3DModuleJNI.new_Polygon3D__SWIG_1(MapPosVector.getCPtr(poses), poses, Polygon3DStyle.getCPtr(style), style, height), true);
  }
  
  public Polygon3D(MapPosVector poses, MapPosVectorVector holes, Polygon3DStyle style, float height) {
    this(Polygon3DModuleJNI.new_Polygon3D__SWIG_2(MapPosVector.getCPtr(poses), poses, MapPosVectorVector.getCPtr(holes), holes, Polygon3DStyle.getCPtr(style), style, height), true);
  }
  
  public PolygonGeometry getGeometry() {
    long cPtr = Polygon3DModuleJNI.Polygon3D_getGeometry(swigCPtr, this);
    // Returns null for a zero pointer. Otherwise the wrapper owns the returned handle.
    return (cPtr == 0) ? null : PolygonGeometry.swigCreatePolymorphicInstance(cPtr, true);
  }
  
  public void setGeometry(PolygonGeometry geometry) {
    Polygon3DModuleJNI.Polygon3D_setGeometry(swigCPtr, this, PolygonGeometry.getCPtr(geometry), geometry);
  }
  
  public MapPosVector getPoses() {
    // There is no zero check, unlike the geometry and style getters; a fresh owning vector wrapper
    // is always returned.
    return new MapPosVector(Polygon3DModuleJNI.Polygon3D_getPoses(swigCPtr, this), true);
  }
  
  public void setPoses(MapPosVector poses) {
    Polygon3DModuleJNI.Polygon3D_setPoses(swigCPtr, this, MapPosVector.getCPtr(poses), poses);
  }
  
  public MapPosVectorVector getHoles() {
    return new MapPosVectorVector(Polygon3DModuleJNI.Polygon3D_getHoles(swigCPtr, this), true);
  }
  
  public void setHoles(MapPosVectorVector holes) {
    Polygon3DModuleJNI.Polygon3D_setHoles(swigCPtr, this, MapPosVectorVector.getCPtr(holes), holes);
  }
  
  public float getHeight() {
    // Read from native code on every call, never cached in Java.
    return Polygon3DModuleJNI.Polygon3D_getHeight(swigCPtr, this);
  }
  
  public void setHeight(float height) {
    Polygon3DModuleJNI.Polygon3D_setHeight(swigCPtr, this, height);
  }
  
  public Polygon3DStyle getStyle() {
    long cPtr = Polygon3DModuleJNI.Polygon3D_getStyle(swigCPtr, this);
    return (cPtr == 0) ? null : Polygon3DStyle.swigCreatePolymorphicInstance(cPtr, true);
  }
  
  public void setStyle(Polygon3DStyle style) {
    Polygon3DModuleJNI.Polygon3D_setStyle(swigCPtr, this, Polygon3DStyle.getCPtr(style), style);
  }
  
  public String swigGetClassName() {
    return Polygon3DModuleJNI.Polygon3D_swigGetClassName(swigCPtr, this);
  }
  
  public Object swigGetDirectorObject() {
    return Polygon3DModuleJNI.Polygon3D_swigGetDirectorObject(swigCPtr, this);
  }

}
