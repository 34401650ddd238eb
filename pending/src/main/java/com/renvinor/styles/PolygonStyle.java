/*
 * Wraps a native polygon style made from a colour, a bitmap and a LineStyle, keeping its own
 * pointer in swigCPtr and an upcast one in Style. getBitmap and getLineStyle fetch native pointers
 * on every call and wrap them again; the line style goes through LineStyle's polymorphic factory
 * so that a native subclass gets its matching Java class. delete() frees the native style once and
 * finalize() calls it as well.
 */
package com.renvinor.styles;

import com.renvinor.graphics.Bitmap;
import com.renvinor.graphics.Color;
import com.renvinor.utils.Log;

public class PolygonStyle extends Style {
  private long swigCPtr;
  
  /**
   * The upcast pointer goes to Style, while swigCPtr keeps the pointer this class passes to
   * PolygonStyleModuleJNI.
   */
  public PolygonStyle(long cPtr, boolean cMemoryOwn) {
    super(PolygonStyleModuleJNI.PolygonStyle_SWIGSmartPtrUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }
  
  public static long getCPtr(PolygonStyle obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @Override
  protected void finalize() {
    delete();
  }

  @Override
  public synchronized void delete() {
    if (swigCPtr != 0) {
      // Only an owning wrapper frees the native style, and clearing the flag first makes every
      // later delete() skip the free.
      if (swigCMemOwn) {
        swigCMemOwn = false;
        PolygonStyleModuleJNI.delete_PolygonStyle(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

    /**
     * A 0 pointer gives null, an attached Java object is returned unchanged, otherwise the native
     * class name selects a class here with a (long, boolean) constructor; a missing class or wrong
     * type is logged and returns null.
     */
    public static PolygonStyle swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
  		if (cPtr == 0) {
  			return null;
  		}
  		Object obj = PolygonStyleModuleJNI.PolygonStyle_swigGetDirectorObject(cPtr, null);
  		if (obj != null) {
  			return (PolygonStyle)obj;
  		}
  		String className = PolygonStyleModuleJNI.PolygonStyle_swigGetClassName(cPtr, null);
  		try {
  			Class<?> clazz = Class.forName("com.renvinor.styles." + className);
  			Class<?>[] params = new Class<?>[]{Long.TYPE, Boolean.TYPE}; 
  			Object[] args = new Object[] {cPtr, cMemoryOwn};
  			return (PolygonStyle)clazz.getDeclaredConstructor(params).newInstance(args);
  		} catch (Exception e) {
  			Log.error("Renvinor SDK: Could not instantiate class: " + className + " error: " + e.getMessage());
  			return null;
  		}
  	}
  
  public PolygonStyle(Color color, Bitmap bitmap, LineStyle lineStyle) {
    // Each argument goes as its native pointer together with its Java wrapper, and the resulting
    // native style is owned by this object.
    this(PolygonStyleModuleJNI.new_PolygonStyle(Color.getCPtr(color), color, Bitmap.getCPtr(bitmap), bitmap, LineStyle.getCPtr(lineStyle), lineStyle), true);
  }

  public Bitmap getBitmap() {
    long cPtr = PolygonStyleModuleJNI.PolygonStyle_getBitmap(swigCPtr, this);
    // 0 means no bitmap and gives null; otherwise a new owning Bitmap wrapper is made on each
    // call.
    return (cPtr == 0) ? null : new Bitmap(cPtr, true);
  }

  public LineStyle getLineStyle() {
    long cPtr = PolygonStyleModuleJNI.PolygonStyle_getLineStyle(swigCPtr, this);
    // Uses the factory rather than a constructor, so the result has the runtime type the native
    // style reports, or is the Java object already attached to it.
    return (cPtr == 0) ? null : LineStyle.swigCreatePolymorphicInstance(cPtr, true);
  }

  public java.lang.String swigGetClassName() {
    return PolygonStyleModuleJNI.PolygonStyle_swigGetClassName(swigCPtr, this);
  }

  public java.lang.Object swigGetDirectorObject() {
    return PolygonStyleModuleJNI.PolygonStyle_swigGetDirectorObject(swigCPtr, this);
  }

}
