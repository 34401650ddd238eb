/*
 * Wraps a native line element so Java code can build it from a line geometry or a list of map
 * positions plus a style, then read or replace those parts. Every call passes the raw pointer in
 * swigCPtr, along with this object, to the static natives in LineModuleJNI. Native objects that
 * come back are wrapped as handles that own their pointer. After delete() the pointer is 0, so any
 * later call hands 0 to native code.
 */
package com.renvinor.vectorelements;

import com.renvinor.geometry.LineGeometry;
import com.renvinor.styles.LineStyle;
import com.renvinor.utils.Log;
import com.renvinor.wrappedcommons.MapPosVector;

public class Line extends VectorElement {
  /**
   * Pointer to the native object typed as Line; VectorElement keeps its own upcast copy, and
   * delete() releases this one before the base one.
   */
  private long swigCPtr;
  
  public Line(long cPtr, boolean cMemoryOwn) {
    // The base class gets the pointer upcast to its own type while swigCPtr keeps the Line view,
    // so both levels address the same native object.
    super(LineModuleJNI.Line_SWIGSmartPtrUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }
  
  public static long getCPtr(Line obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  protected void finalize() {
    delete();
  }
  
  /**
   * Native memory is freed only if this wrapper owns it. The flag is cleared before the native
   * delete and the pointer is zeroed, so a second call, e.g. finalize() after an explicit
   * delete(), skips straight to super.delete().
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        LineModuleJNI.delete_Line(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }
  /**
   * Returns the Java object already bound to the native one if there is one. Otherwise it loads
   * the class the native side reports by name, in this package only, and calls its (long, boolean)
   * constructor; a reported name "Line" loads com.renvinor.vectorelements.Line. A 0 pointer gives
   * null, and a missing class, a missing constructor or a failing constructor is logged and also
   * gives null.
   */
  @android.annotation.SuppressLint("UseValueOf")
  public static Line swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    if (cPtr == 0) return null;
    java.lang.Object o = LineModuleJNI.Line_swigGetDirectorObject(cPtr, null);
    if (o != null) return (Line)o;
    String name = LineModuleJNI.Line_swigGetClassName(cPtr, null);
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
    Line polymorphicClass = null;
    try {
      polymorphicClass = (Line)constructor.newInstance(argv);
    } catch (Exception e) {
      Log.error("Renvinor SDK: Could not instantiate class: " + name + " error: " + e.getMessage());
    }
    return polymorphicClass;
  }

  
  public Line(LineGeometry geometry, LineStyle style)
  {
    // Creates a native line that this wrapper owns (true); a null geometry or style is sent as
    // pointer 0.
    this(LineModuleJNI.new_Line__SWIG_0(LineGeometry.getCPtr(geometry), geometry, LineStyle.getCPtr(style), style), true);
  }
  
  public Line(MapPosVector poses, LineStyle style)
  {
    this(LineModuleJNI.new_Line__SWIG_1(MapPosVector.getCPtr(poses), poses, LineStyle.getCPtr(style), style), true);
  }
  
  public LineGeometry getGeometry()
  {
    long cPtr = LineModuleJNI.Line_getGeometry(swigCPtr, this);
    // A 0 result means no geometry and becomes null; otherwise the concrete geometry subclass is
    // built and owns the pointer.
    return (cPtr == 0) ? null : LineGeometry.swigCreatePolymorphicInstance(cPtr, true);
  }
  
  public void setGeometry(LineGeometry geometry)
  {
    LineModuleJNI.Line_setGeometry(swigCPtr, this, LineGeometry.getCPtr(geometry), geometry);
  }
  
  public MapPosVector getPoses()
  {
    // The new vector wrapper owns the native vector it receives, so it is released with that
    // wrapper, not with this line.
    return new MapPosVector(LineModuleJNI.Line_getPoses(swigCPtr, this), true);
  }
  
  public void setPoses(MapPosVector poses)
  {
    LineModuleJNI.Line_setPoses(swigCPtr, this, MapPosVector.getCPtr(poses), poses);
  }
  
  public LineStyle getStyle()
  {
    long cPtr = LineModuleJNI.Line_getStyle(swigCPtr, this);
    return (cPtr == 0) ? null : LineStyle.swigCreatePolymorphicInstance(cPtr, true);
  }
  
  public void setStyle(LineStyle style)
  {
    LineModuleJNI.Line_setStyle(swigCPtr, this, LineStyle.getCPtr(style), style);
  }
  
  public String swigGetClassName() {
    return LineModuleJNI.Line_swigGetClassName(swigCPtr, this); }
  
  public Object swigGetDirectorObject() { return LineModuleJNI.Line_swigGetDirectorObject(swigCPtr, this); }
  
}
