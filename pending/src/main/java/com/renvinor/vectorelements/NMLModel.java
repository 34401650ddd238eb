/*
 * Wraps a native model element built from a geometry or a position plus the model data as a byte
 * vector, and exposes its bounds, placement, rotation and scale. Calls go through
 * NMLModelModuleJNI with swigCPtr and this object. Bounds and the rotation axis come back as new
 * owning wrappers, while angle and scale cross as plain floats. Geometry and position can only be
 * set here, not read back.
 */
package com.renvinor.vectorelements;

import com.renvinor.core.MapBounds;
import com.renvinor.core.MapPos;
import com.renvinor.core.MapVec;
import com.renvinor.geometry.Geometry;
import com.renvinor.utils.Log;
import com.renvinor.wrappedcommons.UnsignedCharVector;

public class NMLModel extends VectorElement {
  /**
   * Pointer to the native NMLModel; VectorElement holds the upcast copy separately.
   */
  private long swigCPtr;
  
  public NMLModel(long cPtr, boolean cMemoryOwn) {
    super(NMLModelModuleJNI.NMLModel_SWIGSmartPtrUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }
  
  public static long getCPtr(NMLModel obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  protected void finalize() {
    delete();
  }
  
  /**
   * Owned memory is freed once. The flag is cleared before the native delete and the pointer
   * zeroed, and super.delete() always runs to release the base handle.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        NMLModelModuleJNI.delete_NMLModel(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }
  /**
   * A bound Java object is returned as is; otherwise the class the native side names is loaded
   * from this package through its (long, boolean) constructor. A 0 pointer, a failed lookup or a
   * failed construction gives null, and failures are logged.
   */
  @android.annotation.SuppressLint("UseValueOf")
  public static NMLModel swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    if (cPtr == 0) return null;
    java.lang.Object o = NMLModelModuleJNI.NMLModel_swigGetDirectorObject(cPtr, null);
    if (o != null) return (NMLModel)o;
    String name = NMLModelModuleJNI.NMLModel_swigGetClassName(cPtr, null);
    java.lang.reflect.Constructor constructor = null;
    try {
      Class swigClass = Class.forName("com.renvinor.vectorelements." + name);
      Class params[] = new Class[] { Long.TYPE, Boolean.TYPE }; 
      constructor = swigClass.getDeclaredConstructor(params);
    } catch (Exception e) {
      Log.error("Renvinor SDK: Could not instantiate class: " + name + " error: " + e.getMessage());
      return null;
    }
    java.lang.Object argv[] = new java.lang.Object[2];
    argv[0] = cPtr;
    argv[1] = cMemoryOwn;
    NMLModel polymorphicClass = null;
    try {
      polymorphicClass = (NMLModel)constructor.newInstance(argv);
    } catch (Exception e) {
      Log.error("Renvinor SDK: Could not instantiate class: " + name + " error: " + e.getMessage());
    }
    return polymorphicClass;
  }

  
  public NMLModel(Geometry geometry, UnsignedCharVector modelBytes)
  {
    // Both constructors pass the byte vector by pointer; the new native model is owned by this
    // wrapper (true), and a null argument is sent as 0.
    this(NMLModelModuleJNI.new_NMLModel__SWIG_0(Geometry.getCPtr(geometry), geometry, UnsignedCharVector.getCPtr(modelBytes), modelBytes), true);
  }
  
  public NMLModel(MapPos pos, UnsignedCharVector modelBytes)
  {
    this(NMLModelModuleJNI.new_NMLModel__SWIG_1(MapPos.getCPtr(pos), pos, UnsignedCharVector.getCPtr(modelBytes), modelBytes), true);
  }
  
  public MapBounds getBounds()
  {
    // Each call returns a fresh MapBounds that owns its pointer, so it is released on its own,
    // apart from the model.
    return new MapBounds(NMLModelModuleJNI.NMLModel_getBounds(swigCPtr, this), true);
  }
  
  public void setGeometry(Geometry geometry)
  {
    NMLModelModuleJNI.NMLModel_setGeometry(swigCPtr, this, Geometry.getCPtr(geometry), geometry);
  }
  
  public void setPos(MapPos pos)
  {
    NMLModelModuleJNI.NMLModel_setPos(swigCPtr, this, MapPos.getCPtr(pos), pos);
  }
  
  public MapVec getRotationAxis()
  {
    // Like getBounds, returns a new owning MapVec each call; the angle is read separately through
    // getRotationAngle.
    return new MapVec(NMLModelModuleJNI.NMLModel_getRotationAxis(swigCPtr, this), true);
  }
  
  public float getRotationAngle()
  {
    return NMLModelModuleJNI.NMLModel_getRotationAngle(swigCPtr, this);
  }
  
  public void setRotation(MapVec axis, float angle)
  {
    // Axis and angle are set together in one native call; the Java side does no range check on the
    // angle.
    NMLModelModuleJNI.NMLModel_setRotation(swigCPtr, this, MapVec.getCPtr(axis), axis, angle);
  }
  
  public float getScale()
  {
    return NMLModelModuleJNI.NMLModel_getScale(swigCPtr, this);
  }
  
  public void setScale(float scale)
  {
    // The scale goes to native code unchanged, with no check here for zero or negative values.
    NMLModelModuleJNI.NMLModel_setScale(swigCPtr, this, scale);
  }
  
  public String swigGetClassName() {
    return NMLModelModuleJNI.NMLModel_swigGetClassName(swigCPtr, this); }
  
  public Object swigGetDirectorObject() { return NMLModelModuleJNI.NMLModel_swigGetDirectorObject(swigCPtr, this); }
  
}
