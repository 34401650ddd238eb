/*
 * Static wrappers over native OpenGL helpers: a maximum vertex buffer size, error checks tagged
 * with a step name, extension loading and lookup, and texture capability queries. Every call
 * forwards its arguments to native code and returns the result as is; instances only hold a native
 * pointer freed by delete.
 */
package com.renvinor.utils;

public class GLUtils {
  private long swigCPtr;
  protected boolean swigCMemOwn;
  
  public GLUtils(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(GLUtils obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        GLUtilsModuleJNI.delete_GLUtils(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Exposes a native value as a getter; the long result is passed through untouched.
   */
  public static long getMAX_VERTEXBUFFER_SIZE() {
    return GLUtilsModuleJNI.GLUtils_MAX_VERTEXBUFFER_SIZE_get();
  }

  /**
   * The step name is passed to native code alongside the error check.
   */
  public static void checkGLError(String step_name) {
    GLUtilsModuleJNI.GLUtils_checkGLError(step_name);
  }

  /**
   * Returns whatever native code reports for the given extension name.
   */
  public static boolean hasGLExtension(String name) {
    return GLUtilsModuleJNI.GLUtils_hasGLExtension(name);
  }

  public static void loadExtensions() {
    GLUtilsModuleJNI.GLUtils_loadExtensions();
  }

  /**
   * The three texture queries each return a native boolean.
   */
  public static boolean isTextureFilterAnisotropic() {
    return GLUtilsModuleJNI.GLUtils_isTextureFilterAnisotropic();
  }

  public static boolean isTextureNPOTRepeat() {
    return GLUtilsModuleJNI.GLUtils_isTextureNPOTRepeat();
  }

  public static boolean isTextureNPOTMipmaps() {
    return GLUtilsModuleJNI.GLUtils_isTextureNPOTMipmaps();
  }

}
