/*
 * Wraps a native, mutable label style builder: setters write each value straight to the native
 * object, getters read it back, and buildStyle asks the native builder for a LabelStyle. Nothing
 * is cached on the Java side. Every call sends swigCPtr and this to LabelStyleBuilderModuleJNI,
 * while the superclass gets the address from LabelStyleBuilder_SWIGSmartPtrUpcast.
 */
package com.renvinor.styles;

import com.renvinor.utils.Log;

public class LabelStyleBuilder extends BillboardStyleBuilder {
  private long swigCPtr;

  public LabelStyleBuilder(long cPtr, boolean cMemoryOwn) {
    super(LabelStyleBuilderModuleJNI.LabelStyleBuilder_SWIGSmartPtrUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }
	
  public static long getCPtr(LabelStyleBuilder obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * The native builder is released only if owned; ownership is cleared before the call and
   * swigCPtr drops to 0, so repeat calls from user code or finalize skip it.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        LabelStyleBuilderModuleJNI.delete_LabelStyleBuilder(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }
  
  /**
   * Null for address 0; else the native side's own Java object if any, else an instance of
   * com.renvinor.styles plus the reported class name built with its (long, boolean) constructor. A
   * missing class or constructor is logged and returns null.
   */
  public static LabelStyleBuilder swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    if (cPtr == 0) {
      return null;
    }
    LabelStyleBuilder swigRetDirObj = (LabelStyleBuilder)LabelStyleBuilderModuleJNI.LabelStyleBuilder_swigGetDirectorObject(cPtr, null);
    if (swigRetDirObj != null) {
      return swigRetDirObj;
    } else {
      String swigClassName = LabelStyleBuilderModuleJNI.LabelStyleBuilder_swigGetClassName(cPtr, null);
      try {
        Class<?> jClass = Class.forName("com.renvinor.styles." + swigClassName);
        java.lang.reflect.Constructor<?> jConstructor = jClass.getDeclaredConstructor(new Class[] {Long.TYPE, Boolean.TYPE});
        Object jResult = jConstructor.newInstance(new Object[] {cPtr, cMemoryOwn});
        return (LabelStyleBuilder)jResult;
      } catch (Exception e) {
        Log.error("Renvinor SDK: Could not instantiate class: " + swigClassName + " error: " + e.getMessage());
        return null;
      }
    }
  }

  public LabelStyleBuilder() {
    this(LabelStyleBuilderModuleJNI.new_LabelStyleBuilder(), true);
  }

  public float getAnchorPointX() {
    return LabelStyleBuilderModuleJNI.LabelStyleBuilder_getAnchorPointX(swigCPtr, this);
  }

  public void setAnchorPointX(float anchorPointX) {
    LabelStyleBuilderModuleJNI.LabelStyleBuilder_setAnchorPointX(swigCPtr, this, anchorPointX);
  }

  public float getAnchorPointY() {
    return LabelStyleBuilderModuleJNI.LabelStyleBuilder_getAnchorPointY(swigCPtr, this);
  }

  public void setAnchorPointY(float anchorPointY) {
    LabelStyleBuilderModuleJNI.LabelStyleBuilder_setAnchorPointY(swigCPtr, this, anchorPointY);
  }

  /**
   * Sets both coordinates in one native call instead of two separate ones.
   */
  public void setAnchorPoint(float anchorPointX, float anchorPointY) {
    LabelStyleBuilderModuleJNI.LabelStyleBuilder_setAnchorPoint(swigCPtr, this, anchorPointX, anchorPointY);
  }

  public boolean isFlippable() {
    return LabelStyleBuilderModuleJNI.LabelStyleBuilder_isFlippable(swigCPtr, this);
  }

  public void setFlippable(boolean flip) {
    LabelStyleBuilderModuleJNI.LabelStyleBuilder_setFlippable(swigCPtr, this, flip);
  }

  public BillboardOrientation getOrientationMode() {
    // Converts the stored int back through swigToEnum, which throws IllegalArgumentException for
    // an unmatched value.
    return BillboardOrientation.swigToEnum(LabelStyleBuilderModuleJNI.LabelStyleBuilder_getOrientationMode(swigCPtr, this));
  }

  public void setOrientationMode(BillboardOrientation orientationMode) {
    // A null orientationMode fails with NullPointerException before reaching native code, because
    // swigValue() is called on it.
    LabelStyleBuilderModuleJNI.LabelStyleBuilder_setOrientationMode(swigCPtr, this, orientationMode.swigValue());
  }

  public BillboardScaling getScalingMode() {
    return BillboardScaling.swigToEnum(LabelStyleBuilderModuleJNI.LabelStyleBuilder_getScalingMode(swigCPtr, this));
  }

  public void setScalingMode(BillboardScaling scalingMode) {
    LabelStyleBuilderModuleJNI.LabelStyleBuilder_setScalingMode(swigCPtr, this, scalingMode.swigValue());
  }

  public LabelStyle buildStyle() {
    long cPtr = LabelStyleBuilderModuleJNI.LabelStyleBuilder_buildStyle(swigCPtr, this);
    // The built style is returned as an owned LabelStyle; address 0 becomes null.
    return (cPtr == 0) ? null : LabelStyle.swigCreatePolymorphicInstance(cPtr, true);
  }

  public String swigGetClassName() {
    return LabelStyleBuilderModuleJNI.LabelStyleBuilder_swigGetClassName(swigCPtr, this);
  }

  public Object swigGetDirectorObject() {
    return LabelStyleBuilderModuleJNI.LabelStyleBuilder_swigGetDirectorObject(swigCPtr, this);
  }

}
