/*
 * Wraps a native text label, attached to a billboard, a geometry or a position, with a text style
 * and a string. The string and the style can be read and replaced, and drawBitmap renders the
 * label at a given scale. All calls pass this wrapper's pointer and the object to TextModuleJNI.
 * delete releases this level and then the Label base. swigCreatePolymorphicInstance rebuilds Java
 * wrappers from native pointers.
 */
package com.renvinor.vectorelements;

import com.renvinor.core.MapPos;
import com.renvinor.geometry.Geometry;
import com.renvinor.graphics.Bitmap;
import com.renvinor.styles.TextStyle;
import com.renvinor.utils.Log;

public class Text extends Label {
  /**
   * Pointer to the native object typed as a Text. The Label superclass keeps its own upcast
   * pointer.
   */
  private long swigCPtr;
  
  public Text(long cPtr, boolean cMemoryOwn) {
    // Hands the superclass the upcast pointer and keeps the original one for Text calls.
    super(TextModuleJNI.Text_SWIGSmartPtrUpcast(cPtr), cMemoryOwn);
    this.swigCPtr = cPtr;
  }
  
  public static long getCPtr(Text obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        // The flag is cleared before the native delete, so the object is freed once even if delete
        // runs again.
        swigCMemOwn = false;
        TextModuleJNI.delete_Text(swigCPtr);
        }
      swigCPtr = 0;
    }
    super.delete();
  }

  public static Text swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    if (cPtr == 0) {
      return null;
    } else {
      // A Java object already tied to this native instance is returned first.
      Text result = (Text)(TextModuleJNI.Text_swigGetDirectorObject(cPtr, null));
      if (result != null) {
        return result;
      }
      else {
        String name = TextModuleJNI.Text_swigGetClassName(cPtr, null);
        try {
          // Otherwise builds the class in this package named by the native object and calls its
          // (long, boolean) constructor.
          java.lang.Class<?> swigClass = java.lang.Class.forName("com.renvinor.vectorelements." + name);
          java.lang.Class<?>[] swigMethodTypes = new java.lang.Class<?>[2];
          swigMethodTypes[0] = Long.TYPE;
          swigMethodTypes[1] = Boolean.TYPE;
          final java.lang.reflect.Constructor<?> swigConstructor = swigClass.getDeclaredConstructor(swigMethodTypes);
          java.lang.Object[] methodArgs = new java.lang.Object[2];
          methodArgs[0] = Long.valueOf(cPtr);
          methodArgs[1] = Boolean.valueOf(cMemoryOwn);
          result = (Text)swigConstructor.newInstance(methodArgs);
          return result;
        } catch (java.lang.Exception ex) {
          Log.error("Renvinor SDK: Could not instantiate class: " + name + " error: " + ex.getMessage());
          return null;
          }
        }
      }
    }
  

  
  public Text(Billboard billboard, TextStyle style, String text) {
    // The text string is passed directly as a Java String.
    this(TextModuleJNI.new_Text__SWIG_0(Billboard.getCPtr(billboard), billboard, TextStyle.getCPtr(style), style, text), true);
  }
  
  public Text(Geometry geometry, TextStyle style, String text) {
    this(TextModuleJNI.new_Text__SWIG_1(Geometry.getCPtr(geometry), geometry, TextStyle.getCPtr(style), style, text), true);
  }
  
  public Text(MapPos pos, TextStyle style, String text) {
    this(TextModuleJNI.new_Text__SWIG_2(MapPos.getCPtr(pos), pos, TextStyle.getCPtr(style), style, text), true);
  }
  
  public Bitmap drawBitmap(float scale) {
    // The scale is passed through unchanged.
    long cPtr = TextModuleJNI.Text_drawBitmap(swigCPtr, this, scale);
    // A zero pointer gives null. Otherwise the returned Bitmap owns the native image.
    return (cPtr == 0) ? null : new Bitmap(cPtr, true);
  }
  
  public String getText() {
    return TextModuleJNI.Text_getText(swigCPtr, this);
  }
  
  public void setText(String text) {
    TextModuleJNI.Text_setText(swigCPtr, this, text);
  }
  
  public TextStyle getStyle() {
    long cPtr = TextModuleJNI.Text_getStyle(swigCPtr, this);
    // Null on a zero pointer. Otherwise the style wrapper owns its handle.
    return (cPtr == 0) ? null : TextStyle.swigCreatePolymorphicInstance(cPtr, true);
  }
  
  public void setStyle(TextStyle style) {
    TextModuleJNI.Text_setStyle(swigCPtr, this, TextStyle.getCPtr(style), style);
  }
  
  public String swigGetClassName() {
    return TextModuleJNI.Text_swigGetClassName(swigCPtr, this);
  }
  
  public Object swigGetDirectorObject() {
    return TextModuleJNI.Text_swigGetDirectorObject(swigCPtr, this);
  }

}
