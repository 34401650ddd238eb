/*
 * Wraps a native balloon popup style builder so Java code can set popup appearance values (corner
 * radius, colors, images and margins for the left and right sides, title and description text
 * settings, stroke, and triangle size) and then call buildStyle to get a BalloonPopupStyle. Every
 * getter and setter forwards to a static native method in BalloonPopupStyleBuilderModuleJNI,
 * passing the stored native pointer and this object. The pointer field and the inherited ownership
 * flag govern the native object's lifetime. delete, reached directly or through finalize, frees
 * the native builder at most once and then hands off to the superclass.
 * swigCreatePolymorphicInstance turns a raw pointer from native code into a Java object, and it
 * prefers an existing Java peer to a new wrapper.
 */
package com.renvinor.styles;

import com.renvinor.graphics.Bitmap;
import com.renvinor.graphics.Color;
import com.renvinor.utils.Log;

public class BalloonPopupStyleBuilder extends PopupStyleBuilder {
  /**
   * Address of the native builder as this class sees it, while the superclass holds an upcast
   * copy. It is set to 0 by delete, and every native call below passes it unchanged.
   */
  private long swigCPtr;

  /**
   * cMemoryOwn decides whether delete frees the native object, so a wrapper over memory owned
   * elsewhere must be built with false.
   */
  public BalloonPopupStyleBuilder(long cPtr, boolean cMemoryOwn) {
    // The superclass receives the pointer after the native upcast, so its own calls see a
    // base-typed pointer, while this class keeps the original address for its own calls.
    super(BalloonPopupStyleBuilderModuleJNI.BalloonPopupStyleBuilder_SWIGSmartPtrUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  public static long getCPtr(BalloonPopupStyleBuilder obj) {
    // A null wrapper yields 0, so callers can hand null straight to a native call without checking
    // it first.
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Delegating to delete means an object never deleted by hand still frees its native memory once
   * collected, and an already-deleted object skips the native free because its pointer is already
   * 0.
   */
  protected void finalize() {
    delete();
  }

  /**
   * Synchronized so an explicit delete and the finalizer thread cannot both free the same pointer.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        // The flag is cleared before the native free, so a second delete, for example from
        // finalize after an explicit delete, cannot free twice.
        swigCMemOwn = false;
        BalloonPopupStyleBuilderModuleJNI.delete_BalloonPopupStyleBuilder(swigCPtr);
      }
      // Zeroed whether or not this wrapper owned the memory, so a non-owning wrapper also stops
      // pointing at it.
      swigCPtr = 0;
    }
    // Always reached, even when swigCPtr was already 0, so the base part is released under the
    // superclass's own rules.
    super.delete();
  }

  /**
   * Returns null for a 0 pointer. If the native object is linked to a Java object, that same
   * object comes back, which keeps identity across the boundary. Otherwise the native class name
   * selects a class in com.renvinor.styles, so a name of BalloonPopupStyleBuilder loads
   * com.renvinor.styles.BalloonPopupStyleBuilder, and its constructor is called with the pointer
   * and the ownership flag.
   */
  public static BalloonPopupStyleBuilder swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    if (cPtr == 0) {
      return null;
    } else {
      // The wrapper argument is null because no Java wrapper exists yet for this pointer.
      Object obj = BalloonPopupStyleBuilderModuleJNI.BalloonPopupStyleBuilder_swigGetDirectorObject(cPtr, null);
      if (obj != null) {
        return (BalloonPopupStyleBuilder)obj;
      } else {
        String name = BalloonPopupStyleBuilderModuleJNI.BalloonPopupStyleBuilder_swigGetClassName(cPtr, null);
        try {
          Class clazz = Class.forName("com.renvinor.styles." + name); // get class by name
          Class[] paramTypes = new Class[2];
          paramTypes[0] = long.class;
          paramTypes[1] = boolean.class;
          // Each class that this factory can reach must declare a constructor taking exactly
          // (long, boolean), or the lookup throws.
          java.lang.reflect.Constructor con = clazz.getDeclaredConstructor(paramTypes);
          Object[] params = new Object[2];
          params[0] = cPtr;
          params[1] = cMemoryOwn;
          return (BalloonPopupStyleBuilder)con.newInstance(params);
        } catch (Exception e) {
          Log.error("Renvinor SDK: Could not instantiate class: " + name + " error: " + e.getMessage());
          return null;
        }
      }
    }
  }

  public BalloonPopupStyleBuilder() {
    // Creates a fresh native builder and owns it, so delete or finalization frees it.
    this(BalloonPopupStyleBuilderModuleJNI.new_BalloonPopupStyleBuilder(), true);
  }

  public int getCornerRadius() {
    return BalloonPopupStyleBuilderModuleJNI.BalloonPopupStyleBuilder_getCornerRadius(swigCPtr, this);
  }

  public void setCornerRadius(int cornerRadius) {
    BalloonPopupStyleBuilderModuleJNI.BalloonPopupStyleBuilder_setCornerRadius(swigCPtr, this, cornerRadius);
  }

  public Color getLeftColor() {
    // The returned color is wrapped with ownership true, so this Color frees that native memory on
    // its own delete, and each call gives a new Java object.
    return new Color(BalloonPopupStyleBuilderModuleJNI.BalloonPopupStyleBuilder_getLeftColor(swigCPtr, this), true);
  }

  public void setLeftColor(Color leftColor) {
    // The Java object is passed with its pointer so it stays reachable while the native call runs,
    // and a null color is sent as pointer 0.
    BalloonPopupStyleBuilderModuleJNI.BalloonPopupStyleBuilder_setLeftColor(swigCPtr, this, Color.getCPtr(leftColor), leftColor);
  }

  public Bitmap getLeftImage() {
    long cPtr = BalloonPopupStyleBuilderModuleJNI.BalloonPopupStyleBuilder_getLeftImage(swigCPtr, this);
    // A 0 pointer means no image and is returned as null rather than as a wrapper around address
    // 0. A nonzero pointer gets an owning Bitmap.
    return (cPtr == 0) ? null : new Bitmap(cPtr, true);
  }

  public void setLeftImage(Bitmap leftImage) {
    BalloonPopupStyleBuilderModuleJNI.BalloonPopupStyleBuilder_setLeftImage(swigCPtr, this, Bitmap.getCPtr(leftImage), leftImage);
  }

  public BalloonPopupMargins getLeftMargins() {
    // Wrapped with ownership false, so deleting or collecting the returned margins wrapper never
    // frees the native memory behind it.
    return new BalloonPopupMargins(BalloonPopupStyleBuilderModuleJNI.BalloonPopupStyleBuilder_getLeftMargins(swigCPtr, this), false);
  }

  public void setLeftMargins(BalloonPopupMargins leftMargins) {
    BalloonPopupStyleBuilderModuleJNI.BalloonPopupStyleBuilder_setLeftMargins(swigCPtr, this, BalloonPopupMargins.getCPtr(leftMargins), leftMargins);
  }

  public Color getRightColor() {
    // Same ownership pattern as getLeftColor: the caller gets an owning Color.
    return new Color(BalloonPopupStyleBuilderModuleJNI.BalloonPopupStyleBuilder_getRightColor(swigCPtr, this), true);
  }

  public void setRightColor(Color rightColor) {
    BalloonPopupStyleBuilderModuleJNI.BalloonPopupStyleBuilder_setRightColor(swigCPtr, this, Color.getCPtr(rightColor), rightColor);
  }

  public Bitmap getRightImage() {
    long cPtr = BalloonPopupStyleBuilderModuleJNI.BalloonPopupStyleBuilder_getRightImage(swigCPtr, this);
    return (cPtr == 0) ? null : new Bitmap(cPtr, true);
  }

  public void setRightImage(Bitmap rightImage) {
    BalloonPopupStyleBuilderModuleJNI.BalloonPopupStyleBuilder_setRightImage(swigCPtr, this, Bitmap.getCPtr(rightImage), rightImage);
  }

  public BalloonPopupMargins getRightMargins() {
    return new BalloonPopupMargins(BalloonPopupStyleBuilderModuleJNI.BalloonPopupStyleBuilder_getRightMargins(swigCPtr, this), false);
  }

  public void setRightMargins(BalloonPopupMargins rightMargins) {
    BalloonPopupStyleBuilderModuleJNI.BalloonPopupStyleBuilder_setRightMargins(swigCPtr, this, BalloonPopupMargins.getCPtr(rightMargins), rightMargins);
  }

  public Color getTitleColor() {
    return new Color(BalloonPopupStyleBuilderModuleJNI.BalloonPopupStyleBuilder_getTitleColor(swigCPtr, this), true);
  }

  public void setTitleColor(Color titleColor) {
    BalloonPopupStyleBuilderModuleJNI.BalloonPopupStyleBuilder_setTitleColor(swigCPtr, this, Color.getCPtr(titleColor), titleColor);
  }

  public String getTitleFontName() {
    // Font names arrive as Java strings, so the result holds no native pointer and needs no
    // delete.
    return BalloonPopupStyleBuilderModuleJNI.BalloonPopupStyleBuilder_getTitleFontName(swigCPtr, this);
  }

  public void setTitleFontName(String titleFontName) {
    BalloonPopupStyleBuilderModuleJNI.BalloonPopupStyleBuilder_setTitleFontName(swigCPtr, this, titleFontName);
  }

  public int getTitleFontSize() {
    return BalloonPopupStyleBuilderModuleJNI.BalloonPopupStyleBuilder_getTitleFontSize(swigCPtr, this);
  }

  public void setTitleFontSize(int titleFontSize) {
    BalloonPopupStyleBuilderModuleJNI.BalloonPopupStyleBuilder_setTitleFontSize(swigCPtr, this, titleFontSize);
  }

  public BalloonPopupMargins getTitleMargins() {
    return new BalloonPopupMargins(BalloonPopupStyleBuilderModuleJNI.BalloonPopupStyleBuilder_getTitleMargins(swigCPtr, this), false);
  }

  public void setTitleMargins(BalloonPopupMargins titleMargins) {
    BalloonPopupStyleBuilderModuleJNI.BalloonPopupStyleBuilder_setTitleMargins(swigCPtr, this, BalloonPopupMargins.getCPtr(titleMargins), titleMargins);
  }

  public boolean isTitleWrap() {
    // No value is cached on the Java side, so every getter reads the current native state,
    // including changes made through another wrapper of the same pointer.
    return BalloonPopupStyleBuilderModuleJNI.BalloonPopupStyleBuilder_isTitleWrap(swigCPtr, this);
  }

  public void setTitleWrap(boolean titleWrap) {
    BalloonPopupStyleBuilderModuleJNI.BalloonPopupStyleBuilder_setTitleWrap(swigCPtr, this, titleWrap);
  }

  public Color getDescriptionColor() {
    return new Color(BalloonPopupStyleBuilderModuleJNI.BalloonPopupStyleBuilder_getDescriptionColor(swigCPtr, this), true);
  }

  public void setDescriptionColor(Color descriptionColor) {
    BalloonPopupStyleBuilderModuleJNI.BalloonPopupStyleBuilder_setDescriptionColor(swigCPtr, this, Color.getCPtr(descriptionColor), descriptionColor);
  }

  public String getDescriptionFontName() {
    return BalloonPopupStyleBuilderModuleJNI.BalloonPopupStyleBuilder_getDescriptionFontName(swigCPtr, this);
  }

  public void setDescriptionFontName(String descriptionFontName) {
    BalloonPopupStyleBuilderModuleJNI.BalloonPopupStyleBuilder_setDescriptionFontName(swigCPtr, this, descriptionFontName);
  }

  public int getDescriptionFontSize() {
    return BalloonPopupStyleBuilderModuleJNI.BalloonPopupStyleBuilder_getDescriptionFontSize(swigCPtr, this);
  }

  public void setDescriptionFontSize(int descriptionFontSize) {
    BalloonPopupStyleBuilderModuleJNI.BalloonPopupStyleBuilder_setDescriptionFontSize(swigCPtr, this, descriptionFontSize);
  }

  public BalloonPopupMargins getDescriptionMargins() {
    return new BalloonPopupMargins(BalloonPopupStyleBuilderModuleJNI.BalloonPopupStyleBuilder_getDescriptionMargins(swigCPtr, this), false);
  }

  public void setDescriptionMargins(BalloonPopupMargins descriptionMargins) {
    BalloonPopupStyleBuilderModuleJNI.BalloonPopupStyleBuilder_setDescriptionMargins(swigCPtr, this, BalloonPopupMargins.getCPtr(descriptionMargins), descriptionMargins);
  }

  public boolean isDescriptionWrap() {
    return BalloonPopupStyleBuilderModuleJNI.BalloonPopupStyleBuilder_isDescriptionWrap(swigCPtr, this);
  }

  public void setDescriptionWrap(boolean descriptionWrap) {
    BalloonPopupStyleBuilderModuleJNI.BalloonPopupStyleBuilder_setDescriptionWrap(swigCPtr, this, descriptionWrap);
  }

  public Color getStrokeColor() {
    // Stroke color follows the owning-Color pattern, while stroke width and the triangle sizes
    // below are plain ints read and written directly.
    return new Color(BalloonPopupStyleBuilderModuleJNI.BalloonPopupStyleBuilder_getStrokeColor(swigCPtr, this), true);
  }

  public void setStrokeColor(Color strokeColor) {
    BalloonPopupStyleBuilderModuleJNI.BalloonPopupStyleBuilder_setStrokeColor(swigCPtr, this, Color.getCPtr(strokeColor), strokeColor);
  }

  public int getStrokeWidth() {
    return BalloonPopupStyleBuilderModuleJNI.BalloonPopupStyleBuilder_getStrokeWidth(swigCPtr, this);
  }

  public void setStrokeWidth(int strokeWidth) {
    BalloonPopupStyleBuilderModuleJNI.BalloonPopupStyleBuilder_setStrokeWidth(swigCPtr, this, strokeWidth);
  }

  public int getTriangleWidth() {
    return BalloonPopupStyleBuilderModuleJNI.BalloonPopupStyleBuilder_getTriangleWidth(swigCPtr, this);
  }

  public void setTriangleWidth(int triangleWidth) {
    BalloonPopupStyleBuilderModuleJNI.BalloonPopupStyleBuilder_setTriangleWidth(swigCPtr, this, triangleWidth);
  }

  public int getTriangleHeight() {
    return BalloonPopupStyleBuilderModuleJNI.BalloonPopupStyleBuilder_getTriangleHeight(swigCPtr, this);
  }

  public void setTriangleHeight(int triangleHeight) {
    BalloonPopupStyleBuilderModuleJNI.BalloonPopupStyleBuilder_setTriangleHeight(swigCPtr, this, triangleHeight);
  }

  public BalloonPopupStyle buildStyle() {
    long cPtr = BalloonPopupStyleBuilderModuleJNI.BalloonPopupStyleBuilder_buildStyle(swigCPtr, this);
    // A 0 result gives null. Otherwise the style goes through BalloonPopupStyle's factory with
    // ownership, so the caller may receive an existing Java peer or a subclass wrapper, or null if
    // that factory cannot build one.
    return (cPtr == 0) ? null : BalloonPopupStyle.swigCreatePolymorphicInstance(cPtr, true);
  }

  public String swigGetClassName() {
    // Reads the native object's runtime class name, the same value the static factory uses to pick
    // a Java class.
    return BalloonPopupStyleBuilderModuleJNI.BalloonPopupStyleBuilder_swigGetClassName(swigCPtr, this);
  }

  public Object swigGetDirectorObject() {
    // Returns the Java object linked to this native builder, and the static factory treats a null
    // result as meaning there is no link.
    return BalloonPopupStyleBuilderModuleJNI.BalloonPopupStyleBuilder_swigGetDirectorObject(swigCPtr, this);
  }

}
