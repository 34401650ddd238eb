/*
 * Wraps a native WKB geometry writer held as a raw pointer plus an ownership flag. The endianness
 * and Z settings go straight to the native writer, and writeGeometry turns a geometry into a
 * BinaryData result. The native writer is freed at most once, through delete or finalization.
 */
package com.rallevia.geometry;

import com.rallevia.core.BinaryData;

public class WKBGeometryWriter {
  protected transient boolean swigCMemOwn;
  private transient long swigCPtr;

  public WKBGeometryWriter(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(WKBGeometryWriter obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * Synchronized, and the flag is cleared before the native free, so an explicit call racing the
   * finalizer frees the writer once. swigCPtr becomes 0 even when this wrapper never owned the
   * writer.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        WKBGeometryWriterModuleJNI.delete_WKBGeometryWriter(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public WKBGeometryWriter() {
    this(WKBGeometryWriterModuleJNI.new_WKBGeometryWriter(), true);
  }

  public boolean getBigEndian() {
    return WKBGeometryWriterModuleJNI.WKBGeometryWriter_getBigEndian(swigCPtr, this);
  }

  public void setBigEndian(boolean bigEndian) {
    WKBGeometryWriterModuleJNI.WKBGeometryWriter_setBigEndian(swigCPtr, this, bigEndian);
  }

  public boolean getZ() {
    return WKBGeometryWriterModuleJNI.WKBGeometryWriter_getZ(swigCPtr, this);
  }

  public void setZ(boolean z) {
    WKBGeometryWriterModuleJNI.WKBGeometryWriter_setZ(swigCPtr, this, z);
  }

  public BinaryData writeGeometry(Geometry geometry) {
    // A native result of 0 maps to null. Any other result is wrapped with ownership true.
    long cPtr = WKBGeometryWriterModuleJNI.WKBGeometryWriter_writeGeometry(swigCPtr, this, Geometry.getCPtr(geometry), geometry);
    return (cPtr == 0) ? null : new BinaryData(cPtr, true);
  }

}
