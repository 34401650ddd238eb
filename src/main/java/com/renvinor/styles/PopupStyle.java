package com.renvinor.styles;

import com.renvinor.graphics.Color;
import com.renvinor.utils.Log;

/** The style for popups, defining popup appearance and other display attributes. */
public class PopupStyle extends BillboardStyle {
  private long swigCPtr;

  public PopupStyle(long cPtr, boolean cMemoryOwn) {
    // The superclass stores the upcast pointer while this class keeps the unconverted one, so each
    // level deletes through its own type.
    super(PopupStyleModuleJNI.PopupStyle_SWIGSmartPtrUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  /**
   * Get memory address of C++ object.
   */
  public static long getCPtr(PopupStyle obj) {
    // A null wrapper maps to 0, which the native side treats as a null pointer.
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Lets the garbage collector release the native object that this wrapper owns.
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
        // The flag is cleared before the native delete, so a second call to delete never frees the
        // same object twice.
        swigCMemOwn = false;
        PopupStyleModuleJNI.delete_PopupStyle(swigCPtr);
      }
      swigCPtr = 0;
    }
    // Always runs, so the base wrapper also drops its pointer even when this level owned nothing.
    super.delete();
  }
  public static PopupStyle swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    if (cPtr == 0) {
      return null;
    }
    // An existing Java object backing the native one is returned as is, so its identity is kept.
    Object director = PopupStyleModuleJNI.PopupStyle_swigGetDirectorObject(cPtr, null);
    if (director != null) {
      return (PopupStyle)director;
    }

    String swigClassName = PopupStyleModuleJNI.PopupStyle_swigGetClassName(cPtr, null);

    try {
      // The native class name must match a class in this package that has a (long, boolean)
      // constructor, or this returns null.
      Class<?> jClass = Class.forName("com.renvinor.styles." + swigClassName);
      Class[] swigParamTypes = new Class[2];
      swigParamTypes[0] = long.class;
      swigParamTypes[1] = boolean.class;
      java.lang.reflect.Constructor<?> ctr = jClass.getDeclaredConstructor(swigParamTypes);
      Object[] swigConstructArgs = new Object[2];
      swigConstructArgs[0] = cPtr;
      swigConstructArgs[1] = cMemoryOwn;
      return (PopupStyle)ctr.newInstance(swigConstructArgs);
    } catch (Exception e) {
      Log.error("Renvinor SDK: Could not instantiate class: " + swigClassName + " error: " + e.getMessage());
      return null;
    }
  }


/**
 * Constructs Popup style with specified parameters.
 * @param backgroundColor the color of background box
 * @param hMargins the horizontal margin between text and background box edge
 * @param vMargins the vertical margin between text and background box edge
 * @param horizontalPlacement the horizontal placement of popup relative to its position on screen
 * @param verticalPlacement the vertical placement of popup relative to its position on screen
 * @param offsetX the horizontal offset of popup from its anchor point
 * @param offsetY the vertical offset of popup from its anchor point
 * @param cornerRadius the radius of box corner
 * @param hideIfOutside flag indicating whether to hide popup outside of visible region
*/
  public PopupStyle(Color backgroundColor, float hMargins, float vMargins, boolean horizontalPlacement, boolean verticalPlacement, float offsetX, float offsetY, int cornerRadius, boolean hideIfOutside) {
    // The color is passed both as a raw pointer and as the wrapper, so the wrapper stays reachable
    // during the native call; the new object is owned by this wrapper.
    this(PopupStyleModuleJNI.new_PopupStyle(Color.getCPtr(backgroundColor), backgroundColor, hMargins, vMargins, horizontalPlacement, verticalPlacement, offsetX, offsetY, cornerRadius, hideIfOutside), true);
  }

  public String swigGetClassName() {
    return PopupStyleModuleJNI.PopupStyle_swigGetClassName(swigCPtr, this);
  }

  public Object swigGetDirectorObject() {
    return PopupStyleModuleJNI.PopupStyle_swigGetDirectorObject(swigCPtr, this);
  }

}
