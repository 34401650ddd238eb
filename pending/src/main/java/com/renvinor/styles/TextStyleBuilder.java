package com.renvinor.styles;

import com.renvinor.graphics.Color;
import com.renvinor.utils.Log;

/** The builder class for text label style. */
public class TextStyleBuilder extends LabelStyleBuilder {
  private long swigCPtr;
  private boolean swigCMemOwnDerived;

  public TextStyleBuilder(long cPtr, boolean cMemoryOwn) {
    // The upcast pointer goes to LabelStyleBuilder; this class keeps the TextStyleBuilder pointer.
    super(TextStyleBuilderModuleJNI.TextStyleBuilder_SWIGSmartPtrUpcast(cPtr), cMemoryOwn);
    swigCMemOwnDerived = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * Get memory address of C++ object.
   */
  public static long getCPtr(TextStyleBuilder obj) {
    // Null maps to 0.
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
        // Ownership is cleared first, so repeated calls never free the same object twice.
        swigCMemOwnDerived = false;
        TextStyleBuilderModuleJNI.delete_TextStyleBuilder(swigCPtr);
      }
      swigCPtr = 0;
    }
    // Releases the base builder's pointer as well.
    super.delete();
  }
  public static TextStyleBuilder swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    if (cPtr == 0) {
      return null;
    }
    // An existing director object is reused instead of creating a new wrapper.
    Object director = TextStyleBuilderModuleJNI.TextStyleBuilder_swigGetDirectorObject(cPtr, null);
    if (director != null) {
      return (TextStyleBuilder)director;
    }

    String swigClassName = TextStyleBuilderModuleJNI.TextStyleBuilder_swigGetClassName(cPtr, null);

    try {
      // The native class name chooses the wrapper subclass; a failure is logged and yields null.
      Class<?> jClass = Class.forName("com.renvinor.styles." + swigClassName);
      Class[] swigParamTypes = new Class[2];
      swigParamTypes[0] = long.class;
      swigParamTypes[1] = boolean.class;
      java.lang.reflect.Constructor<?> ctr = jClass.getDeclaredConstructor(swigParamTypes);
      Object[] swigConstructArgs = new Object[2];
      swigConstructArgs[0] = cPtr;
      swigConstructArgs[1] = cMemoryOwn;
      return (TextStyleBuilder)ctr.newInstance(swigConstructArgs);
    } catch (Exception e) {
      Log.error("Renvinor SDK: Could not instantiate class: " + swigClassName + " error: " + e.getMessage());
      return null;
    }
  }


/**
* Constructs a text style builder with default configuration.
*/
  public TextStyleBuilder() {
    // The new native builder is owned by this wrapper.
    this(TextStyleBuilderModuleJNI.new_TextStyleBuilder(), true);
  }

  public String getFontName() {
    return TextStyleBuilderModuleJNI.TextStyleBuilder_getFontName(swigCPtr, this);
  }

  public void setFontName(String fontName) {
    TextStyleBuilderModuleJNI.TextStyleBuilder_setFontName(swigCPtr, this, fontName);
  }

  public String getTextField() {
    return TextStyleBuilderModuleJNI.TextStyleBuilder_getTextField(swigCPtr, this);
  }

  public void setTextField(String textField) {
    TextStyleBuilderModuleJNI.TextStyleBuilder_setTextField(swigCPtr, this, textField);
  }

/** Returns active font size.
* @return active font size.
*/
  public int getFontSize() {
    return TextStyleBuilderModuleJNI.TextStyleBuilder_getFontSize(swigCPtr, this);
  }

/** Sets font size.  
* @param fontSize font size to be set
*/
  public void setFontSize(int fontSize) {
    TextStyleBuilderModuleJNI.TextStyleBuilder_setFontSize(swigCPtr, this, fontSize);
  }

/** Returns active stroke color.  
* @return active stroke color.
*/
  public Color getStrokeColor() {
    // Returns a new owning copy of the stroke color.
    return new Color(TextStyleBuilderModuleJNI.TextStyleBuilder_getStrokeColor(swigCPtr, this), true);
  }

/** Sets stroke color.
* @param strokeColor font stroke color
*/
  public void setStrokeColor(Color strokeColor) {
    // The color wrapper is passed alongside its pointer so it stays alive during the call.
    TextStyleBuilderModuleJNI.TextStyleBuilder_setStrokeColor(swigCPtr, this, Color.getCPtr(strokeColor), strokeColor);
  }

/** Returns active stroke width.  
* @return active stroke width.
*/
  public float getStrokeWidth() {
    return TextStyleBuilderModuleJNI.TextStyleBuilder_getStrokeWidth(swigCPtr, this);
  }

/** Sets stroke width.
* @param strokeWidth font stroke width
*/
  public void setStrokeWidth(float strokeWidth) {
    TextStyleBuilderModuleJNI.TextStyleBuilder_setStrokeWidth(swigCPtr, this, strokeWidth);
  }

/** 
* Builds the style object based on parameters set in builder.
* @return The newly build style object.
*/
  public TextStyle buildStyle() {
    long cPtr = TextStyleBuilderModuleJNI.TextStyleBuilder_buildStyle(swigCPtr, this);
    // The built TextStyle is owned by its wrapper, and a result of 0 gives null.
    return (cPtr == 0) ? null : com.renvinor.styles.TextStyle.swigCreatePolymorphicInstance(cPtr, true);
  }

  public String swigGetClassName() {
    return TextStyleBuilderModuleJNI.TextStyleBuilder_swigGetClassName(swigCPtr, this);
  }

  public Object swigGetDirectorObject() {
    return TextStyleBuilderModuleJNI.TextStyleBuilder_swigGetDirectorObject(swigCPtr, this);
  }

}
