package com.renvinor.styles;

/** The builder class for element vector style selector. */
public class StyleSelectorBuilder {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  public StyleSelectorBuilder(long cPtr, boolean cMemoryOwn) {
  
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * Get memory address of C++ object.
   */
  public static long getCPtr(StyleSelectorBuilder obj) {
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
        swigCMemOwn = false;
        StyleSelectorBuilderModuleJNI.delete_StyleSelectorBuilder(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

/** 
* Constructs a style selector builder.
*/
  public StyleSelectorBuilder() {
    // The new native builder is owned by this wrapper.
    this(StyleSelectorBuilderModuleJNI.new_StyleSelectorBuilder(), true);
  }

/** 
* Adds a style to rule set.
* @param key the value of key field in the vector element
* @param style style to be used for matching key value
*/
  public void addRule(String key, Style style) {
    // Passes the style's pointer together with its wrapper; a null style is sent as pointer 0.
    StyleSelectorBuilderModuleJNI.StyleSelectorBuilder_addRule__SWIG_0(swigCPtr, this, key, Style.getCPtr(style), style);
  }

/** 
* Adds a style  without key field to rule set.
* @param style style to be used for matching everything
*/
  public void addRule(Style style) {
    // Adds a rule with no key, which the builder documentation describes as matching everything.
    StyleSelectorBuilderModuleJNI.StyleSelectorBuilder_addRule__SWIG_1(swigCPtr, this, Style.getCPtr(style), style);
  }

  public StyleSelector buildSelector() {
    long cPtr = StyleSelectorBuilderModuleJNI.StyleSelectorBuilder_buildSelector(swigCPtr, this);
    // Wraps the result directly as a StyleSelector with ownership, without any polymorphic lookup;
    // a result of 0 gives null.
    return (cPtr == 0) ? null : new StyleSelector(cPtr, true);
  }

}
