package com.renvinor.styles;

import com.renvinor.utils.Log;

/** The builder class for popup style. */
public class PopupStyleBuilder extends BillboardStyleBuilder {
  private long swigCPtr;

  public PopupStyleBuilder(long cPtr, boolean cMemoryOwn) {
    // The upcast pointer goes to the base builder and the original pointer is kept here for calls
    // at this level.
    super(PopupStyleBuilderModuleJNI.PopupStyleBuilder_SWIGSmartPtrUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  /**
   * Get memory address of C++ object.
   */
  public static long getCPtr(PopupStyleBuilder obj) {
    // Returns 0 for null so that native calls receive a null pointer.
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
      if (swigCMemOwn) {
        // Ownership is dropped before the native delete, so repeated delete or finalize calls
        // never free twice.
        swigCMemOwn = false;
        PopupStyleBuilderModuleJNI.delete_PopupStyleBuilder(swigCPtr);
      }
      swigCPtr = 0;
    }
    // The chain continues to the base builder, which clears its own pointer.
    super.delete();
  }
  public static PopupStyleBuilder swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    if (cPtr == 0) {
      return null;
    }
    // Returns the Java object already bound to this native object, if there is one, instead of
    // wrapping it again.
    Object director = PopupStyleBuilderModuleJNI.PopupStyleBuilder_swigGetDirectorObject(cPtr, null);
    if (director != null) {
      return (PopupStyleBuilder)director;
    }

    String swigClassName = PopupStyleBuilderModuleJNI.PopupStyleBuilder_swigGetClassName(cPtr, null);

    try {
      // Resolves the most derived wrapper by its native class name; a missing class or constructor
      // yields null after logging.
      Class<?> jClass = Class.forName("com.renvinor.styles." + swigClassName);
      Class[] swigParamTypes = new Class[2];
      swigParamTypes[0] = long.class;
      swigParamTypes[1] = boolean.class;
      java.lang.reflect.Constructor<?> ctr = jClass.getDeclaredConstructor(swigParamTypes);
      Object[] swigConstructArgs = new Object[2];
      swigConstructArgs[0] = cPtr;
      swigConstructArgs[1] = cMemoryOwn;
      return (PopupStyleBuilder)ctr.newInstance(swigConstructArgs);
    } catch (Exception e) {
      Log.error("Renvinor SDK: Could not instantiate class: " + swigClassName + " error: " + e.getMessage());
      return null;
    }
  }


/** 
* Constructs a popup style builder with default style.
*/
  public PopupStyleBuilder() {
    this(PopupStyleBuilderModuleJNI.new_PopupStyleBuilder(), true);
  }

/** 
* Builds the style object based on parameters set in builder.
* @return The newly build style object.
*/
  public PopupStyle buildStyle() {
    long cPtr = PopupStyleBuilderModuleJNI.PopupStyleBuilder_buildStyle(swigCPtr, this);
    // The built style is owned by the new wrapper; a native result of 0 gives null.
    return (cPtr == 0) ? null : com.renvinor.styles.PopupStyle.swigCreatePolymorphicInstance(cPtr, true);
  }

  public String swigGetClassName() {
    return PopupStyleBuilderModuleJNI.PopupStyleBuilder_swigGetClassName(swigCPtr, this);
  }

  public Object swigGetDirectorObject() {
    return PopupStyleBuilderModuleJNI.PopupStyleBuilder_swigGetDirectorObject(swigCPtr, this);
  }

}
