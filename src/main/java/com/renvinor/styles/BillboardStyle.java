/*
 * Wraps a native billboard style and exposes its read-only properties to Java by passing the
 * stored native address to static native methods in BillboardStyleModuleJNI. The wrapper keeps its
 * own address while the Style base gets an upcast one. delete() frees the native object at most
 * once, only when this wrapper owns it, and then hands on to Style.delete().
 * swigCreatePolymorphicInstance turns a bare native address into the most specific Java wrapper
 * for it.
 */
package com.renvinor.styles;

import com.renvinor.utils.Log;

/**
 * Style for 2D billboard rendering.
*/
public class BillboardStyle extends Style {
  /**
   * Native address of this style; 0 once deleted.
   */
  private long swigCPtr;

  public BillboardStyle(long cPtr, boolean cMemoryOwn) {
    // The base class gets the address converted by the upcast call, while this class keeps the
    // unconverted one for its own native calls.
    super(BillboardStyleModuleJNI.BillboardStyle_SWIGSmartPtrUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  public static long getCPtr(BillboardStyle obj) {
    // Returns 0 for a null style instead of throwing.
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * Clears the inherited ownership flag before the native delete, so a second call, or the
   * finalizer after an explicit call, cannot free the object twice; super.delete() runs even when
   * nothing was owned here.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        BillboardStyleModuleJNI.delete_BillboardStyle(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  /**
   * Creates correct style from C pointer.
   * This method allows correct polymorphic behaviour for style classes.
   * @param cPtr C pointer to object.
   * @param cMemoryOwn boolean flag if memory management is passed to this object.
   * @return Correct subclass instance for this C pointer.
   */
  public static BillboardStyle swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    if (cPtr == 0) {
      return null;
    }
    
    // No Java wrapper exists yet, so null is passed as the wrapper; a non-null result is the Java
    // object already bound to this native object and is returned as is.
    Object director = BillboardStyleModuleJNI.BillboardStyle_swigGetDirectorObject(cPtr, null);
    if (director != null) {
      // Requested object is a director, no need to instantiate, simply return it
      return ((BillboardStyle)director);
    }

    String className = BillboardStyleModuleJNI.BillboardStyle_swigGetClassName(cPtr, null);
    try {
      // The native class name is looked up in this package and built through its (long, boolean)
      // constructor; an unknown name, a missing constructor or a class that is not a
      // BillboardStyle throws, and every such exception is logged and turned into null.
      Class classType = Class.forName("com.renvinor.styles." + className);
      Class[] maketypes = {long.class, boolean.class};
      Object[] v = {cPtr, cMemoryOwn};
      java.lang.reflect.Constructor maker = classType.getDeclaredConstructor(maketypes);
      // The new wrapper receives the caller's ownership flag, so with true it becomes responsible
      // for freeing the native style.
      BillboardStyle result = (BillboardStyle)maker.newInstance(v);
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
    // Each getter passes this along with the address, which keeps the wrapper reachable, and so
    // not finalized, until the native call returns.
    return BillboardStyleModuleJNI.BillboardStyle_getAttachAnchorPointX(swigCPtr, this);
  }

  /**
   * Gets the attach anchor point Y coordinate.
   * @return The attach anchor point Y coordinate.
  */
  public float getAttachAnchorPointY() {
    return BillboardStyleModuleJNI.BillboardStyle_getAttachAnchorPointY(swigCPtr, this);
  }

  /**
   * Returns whether the style causes overlap filtering.
  */
  public boolean isCausesOverlap() {
    return BillboardStyleModuleJNI.BillboardStyle_isCausesOverlap(swigCPtr, this);
  }

  /**
   * Returns whether the style can be hidden by overlap filters.
  */
  public boolean isHideIfOverlapped() {
    return BillboardStyleModuleJNI.BillboardStyle_isHideIfOverlapped(swigCPtr, this);
  }

  /**
   * Returns the horizontal offset.
  */
  public float getHorizontalOffset() {
    return BillboardStyleModuleJNI.BillboardStyle_getHorizontalOffset(swigCPtr, this);
  }

  /**
   * Returns the vertical offset.
  */
  public float getVerticalOffset() {
    return BillboardStyleModuleJNI.BillboardStyle_getVerticalOffset(swigCPtr, this);
  }

  /**
   * Returns the placement priority.
  */
  public int getPlacementPriority() {
    return BillboardStyleModuleJNI.BillboardStyle_getPlacementPriority(swigCPtr, this);
  }

  /**
   * Returns whether the style scales with DPI.
  */
  public boolean isScaleWithDPI() {
    return BillboardStyleModuleJNI.BillboardStyle_isScaleWithDPI(swigCPtr, this);
  }

  public String swigGetClassName() {
    return BillboardStyleModuleJNI.BillboardStyle_swigGetClassName(swigCPtr, this);
  }

  public Object swigGetDirectorObject() {
    return BillboardStyleModuleJNI.BillboardStyle_swigGetDirectorObject(swigCPtr, this);
  }

}
