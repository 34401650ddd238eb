/*
 * Declares the native functions the base decoder wrapper calls: zoom limits, change notification,
 * release, and the class-name and director lookups used to pick a Java wrapper type for a handle.
 */
package com.renvinor.vectortiles;

public class VectorTileDecoderModuleJNI {
  public final static native int VectorTileDecoder_getMinZoom(long jarg1, VectorTileDecoder jarg1_);
  public final static native int VectorTileDecoder_getMaxZoom(long jarg1, VectorTileDecoder jarg1_);
  public final static native void VectorTileDecoder_notifyDecoderChanged(long jarg1, VectorTileDecoder jarg1_);
  public final static native void delete_VectorTileDecoder(long jarg1);
  public final static native String VectorTileDecoder_swigGetClassName(long jarg1, VectorTileDecoder jarg1_);
  public final static native Object VectorTileDecoder_swigGetDirectorObject(long jarg1, VectorTileDecoder jarg1_);
}
