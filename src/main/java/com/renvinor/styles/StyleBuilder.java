/*
 * Wraps a native style builder by its address and exposes its color, with the same release rule as
 * Style: delete frees the native object through StyleBuilderModuleJNI only when owned, then zeroes
 * the address. swigCreatePolymorphicInstance picks the most specific wrapper, from a director
 * object or by reflection on the native class name.
 */
package com.renvinor.styles;

import com.renvinor.graphics.Color;
import com.renvinor.utils.Log;

/** The basic style builder element. */
public class StyleBuilder {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  public StyleBuilder(long cPtr, boolean cMemoryOwn) {
  
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * Get memory address of C++ object.
   */
  public static long getCPtr(StyleBuilder obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Runs delete when the wrapper is collected, so an owned builder is freed even without an
   * explicit call.
   */
  protected void finalize() {
    delete();
  }

  /**
   * Force immediate release of C++ object. May corrupt memory if C++ object is still used afterwards.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        StyleBuilderModuleJNI.delete_StyleBuilder(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
  public static StyleBuilder swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    if (cPtr == 0) {
      return null;
    }
    Object director = StyleBuilderModuleJNI.StyleBuilder_swigGetDirectorObject(cPtr, null);
    if (director != null) {
      return (StyleBuilder)director;
    }

    String swigClassName = StyleBuilderModuleJNI.StyleBuilder_swigGetClassName(cPtr, null);

    try {
      Class<?> jClass = Class.forName("com.renvinor.styles." + swigClassName);
      Class[] swigParamTypes = new Class[2];
      swigParamTypes[0] = long.class;
      swigParamTypes[1] = boolean.class;
      java.lang.reflect.Constructor<?> ctr = jClass.getDeclaredConstructor(swigParamTypes);
      Object[] swigConstructArgs = new Object[2];
      swigConstructArgs[0] = cPtr;
      swigConstructArgs[1] = cMemoryOwn;
      // The cast throws inside the try if the named class is not a StyleBuilder, which ends in the
      // logged null.
      return (StyleBuilder)ctr.newInstance(swigConstructArgs);
    } catch (Exception e) {
      Log.error("Renvinor SDK: Could not instantiate class: " + swigClassName + " error: " + e.getMessage());
      return null;
    }
  }


  public boolean equals(Object obj) {
    boolean equal = false;
    if (obj instanceof StyleBuilder)
      equal = ((StyleBuilder)obj).swigCPtr == this.swigCPtr;
    return equal;
  }

  public int hashCode() {
    // Keeps only the low 32 bits of the address; equal addresses still give equal hashes, as
    // equals requires.
    return (int)swigCPtr;
  }

  public Color getColor() {
    // The returned Color owns the address it is given, so freeing it is left to that Color.
    return new Color(StyleBuilderModuleJNI.StyleBuilder_getColor(swigCPtr, this), true);
  }

  public void setColor(Color color) {
    // Passes the Color's address together with the Color object itself.
    StyleBuilderModuleJNI.StyleBuilder_setColor(swigCPtr, this, Color.getCPtr(color), color);
  }

  public String swigGetClassName() {
    return StyleBuilderModuleJNI.StyleBuilder_swigGetClassName(swigCPtr, this);
  }

  public Object swigGetDirectorObject() {
    return StyleBuilderModuleJNI.StyleBuilder_swigGetDirectorObject(swigCPtr, this);
  }

}
