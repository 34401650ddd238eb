/*
 * Wraps a native 3D polygon style built from a single colour, keeping its own pointer in swigCPtr
 * and passing an upcast pointer to Style. delete() releases native memory at most once and is also
 * run from finalize(). swigCreatePolymorphicInstance maps a native pointer to either the Java
 * object already attached to it or a newly built wrapper of the class the native side names.
 */
package com.renvinor.styles;

import com.renvinor.graphics.Color;
import com.renvinor.utils.Log;

public class Polygon3DStyle extends Style {
  private long swigCPtr;
  
  public Polygon3DStyle(long cPtr, boolean cMemoryOwn) {
    super(Polygon3DStyleModuleJNI.Polygon3DStyle_SWIGSmartPtrUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }
  
  public static long getCPtr(Polygon3DStyle obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @Override
  protected void finalize() {
    delete();
  }

  @Override
  public synchronized void delete() {
    // A 0 pointer means delete() already ran, so only the superclass cleanup is repeated.
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        // The flag is cleared first so the native object is never freed twice, even when
        // finalize() follows an explicit delete().
        swigCMemOwn = false;
        Polygon3DStyleModuleJNI.delete_Polygon3DStyle(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

    /**
     * An attached Java object wins over building a new wrapper, so a pointer that already has one
     * never gets a second; reflection errors, or a class that is not a Polygon3DStyle, end in a
     * logged null.
     */
    public static Polygon3DStyle swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
  		if (cPtr == 0) {
  			return null;
  		}
  		Object obj = Polygon3DStyleModuleJNI.Polygon3DStyle_swigGetDirectorObject(cPtr, null);
  		if (obj != null) {
  			return (Polygon3DStyle)obj;
  		}
  		String className = Polygon3DStyleModuleJNI.Polygon3DStyle_swigGetClassName(cPtr, null);
  		try {
  			Class<?> clazz = Class.forName("com.renvinor.styles." + className);
  			Class<?>[] params = new Class<?>[]{Long.TYPE, Boolean.TYPE}; 
  			Object[] args = new Object[] {cPtr, cMemoryOwn};
  			return (Polygon3DStyle)clazz.getDeclaredConstructor(params).newInstance(args);
  		} catch (Exception e) {
  			Log.error("Renvinor SDK: Could not instantiate class: " + className + " error: " + e.getMessage());
  			return null;
  		}
  	}
  
  public Polygon3DStyle(Color color) {
    // The new native style is created as owned, so this wrapper frees it on delete().
    this(Polygon3DStyleModuleJNI.new_Polygon3DStyle(Color.getCPtr(color), color), true);
  }

  public java.lang.String swigGetClassName() {
    return Polygon3DStyleModuleJNI.Polygon3DStyle_swigGetClassName(swigCPtr, this);
  }

  public java.lang.Object swigGetDirectorObject() {
    return Polygon3DStyleModuleJNI.Polygon3DStyle_swigGetDirectorObject(swigCPtr, this);
  }

}
