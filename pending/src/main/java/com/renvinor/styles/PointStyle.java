/*
 * Wraps a native point style (colour, bitmap, size and click size) in a Java object that keeps the
 * native pointer in swigCPtr and gives Style a pointer upcast to its own type. Every getter goes
 * straight through PointStyleModuleJNI on each call, so no value is cached on the Java side.
 * Native memory is released at most once, by delete(), which runs either when called or from
 * finalize(). swigCreatePolymorphicInstance turns a raw pointer coming back from native code into
 * the most specific Java wrapper.
 */
package com.renvinor.styles;

import com.renvinor.graphics.Bitmap;
import com.renvinor.graphics.Color;
import com.renvinor.utils.Log;

public class PointStyle extends Style {
  /**
   * Native address of this object as a PointStyle, kept apart from the upcast address held by
   * Style; it becomes 0 after delete(), and the accessors pass it on as is.
   */
  private long swigCPtr;
  
  public PointStyle(long cPtr, boolean cMemoryOwn) {
    // The superclass gets the pointer converted to its own type, while this class keeps the
    // unconverted one for its own native calls.
    super(PointStyleModuleJNI.PointStyle_SWIGSmartPtrUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }
  
  public static long getCPtr(PointStyle obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @Override
  protected void finalize() {
    delete();
  }

  @Override
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        // Ownership is cleared before the native free, so a second delete(), for example from
        // finalize() after an explicit call, skips the free and only zeroes state.
        swigCMemOwn = false;
        PointStyleModuleJNI.delete_PointStyle(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

    /**
     * Resolves a pointer in a fixed order: 0 gives null, then a Java object already attached to
     * the native style is returned as is, and only then is com.renvinor.styles plus the native
     * class name loaded and built through its (long, boolean) constructor. Any exception,
     * including a class that is not a PointStyle, is logged and yields null.
     */
    public static PointStyle swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
  		if (cPtr == 0) {
  			return null;
  		}
  		Object obj = PointStyleModuleJNI.PointStyle_swigGetDirectorObject(cPtr, null);
  		if (obj != null) {
  			return (PointStyle)obj;
  		}
  		String className = PointStyleModuleJNI.PointStyle_swigGetClassName(cPtr, null);
  		try {
  			Class<?> clazz = Class.forName("com.renvinor.styles." + className);
  			Class<?>[] params = new Class<?>[]{Long.TYPE, Boolean.TYPE}; 
  			Object[] args = new Object[] {cPtr, cMemoryOwn};
  			return (PointStyle)clazz.getDeclaredConstructor(params).newInstance(args);
  		} catch (Exception e) {
  			Log.error("Renvinor SDK: Could not instantiate class: " + className + " error: " + e.getMessage());
  			return null;
  		}
  	}
  
  public PointStyle(Color color, Bitmap bitmap, float size, float clickSize) {
    // Each argument is sent as its native pointer together with its Java wrapper, and the new
    // native style is taken as owned, so this wrapper frees it.
    this(PointStyleModuleJNI.new_PointStyle(Color.getCPtr(color), color, Bitmap.getCPtr(bitmap), bitmap, size, clickSize), true);
  }

  public Bitmap getBitmap() {
    long cPtr = PointStyleModuleJNI.PointStyle_getBitmap(swigCPtr, this);
    // Each call builds a fresh Bitmap wrapper that owns the returned pointer, so two calls never
    // yield the same Java object.
    return (cPtr == 0) ? null : new Bitmap(cPtr, true);
  }

  public float getClickSize() {
    return PointStyleModuleJNI.PointStyle_getClickSize(swigCPtr, this);
  }

  public float getSize() {
    return PointStyleModuleJNI.PointStyle_getSize(swigCPtr, this);
  }

  public java.lang.String swigGetClassName() {
    return PointStyleModuleJNI.PointStyle_swigGetClassName(swigCPtr, this);
  }

  public java.lang.Object swigGetDirectorObject() {
    return PointStyleModuleJNI.PointStyle_swigGetDirectorObject(swigCPtr, this);
  }

}
