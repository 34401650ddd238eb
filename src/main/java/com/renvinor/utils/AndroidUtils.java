/*
 * Static entry points that hand the JVM handle and an Android Context to native code; instances of
 * the class only hold a native pointer and free it through delete.
 */
package com.renvinor.utils;

import android.content.Context;

public class AndroidUtils {
  private long swigCPtr;
  protected boolean swigCMemOwn;
  
  public AndroidUtils(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(AndroidUtils obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      // Only an owning wrapper frees native memory; either way the pointer is zeroed so a repeat
      // call does nothing.
      if (swigCMemOwn) {
        swigCMemOwn = false;
        AndroidUtilsModuleJNI.delete_AndroidUtils(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public static void attachJVM(Object jvm) {
    AndroidUtilsModuleJNI.AndroidUtils_attachJVM(jvm);
  }

  /**
   * Forwards the Context to native code as is.
   */
  public static void setContext(Context context) {
    AndroidUtilsModuleJNI.AndroidUtils_setContext(context);
  }

}
