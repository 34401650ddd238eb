/*
 * Wraps a native marker, a Billboard subclass paired with a MarkerStyle, built from another
 * billboard, a geometry or a single map position. Calls pass swigCPtr and this object to
 * MarkerModuleJNI. The pointer is upcast once for the Billboard base, and delete() releases this
 * level before the base level. Only the style can be read back and replaced here.
 */
package com.renvinor.vectorelements;

import com.renvinor.core.MapPos;
import com.renvinor.geometry.Geometry;
import com.renvinor.styles.MarkerStyle;
import com.renvinor.utils.Log;

public class Marker extends Billboard {
  private long swigCPtr;
  
  public Marker(long cPtr, boolean cMemoryOwn) {
    // Billboard receives the upcast pointer for its own calls, while swigCPtr keeps the Marker
    // view of the same object.
    super(MarkerModuleJNI.Marker_SWIGSmartPtrUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }
  
  public static long getCPtr(Marker obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  protected void finalize() {
    delete();
  }
  
  /**
   * Owned memory is freed once: clearing the flag first and zeroing the pointer make a later
   * finalize() skip this block and go straight to super.delete().
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        MarkerModuleJNI.delete_Marker(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }
  /**
   * The already bound Java object wins. Otherwise the reported class name is resolved inside this
   * package, so "Marker" yields com.renvinor.vectorelements.Marker. Null comes back for a 0 pointer
   * and, after logging, for any lookup or construction failure.
   */
  @android.annotation.SuppressLint("UseValueOf")
  public static Marker swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    if (cPtr == 0) return null;
    java.lang.Object o = MarkerModuleJNI.Marker_swigGetDirectorObject(cPtr, null);
    if (o != null) return (Marker)o;
    String name = MarkerModuleJNI.Marker_swigGetClassName(cPtr, null);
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
    Marker polymorphicClass = null;
    try {
      polymorphicClass = (Marker)constructor.newInstance(argv);
    } catch (Exception e) {
      Log.error("Renvinor SDK: Could not instantiate class: " + name + " error: " + e.getMessage());
    }
    return polymorphicClass;
  }

  
  public Marker(Billboard billboard, MarkerStyle style)
  {
    // Uses the other billboard's pointer; a null billboard or style is sent as 0.
    this(MarkerModuleJNI.new_Marker__SWIG_0(Billboard.getCPtr(billboard), billboard, MarkerStyle.getCPtr(style), style), true);
  }
  
  public Marker(Geometry geometry, MarkerStyle style)
  {
    this(MarkerModuleJNI.new_Marker__SWIG_1(Geometry.getCPtr(geometry), geometry, MarkerStyle.getCPtr(style), style), true);
  }
  
  public Marker(MapPos pos, MarkerStyle style)
  {
    this(MarkerModuleJNI.new_Marker__SWIG_2(MapPos.getCPtr(pos), pos, MarkerStyle.getCPtr(style), style), true);
  }
  
  public MarkerStyle getStyle()
  {
    long cPtr = MarkerModuleJNI.Marker_getStyle(swigCPtr, this);
    // A 0 result becomes null; otherwise the style wrapper owns the returned pointer.
    return (cPtr == 0) ? null : MarkerStyle.swigCreatePolymorphicInstance(cPtr, true);
  }
  
  public void setStyle(MarkerStyle style)
  {
    MarkerModuleJNI.Marker_setStyle(swigCPtr, this, MarkerStyle.getCPtr(style), style);
  }
  
  public String swigGetClassName() {
    return MarkerModuleJNI.Marker_swigGetClassName(swigCPtr, this); }
  
  public Object swigGetDirectorObject() { return MarkerModuleJNI.Marker_swigGetDirectorObject(swigCPtr, this); }
  
}
