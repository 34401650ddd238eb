/*
 * Native declarations behind GLUtils; the _get method reads the native vertex buffer size value.
 */
package com.renvinor.utils;

public class GLUtilsModuleJNI {
  public final static native void delete_GLUtils(long jarg1);
  public final static native long GLUtils_MAX_VERTEXBUFFER_SIZE_get();
  public final static native void GLUtils_checkGLError(String jarg1);
  public final static native boolean GLUtils_hasGLExtension(String jarg1);
  public final static native void GLUtils_loadExtensions();
  public final static native boolean GLUtils_isTextureFilterAnisotropic();
  public final static native boolean GLUtils_isTextureNPOTRepeat();
  public final static native boolean GLUtils_isTextureNPOTMipmaps();
}
