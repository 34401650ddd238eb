/*
 * Native logging calls: each level, error, warn, info and debug, has a flag getter, a flag setter
 * and a method that logs text; fatal has only a log method. A shared tag can be set and read, and
 * delete_Log frees a native object by pointer.
 */
package com.renvinor.utils;

public class LogModuleJNI
{
  public final static native void Log_fatal(String text);
  /**
   * The isShow and setShow pairs read and change whether that level is printed.
   */
  public final static native boolean Log_isShowError();
  public final static native void Log_setShowError(boolean showError);
  public final static native void Log_error(String text);
  public final static native boolean Log_isShowWarn();
  public final static native void Log_setShowWarn(boolean showWarn);
  public final static native void Log_warn(String text);
  public final static native boolean Log_isShowInfo();
  public final static native void Log_setShowInfo(boolean showInfo);
  public final static native void Log_info(String text);
  public final static native boolean Log_isShowDebug();
  public final static native void Log_setShowDebug(boolean showDebug);
  public final static native void Log_debug(String text);
  /**
   * The tag is kept on the native side; Log_getTag returns it.
   */
  public final static native void Log_setTag(String tag);
  public final static native String Log_getTag();
  public final static native void delete_Log(long jarg1);
}
