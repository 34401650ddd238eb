package com.renvinor.styles;

/** Vector element style selector. */
public class StyleSelector {
  private long swigCPtr;
  /**
   * Tells whether delete frees the native selector.
   */
  protected boolean swigCMemOwn;

  public StyleSelector(long cPtr, boolean cMemoryOwn) {
  
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * Get memory address of C++ object.
   */
  public static long getCPtr(StyleSelector obj) {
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
        // Runs at most once, because ownership is cleared before the native delete.
        StyleSelectorModuleJNI.delete_StyleSelector(swigCPtr);
      }
      swigCPtr = 0;
    }
  }


  /**
   * Selectors compare by native pointer.
   */
  public boolean equals(Object obj) {
    boolean equal = false;
    if (obj instanceof StyleSelector)
      equal = ((StyleSelector)obj).swigCPtr == this.swigCPtr;
    return equal;
  }

  public int hashCode() {
    // The hash is the truncated pointer value, consistent with equals.
    return (int)swigCPtr;
  }

}
