/*
 * Declares the native functions for Popup and holds the static callback that native code invokes
 * for drawBitmap on Java subclasses. The static initializer runs swig_module_init when the class
 * loads, before any Popup native call. Instance functions take the pointer and the Java object.
 * The director connect and change ownership functions take the object first and the pointer after
 * it.
 */
package com.renvinor.vectorelements;

import com.renvinor.core.MapPos;
import com.renvinor.core.ScreenPos;
import com.renvinor.geometry.Geometry;
import com.renvinor.graphics.Bitmap;
import com.renvinor.styles.PopupStyle;

public class PopupModuleJNI {
  // Called from native code when the director calls drawBitmap on a Java subclass
  public static long SwigDirector_Popup_drawBitmap(Popup jself, long screenPos, float width, float height, float scale) {
    // The screen position is wrapped with ownership true, and the returned Bitmap is handed back
    // to native code as a raw pointer through Bitmap.getCPtr.
    return Bitmap.getCPtr(jself.drawBitmap(new ScreenPos(screenPos, true), width, height, scale));
  }
  public final static native long Popup_SWIGSmartPtrUpcast(long jarg1);
  private final static native void swig_module_init();
  static {
    // Runs once per class load, ahead of the first native call made through this class.
    swig_module_init();
  }

  public final static native void delete_Popup(long jarg1);
  public final static native long new_Popup__SWIG_0(long jarg1, Billboard jarg1_, long jarg2, PopupStyle jarg2_);
  /**
   * Binds the Java object to the native instance so virtual calls can reach Java overrides.
   */
  public final static native void Popup_director_connect(Popup obj, long cptr, boolean mem_own, boolean weak_global);
  public final static native long new_Popup__SWIG_1(long jarg1, Geometry jarg1_, long jarg2, PopupStyle jarg2_);
  public final static native long new_Popup__SWIG_2(long jarg1, MapPos jarg1_, long jarg2, PopupStyle jarg2_);
  public final static native long Popup_drawBitmap(long jarg1, Popup jarg1_, long jarg2, ScreenPos jarg2_, float jarg3, float jarg4, float jarg5);
  public final static native float Popup_getAnchorPointX(long jarg1, Popup jarg1_);
  public final static native float Popup_getAnchorPointY(long jarg1, Popup jarg1_);
  public final static native void Popup_setAnchorPoint(long jarg1, Popup jarg1_, float jarg2, float jarg3);
  public final static native long Popup_getStyle(long jarg1, Popup jarg1_);
  public final static native void Popup_setStyle(long jarg1, Popup jarg1_, long jarg2, PopupStyle jarg2_);
  public final static native String Popup_swigGetClassName(long jarg1, Popup jarg1_);
  public final static native Object Popup_swigGetDirectorObject(long jarg1, Popup jarg1_);
  /**
   * Used by swigReleaseOwnership and swigTakeOwnership to move the memory ownership to one side.
   */
  public final static native void Popup_change_ownership(Popup obj, long cptr, boolean mem_own);
}
