/*
 * Wraps a native billboard style builder whose setters change the native object's anchor point,
 * overlap flags, offsets, placement priority and DPI scaling through static native methods in
 * BillboardStyleBuilderModuleJNI; its getters read those values back. Ownership follows the
 * BillboardStyle pattern: this class keeps its own native address, passes an upcast one to
 * StyleBuilder, and frees the native builder at most once before StyleBuilder.delete() runs.
 * swigCreatePolymorphicInstance picks the Java subclass for a native address by the class name the
 * native side reports.
 */
package com.renvinor.styles;

import com.renvinor.utils.Log;

/**
 * Builder class for BillboardStyle objects.
*/
public class BillboardStyleBuilder extends StyleBuilder {
  /**
   * Native address of this builder, reset to 0 by delete().
   */
  private long swigCPtr;

  public BillboardStyleBuilder(long cPtr, boolean cMemoryOwn) {
    // StyleBuilder is handed the upcast address; this class keeps the original for its own native
    // calls.
    super(BillboardStyleBuilderModuleJNI.BillboardStyleBuilder_SWIGSmartPtrUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  public static long getCPtr(BillboardStyleBuilder obj) {
    // A null builder maps to address 0 rather than throwing.
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * The ownership flag is cleared before the native delete, so repeated calls and the later
   * finalizer free nothing twice; super.delete() always runs last.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        BillboardStyleBuilderModuleJNI.delete_BillboardStyleBuilder(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  /**
   * Creates correct style builder from C pointer.
   * This method allows correct polymorphic behaviour for style builder classes.
   * @param cPtr C pointer to object.
   * @param cMemoryOwn boolean flag if memory management is passed to this object.
   * @return Correct subclass instance for this C pointer.
   */
  public static BillboardStyleBuilder swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    // Address 0 means there is no native object, so no wrapper is made.
    if (cPtr == 0) {
      return null;
    }
    
    // A non-null result is the existing Java object bound to this address and is returned without
    // creating a second wrapper.
    Object director = BillboardStyleBuilderModuleJNI.BillboardStyleBuilder_swigGetDirectorObject(cPtr, null);
    if (director != null) {
      // Requested object is a director, no need to instantiate, simply return it
      return ((BillboardStyleBuilder)director);
    }

    String className = BillboardStyleBuilderModuleJNI.BillboardStyleBuilder_swigGetClassName(cPtr, null);
    try {
      // Builds com.renvinor.styles plus the reported class name through a (long, boolean)
      // constructor; any failure, including a class that is not a BillboardStyleBuilder, is
      // caught, logged and returned as null.
      Class classType = Class.forName("com.renvinor.styles." + className);
      Class[] maketypes = {long.class, boolean.class};
      Object[] v = {cPtr, cMemoryOwn};
      java.lang.reflect.Constructor maker = classType.getDeclaredConstructor(maketypes);
      // The new wrapper takes the ownership flag given here, so passing true makes it free the
      // native builder on delete().
      BillboardStyleBuilder result = (BillboardStyleBuilder)maker.newInstance(v);
      return result;
    } catch (Exception e) {
      Log.error("Renvinor SDK: Could not instantiate class: " + className + " error: " + e.getMessage());
      return null;
    }
  }


  /**
   * Gets the attach anchor point X coordinate.
   * @return The attach anchor point X coordinate.
  */
  public float getAttachAnchorPointX() {
    // Reads the value from the native builder; nothing is cached on the Java side.
    return BillboardStyleBuilderModuleJNI.BillboardStyleBuilder_getAttachAnchorPointX(swigCPtr, this);
  }

  /**
   * Sets the attach anchor point X coordinate.
   * @param value The attach anchor point X coordinate.
  */
  public void setAttachAnchorPointX(float value) {
    // Writes straight to the native builder, so a following getAttachAnchorPointX reads back
    // whatever the native side stored.
    BillboardStyleBuilderModuleJNI.BillboardStyleBuilder_setAttachAnchorPointX(swigCPtr, this, value);
  }

  /**
   * Gets the attach anchor point Y coordinate.
   * @return The attach anchor point Y coordinate.
  */
  public float getAttachAnchorPointY() {
    return BillboardStyleBuilderModuleJNI.BillboardStyleBuilder_getAttachAnchorPointY(swigCPtr, this);
  }

  /**
   * Sets the attach anchor point Y coordinate.
   * @param value The attach anchor point Y coordinate.
  */
  public void setAttachAnchorPointY(float value) {
    BillboardStyleBuilderModuleJNI.BillboardStyleBuilder_setAttachAnchorPointY(swigCPtr, this, value);
  }

  /**
   * Sets the attach anchor point X and Y coordinates.
   * @param anchorX The attach anchor point X coordinate.
   * @param anchorY The attach anchor point Y coordinate.
  */
  public void setAttachAnchorPoint(float anchorX, float anchorY) {
    // Updates both coordinates through one native call rather than through the two per-axis
    // setters.
    BillboardStyleBuilderModuleJNI.BillboardStyleBuilder_setAttachAnchorPoint(swigCPtr, this, anchorX, anchorY);
  }

  /**
   * Returns whether the style causes overlap filtering.
  */
  public boolean isCausesOverlap() {
    return BillboardStyleBuilderModuleJNI.BillboardStyleBuilder_isCausesOverlap(swigCPtr, this);
  }

  /**
   * Sets whether the style causes overlap filtering.
  */
  public void setCausesOverlap(boolean value) {
    // The flag is stored natively; nothing here checks or transforms it.
    BillboardStyleBuilderModuleJNI.BillboardStyleBuilder_setCausesOverlap(swigCPtr, this, value);
  }

  /**
   * Returns whether the style can be hidden by overlap filters.
  */
  public boolean isHideIfOverlapped() {
    return BillboardStyleBuilderModuleJNI.BillboardStyleBuilder_isHideIfOverlapped(swigCPtr, this);
  }

  /**
   * Sets whether the style can be hidden by overlap filters.
  */
  public void setHideIfOverlapped(boolean value) {
    BillboardStyleBuilderModuleJNI.BillboardStyleBuilder_setHideIfOverlapped(swigCPtr, this, value);
  }

  /**
   * Returns the horizontal offset.
  */
  public float getHorizontalOffset() {
    return BillboardStyleBuilderModuleJNI.BillboardStyleBuilder_getHorizontalOffset(swigCPtr, this);
  }

  /**
   * Sets the horizontal offset.
  */
  public void setHorizontalOffset(float value) {
    // Passed through unchanged; no range or unit conversion happens in Java.
    BillboardStyleBuilderModuleJNI.BillboardStyleBuilder_setHorizontalOffset(swigCPtr, this, value);
  }

  /**
   * Returns the vertical offset.
  */
  public float getVerticalOffset() {
    return BillboardStyleBuilderModuleJNI.BillboardStyleBuilder_getVerticalOffset(swigCPtr, this);
  }

  /**
   * Sets the vertical offset.
  */
  public void setVerticalOffset(float value) {
    BillboardStyleBuilderModuleJNI.BillboardStyleBuilder_setVerticalOffset(swigCPtr, this, value);
  }

  /**
   * Returns the placement priority.
  */
  public int getPlacementPriority() {
    return BillboardStyleBuilderModuleJNI.BillboardStyleBuilder_getPlacementPriority(swigCPtr, this);
  }

  /**
   * Sets the placement priority.
  */
  public void setPlacementPriority(int value) {
    // Any int is passed through unchanged; no range is checked on the Java side.
    BillboardStyleBuilderModuleJNI.BillboardStyleBuilder_setPlacementPriority(swigCPtr, this, value);
  }

  /**
   * Returns whether the style scales with DPI.
  */
  public boolean isScaleWithDPI() {
    return BillboardStyleBuilderModuleJNI.BillboardStyleBuilder_isScaleWithDPI(swigCPtr, this);
  }

  /**
   * Sets whether the style scales with DPI.
  */
  public void setScaleWithDPI(boolean value) {
    // Stored natively, like every other builder property.
    BillboardStyleBuilderModuleJNI.BillboardStyleBuilder_setScaleWithDPI(swigCPtr, this, value);
  }

  public String swigGetClassName() {
    return BillboardStyleBuilderModuleJNI.BillboardStyleBuilder_swigGetClassName(swigCPtr, this);
  }

  public Object swigGetDirectorObject() {
    return BillboardStyleBuilderModuleJNI.BillboardStyleBuilder_swigGetDirectorObject(swigCPtr, this);
  }

}
