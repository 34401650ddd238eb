/*
 * Wraps a native popup billboard that can be built from another billboard, a geometry or a single
 * position, together with a popup style. Unlike the polygon wrappers, each constructor then
 * connects this Java object to native code as a director. Native code can then call drawBitmap on
 * a Java subclass through PopupModuleJNI, and the Java side can hand memory ownership over to
 * native code or take it back. Other accessors forward the pointer and this object to
 * PopupModuleJNI.
 */
package com.renvinor.vectorelements;

import com.renvinor.core.MapPos;
import com.renvinor.core.ScreenPos;
import com.renvinor.geometry.Geometry;
import com.renvinor.graphics.Bitmap;
import com.renvinor.styles.PopupStyle;
import com.renvinor.utils.Log;

public class Popup extends Billboard {
  /**
   * Pointer to the native object typed as a Popup. It differs from the upcast pointer the
   * superclass stores.
   */
  private long swigCPtr;
  
  public Popup(long cPtr, boolean cMemoryOwn) {
    super(PopupModuleJNI.Popup_SWIGSmartPtrUpcast(cPtr), cMemoryOwn);
    this.swigCPtr = cPtr;
  }
  
  public static long getCPtr(Popup obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      // The flag is dropped before the native delete, so a second delete skips the native call.
      if (swigCMemOwn) {
        swigCMemOwn = false;
        PopupModuleJNI.delete_Popup(swigCPtr);
        }
      swigCPtr = 0;
    }
    super.delete();
  }

  protected void swigDirectorDisconnect() {
    // Ownership is dropped first, so this delete only clears the Java pointers and leaves the
    // native object alive.
    swigCMemOwn = false;
    delete();
  }

  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    // The Java flag and the native side are both updated, so they agree on who frees the object.
    PopupModuleJNI.Popup_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    PopupModuleJNI.Popup_change_ownership(this, swigCPtr, true);
  }

  public static Popup swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    if (cPtr == 0) {
      return null;
    } else {
      // For popups subclassed in Java, this returns the connected Java subclass object rather than
      // a plain wrapper.
      Popup result = (Popup)(PopupModuleJNI.Popup_swigGetDirectorObject(cPtr, null));
      if (result != null) {
        return result;
      }
      else {
        String name = PopupModuleJNI.Popup_swigGetClassName(cPtr, null);
        try {
          // Otherwise looks up the native class name in this package and calls its (long, boolean)
          // constructor.
          java.lang.Class<?> swigClass = java.lang.Class.forName("com.renvinor.vectorelements." + name);
          java.lang.Class<?>[] swigMethodTypes = new java.lang.Class<?>[2];
          swigMethodTypes[0] = Long.TYPE;
          swigMethodTypes[1] = Boolean.TYPE;
          final java.lang.reflect.Constructor<?> swigConstructor = swigClass.getDeclaredConstructor(swigMethodTypes);
          java.lang.Object[] methodArgs = new java.lang.Object[2];
          methodArgs[0] = Long.valueOf(cPtr);
          methodArgs[1] = Boolean.valueOf(cMemoryOwn);
          result = (Popup)swigConstructor.newInstance(methodArgs);
          return result;
        } catch (java.lang.Exception ex) {
          Log.error("Renvinor SDK: Could not instantiate class: " + name + " error: " + ex.getMessage());
          return null;
          }
        }
      }
    }
  

  
  public Popup(Billboard billboard, PopupStyle style) {
    this(PopupModuleJNI.new_Popup__SWIG_0(Billboard.getCPtr(billboard), billboard, PopupStyle.getCPtr(style), style), true);
    // Runs after this() has set swigCPtr and the ownership flag to true, so the connection uses
    // the final pointer. The last argument asks for a weak global reference.
    PopupModuleJNI.Popup_director_connect(this, swigCPtr, swigCMemOwn, true);
  }
  
  public Popup(Geometry geometry, PopupStyle style) {
    this(PopupModuleJNI.new_Popup__SWIG_1(Geometry.getCPtr(geometry), geometry, PopupStyle.getCPtr(style), style), true);
    PopupModuleJNI.Popup_director_connect(this, swigCPtr, swigCMemOwn, true);
  }
  
  public Popup(MapPos pos, PopupStyle style) {
    this(PopupModuleJNI.new_Popup__SWIG_2(MapPos.getCPtr(pos), pos, PopupStyle.getCPtr(style), style), true);
    PopupModuleJNI.Popup_director_connect(this, swigCPtr, swigCMemOwn, true);
  }
  
  public Bitmap drawBitmap(ScreenPos screenPos, float width, float height, float scale) {
    // Uses the instance pointer, so it runs native drawing even when called from the director
    // callback.
    long cPtr = PopupModuleJNI.Popup_drawBitmap(swigCPtr, this, ScreenPos.getCPtr(screenPos), screenPos, width, height, scale);
    // A zero pointer gives null. Otherwise the Bitmap wrapper owns the result.
    return (cPtr == 0) ? null : new Bitmap(cPtr, true);
  }
  
  public float getAnchorPointX() {
    return PopupModuleJNI.Popup_getAnchorPointX(swigCPtr, this);
  }
  
  public float getAnchorPointY() {
    return PopupModuleJNI.Popup_getAnchorPointY(swigCPtr, this);
  }
  
  public void setAnchorPoint(float dx, float dy) {
    // The two offsets are passed as given; no range is checked here.
    PopupModuleJNI.Popup_setAnchorPoint(swigCPtr, this, dx, dy);
  }
  
  public PopupStyle getStyle() {
    long cPtr = PopupModuleJNI.Popup_getStyle(swigCPtr, this);
    return (cPtr == 0) ? null : PopupStyle.swigCreatePolymorphicInstance(cPtr, true);
  }
  
  public void setStyle(PopupStyle style) {
    PopupModuleJNI.Popup_setStyle(swigCPtr, this, PopupStyle.getCPtr(style), style);
  }
  
  public String swigGetClassName() {
    return PopupModuleJNI.Popup_swigGetClassName(swigCPtr, this);
  }
  
  public Object swigGetDirectorObject() {
    return PopupModuleJNI.Popup_swigGetDirectorObject(swigCPtr, this);
  }

}
