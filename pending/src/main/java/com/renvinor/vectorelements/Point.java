/*
 * Wraps a native point element built from a point geometry or a map position plus a point style,
 * with getters and setters for geometry, position and style. Every call passes swigCPtr and this
 * object to PointModuleJNI. Geometry and style getters return null on a 0 pointer; the position
 * getter always wraps a new MapPos. The pointer is upcast once for VectorElement, and delete()
 * frees this level before the base.
 */
package com.renvinor.vectorelements;

import com.renvinor.core.MapPos;
import com.renvinor.geometry.PointGeometry;
import com.renvinor.styles.PointStyle;
import com.renvinor.utils.Log;

public class Point extends VectorElement {
  /**
   * Pointer to the native Point; the base class keeps its own upcast copy.
   */
  private long swigCPtr;
  
  public Point(long cPtr, boolean cMemoryOwn) {
    // VectorElement receives the upcast pointer so base-class calls address the same native object
    // through its base type.
    super(PointModuleJNI.Point_SWIGSmartPtrUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }
  
  public static long getCPtr(Point obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  protected void finalize() {
    delete();
  }
  
  /**
   * Owned memory is freed once: the flag is cleared before the native delete and the pointer
   * zeroed, so finalize() after an explicit delete() reaches only super.delete().
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        PointModuleJNI.delete_Point(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }
  /**
   * The bound Java object is returned if present. Otherwise the reported name is resolved in this
   * package, so "Point" loads com.renvinor.vectorelements.Point. A 0 pointer, an unknown class, a
   * missing (long, boolean) constructor or a failing constructor gives null, with failures logged.
   */
  @android.annotation.SuppressLint("UseValueOf")
  public static Point swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    if (cPtr == 0) return null;
    java.lang.Object o = PointModuleJNI.Point_swigGetDirectorObject(cPtr, null);
    if (o != null) return (Point)o;
    String name = PointModuleJNI.Point_swigGetClassName(cPtr, null);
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
    Point polymorphicClass = null;
    try {
      polymorphicClass = (Point)constructor.newInstance(argv);
    } catch (Exception e) {
      Log.error("Renvinor SDK: Could not instantiate class: " + name + " error: " + e.getMessage());
    }
    return polymorphicClass;
  }

  
  public Point(PointGeometry geometry, PointStyle style)
  {
    // The new native point is owned by this wrapper (true); a null geometry or style is sent as
    // pointer 0.
    this(PointModuleJNI.new_Point__SWIG_0(PointGeometry.getCPtr(geometry), geometry, PointStyle.getCPtr(style), style), true);
  }
  
  public Point(MapPos pos, PointStyle style)
  {
    this(PointModuleJNI.new_Point__SWIG_1(MapPos.getCPtr(pos), pos, PointStyle.getCPtr(style), style), true);
  }
  
  public PointGeometry getGeometry()
  {
    long cPtr = PointModuleJNI.Point_getGeometry(swigCPtr, this);
    // A 0 result becomes null; otherwise the concrete geometry subclass owns the pointer.
    return (cPtr == 0) ? null : PointGeometry.swigCreatePolymorphicInstance(cPtr, true);
  }
  
  public void setGeometry(PointGeometry geometry)
  {
    PointModuleJNI.Point_setGeometry(swigCPtr, this, PointGeometry.getCPtr(geometry), geometry);
  }
  
  public MapPos getPos()
  {
    // Unlike getGeometry there is no 0 check; a new MapPos owning the returned pointer is built on
    // every call.
    return new MapPos(PointModuleJNI.Point_getPos(swigCPtr, this), true);
  }
  
  public void setPos(MapPos pos)
  {
    PointModuleJNI.Point_setPos(swigCPtr, this, MapPos.getCPtr(pos), pos);
  }
  
  public PointStyle getStyle()
  {
    long cPtr = PointModuleJNI.Point_getStyle(swigCPtr, this);
    // A 0 result becomes null; otherwise the style wrapper owns the pointer.
    return (cPtr == 0) ? null : PointStyle.swigCreatePolymorphicInstance(cPtr, true);
  }
  
  public void setStyle(PointStyle style)
  {
    PointModuleJNI.Point_setStyle(swigCPtr, this, PointStyle.getCPtr(style), style);
  }
  
  public String swigGetClassName() {
    return PointModuleJNI.Point_swigGetClassName(swigCPtr, this); }
  
  public Object swigGetDirectorObject() { return PointModuleJNI.Point_swigGetDirectorObject(swigCPtr, this); }
  
}
