/*
 * Wraps a native label style whose settings are fixed at construction; afterwards the class only
 * reads them back. Each call forwards swigCPtr and this to LabelStyleModuleJNI, and enum-valued
 * settings cross as ints, converted with swigValue going in and swigToEnum coming out. Ownership
 * and delete follow the same rules as the other wrappers, with the superclass receiving the upcast
 * address.
 */
package com.renvinor.styles;

import com.renvinor.graphics.Color;
import com.renvinor.utils.Log;

public class LabelStyle extends BillboardStyle {
  private long swigCPtr;

  public LabelStyle(long cPtr, boolean cMemoryOwn) {
    super(LabelStyleModuleJNI.LabelStyle_SWIGSmartPtrUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }
	
  public static long getCPtr(LabelStyle obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Runs the native delete only when owned and zeroes swigCPtr, so a second call does nothing
   * before reaching the superclass delete.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        LabelStyleModuleJNI.delete_LabelStyle(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }
  
  /**
   * Returns the Java object the native side already holds for the address, otherwise reflects
   * com.renvinor.styles plus the native class name through its (long, boolean) constructor;
   * failures are logged and give null.
   */
  public static LabelStyle swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    if (cPtr == 0) {
      return null;
    }
    LabelStyle swigRetDirObj = (LabelStyle)LabelStyleModuleJNI.LabelStyle_swigGetDirectorObject(cPtr, null);
    if (swigRetDirObj != null) {
      return swigRetDirObj;
    } else {
      String swigClassName = LabelStyleModuleJNI.LabelStyle_swigGetClassName(cPtr, null);
      try {
        Class<?> jClass = Class.forName("com.renvinor.styles." + swigClassName);
        java.lang.reflect.Constructor<?> jConstructor = jClass.getDeclaredConstructor(new Class[] {Long.TYPE, Boolean.TYPE});
        Object jResult = jConstructor.newInstance(new Object[] {cPtr, cMemoryOwn});
        return (LabelStyle)jResult;
      } catch (Exception e) {
        Log.error("Renvinor SDK: Could not instantiate class: " + swigClassName + " error: " + e.getMessage());
        return null;
      }
    }
  }

  public LabelStyle(Color color, float anchorPointX, float anchorPointY, boolean flippable, boolean orthogonal, float width, float height, int clickRange, boolean billboard, float viewRotateX, float viewRotateY, boolean tilted, BillboardOrientation orientationMode, BillboardScaling scalingMode) {
    // orientationMode and scalingMode must not be null, because swigValue() is called on them
    // before the native call; the new native style is owned by this wrapper.
    this(LabelStyleModuleJNI.new_LabelStyle(Color.getCPtr(color), color, anchorPointX, anchorPointY, flippable, orthogonal, width, height, clickRange, billboard, viewRotateX, viewRotateY, tilted, orientationMode.swigValue(), scalingMode.swigValue()), true);
  }

  public float getAnchorPointX() {
    return LabelStyleModuleJNI.LabelStyle_getAnchorPointX(swigCPtr, this);
  }

  public float getAnchorPointY() {
    return LabelStyleModuleJNI.LabelStyle_getAnchorPointY(swigCPtr, this);
  }

  public boolean isFlippable() {
    return LabelStyleModuleJNI.LabelStyle_isFlippable(swigCPtr, this);
  }

  public BillboardOrientation getOrientationMode() {
    // Throws IllegalArgumentException if the native int matches no BillboardOrientation constant.
    return BillboardOrientation.swigToEnum(LabelStyleModuleJNI.LabelStyle_getOrientationMode(swigCPtr, this));
  }

  public BillboardScaling getScalingMode() {
    return BillboardScaling.swigToEnum(LabelStyleModuleJNI.LabelStyle_getScalingMode(swigCPtr, this));
  }

  public String swigGetClassName() {
    return LabelStyleModuleJNI.LabelStyle_swigGetClassName(swigCPtr, this);
  }

  public Object swigGetDirectorObject() {
    return LabelStyleModuleJNI.LabelStyle_swigGetDirectorObject(swigCPtr, this);
  }

}
