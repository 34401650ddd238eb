/*
 * Wraps a native style by its address and frees it through StyleModuleJNI at most once, only when
 * this wrapper owns it. swigCreatePolymorphicInstance turns a raw address into the most specific
 * wrapper: a director object if the native side returns one, otherwise the class in this package
 * named by the native class name, built through its (long, boolean) constructor. Equality and
 * hashing use the address alone.
 */
package com.renvinor.styles;

import com.renvinor.graphics.Color;
import com.renvinor.utils.Log;

/** The style for a vector element, defining feature appearance and other display attributes. */
public class Style {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  public Style(long cPtr, boolean cMemoryOwn) {
  
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * Get memory address of C++ object.
   */
  public static long getCPtr(Style obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Force immediate release of C++ object. May corrupt memory if C++ object is still used afterwards.
   */
  public synchronized void delete() {
    // Because the address is zeroed below, repeated delete calls, including the one from finalize,
    // do nothing.
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        StyleModuleJNI.delete_Style(swigCPtr);
      }
      // Cleared even when not owned, so a borrowed wrapper drops the address without freeing it.
      swigCPtr = 0;
    }
  }
  public static Style swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    if (cPtr == 0) {
      return null;
    }
    Object director = StyleModuleJNI.Style_swigGetDirectorObject(cPtr, null);
    if (director != null) {
      return (Style)director;
    }

    String swigClassName = StyleModuleJNI.Style_swigGetClassName(cPtr, null);

    try {
      // For a native class name of TextStyle this loads com.renvinor.styles.TextStyle.
      Class<?> jClass = Class.forName("com.renvinor.styles." + swigClassName);
      Class[] swigParamTypes = new Class[2];
      swigParamTypes[0] = long.class;
      swigParamTypes[1] = boolean.class;
      java.lang.reflect.Constructor<?> ctr = jClass.getDeclaredConstructor(swigParamTypes);
      Object[] swigConstructArgs = new Object[2];
      swigConstructArgs[0] = cPtr;
      swigConstructArgs[1] = cMemoryOwn;
      return (Style)ctr.newInstance(swigConstructArgs);
    } catch (Exception e) {
      // A missing class or constructor, a failed cast or a throwing constructor is logged and
      // yields null instead of an exception.
      Log.error("Renvinor SDK: Could not instantiate class: " + swigClassName + " error: " + e.getMessage());
      return null;
    }
  }


  public boolean equals(Object obj) {
    boolean equal = false;
    if (obj instanceof Style)
      equal = ((Style)obj).swigCPtr == this.swigCPtr;
    return equal;
  }

  public int hashCode() {
    return (int)swigCPtr;
  }

  public Color getColor() {
    return new Color(StyleModuleJNI.Style_getColor(swigCPtr, this), true);
  }

  public String swigGetClassName() {
    return StyleModuleJNI.Style_swigGetClassName(swigCPtr, this);
  }

  public Object swigGetDirectorObject() {
    return StyleModuleJNI.Style_swigGetDirectorObject(swigCPtr, this);
  }

}
