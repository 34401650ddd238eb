package com.renvinor.styles;

import com.renvinor.graphics.Color;
import com.renvinor.utils.Log;

/** The style for text labels, defining text appearance and other display attributes. Basically texts are similar to billboards, except the texts are attached to an underlying text string defined in the text field. */
public class TextStyle extends LabelStyle {
  private long swigCPtr;
  private boolean swigCMemOwnDerived;

  public TextStyle(long cPtr, boolean cMemoryOwn) {
    // The base LabelStyle wrapper receives the upcast pointer, while this class keeps the
    // TextStyle pointer.
    super(TextStyleModuleJNI.TextStyle_SWIGSmartPtrUpcast(cPtr), cMemoryOwn);
    swigCMemOwnDerived = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * Get memory address of C++ object.
   */
  public static long getCPtr(TextStyle obj) {
    // A null wrapper gives 0.
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Force immediate release of C++ object. May corrupt memory if C++ object is still used afterwards.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwnDerived) {
        // The owning flag is cleared before freeing, which blocks a double delete from finalize.
        swigCMemOwnDerived = false;
        TextStyleModuleJNI.delete_TextStyle(swigCPtr);
      }
      swigCPtr = 0;
    }
    // Always continues to LabelStyle, so every level in the chain releases its pointer.
    super.delete();
  }
  public static TextStyle swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    if (cPtr == 0) {
      return null;
    }
    // A director object already bound to this pointer is returned, so no duplicate wrapper is
    // created.
    Object director = TextStyleModuleJNI.TextStyle_swigGetDirectorObject(cPtr, null);
    if (director != null) {
      return (TextStyle)director;
    }

    String swigClassName = TextStyleModuleJNI.TextStyle_swigGetClassName(cPtr, null);

    try {
      // Uses the native class name to create the most derived wrapper; on failure it logs and
      // returns null.
      Class<?> jClass = Class.forName("com.renvinor.styles." + swigClassName);
      Class[] swigParamTypes = new Class[2];
      swigParamTypes[0] = long.class;
      swigParamTypes[1] = boolean.class;
      java.lang.reflect.Constructor<?> ctr = jClass.getDeclaredConstructor(swigParamTypes);
      Object[] swigConstructArgs = new Object[2];
      swigConstructArgs[0] = cPtr;
      swigConstructArgs[1] = cMemoryOwn;
      return (TextStyle)ctr.newInstance(swigConstructArgs);
    } catch (Exception e) {
      Log.error("Renvinor SDK: Could not instantiate class: " + swigClassName + " error: " + e.getMessage());
      return null;
    }
  }


/**
 * Constructs Text style with specified parameters.  
 * @param backgroundColor the color of background box
 * @param hMargins the horizontal margin between text and background box edge
 * @param vMargins the vertical margin between text and background box edge
 * @param horizontalPlacement the horizontal placement of text relative to its position on screen
 * @param verticalPlacement the vertical placement of text relative to its position on screen
 * @param offsetX the horizontal offset of text from its anchor point
 * @param offsetY the vertical offset of text from its anchor point
 * @param cornerRadius the radius of box corner
 * @param hideIfOutside flag indicating whether to hide text outside of visible region
*/
  public TextStyle(Color backgroundColor, float hMargins, float vMargins, boolean horizontalPlacement, boolean verticalPlacement, float offsetX, float offsetY, int cornerRadius, boolean hideIfOutside, float rotation, float elevation, boolean flatOrientation, BillboardOrientation billboardOrientation, BillboardScaling billboardScaling, String fontName, String textField, int fontSize, Color fontColor, float strokeSize) {
    // Enum values are passed as their numeric swig values, and each color goes as a pointer plus
    // its wrapper. A null billboardOrientation or billboardScaling throws NullPointerException
    // before the native call.
    this(TextStyleModuleJNI.new_TextStyle(Color.getCPtr(backgroundColor), backgroundColor, hMargins, vMargins, horizontalPlacement, verticalPlacement, offsetX, offsetY, cornerRadius, hideIfOutside, rotation, elevation, flatOrientation, billboardOrientation.swigValue(), billboardScaling.swigValue(), fontName, textField, fontSize, Color.getCPtr(fontColor), fontColor, strokeSize), true);
  }

/** 
* Returns the color of text glyphs.
* @return glyph color.
*/
  public Color getFontColor() {
    // Each call returns a new owning Color wrapper.
    return new Color(TextStyleModuleJNI.TextStyle_getFontColor(swigCPtr, this), true);
  }

/** 
* Returns the name of currently used font.
* @return font name.
*/
  public String getFontName() {
    return TextStyleModuleJNI.TextStyle_getFontName(swigCPtr, this);
  }

/** 
* Returns the name of the field used as a text source.
* @return name of text field.
*/
  public String getTextField() {
    return TextStyleModuleJNI.TextStyle_getTextField(swigCPtr, this);
  }

/** Returns active font size.  
* @return active font size.
*/
  public int getFontSize() {
    return TextStyleModuleJNI.TextStyle_getFontSize(swigCPtr, this);
  }

/** Returns active stroke color.  
* @return active stroke color.
*/
  public Color getStrokeColor() {
    // A new owning Color is created on every call; mutating it does not change this style.
    return new Color(TextStyleModuleJNI.TextStyle_getStrokeColor(swigCPtr, this), true);
  }

/** Returns active stroke width.  
* @return active stroke width.
*/
  public float getStrokeWidth() {
    return TextStyleModuleJNI.TextStyle_getStrokeWidth(swigCPtr, this);
  }

  public String swigGetClassName() {
    return TextStyleModuleJNI.TextStyle_swigGetClassName(swigCPtr, this);
  }

  public Object swigGetDirectorObject() {
    return TextStyleModuleJNI.TextStyle_swigGetDirectorObject(swigCPtr, this);
  }

}
