/*
 * Declares the native functions behind MBVectorTileDecoder: two constructors that return new
 * handles, an upcast that seeds the parent wrapper, style selection, four typed parameter setters,
 * zoom limits, type lookups and release. Decoder calls take the decoder handle and its wrapper,
 * while the constructors take the style set's handle and wrapper.
 */
package com.renvinor.vectortiles;

public class MBVectorTileDecoderModuleJNI {
  public final static native long new_MBVectorTileDecoder__SWIG_0(long jarg1, MBVectorTileStyleSet jarg1_);
  public final static native long new_MBVectorTileDecoder__SWIG_1(long jarg1, MBVectorTileStyleSet jarg1_, String jarg2);
  /**
   * Takes a decoder handle and returns the handle form that the VectorTileDecoder parent stores.
   */
  public final static native long MBVectorTileDecoder_SWIGSmartPtrUpcast(long jarg1);
  public final static native String MBVectorTileDecoder_getCurrentStyleName(long jarg1, MBVectorTileDecoder jarg1_);
  public final static native void MBVectorTileDecoder_setCurrentStyle(long jarg1, MBVectorTileDecoder jarg1_, String jarg2);
  /**
   * Suffixes 0 to 3 select the boolean, long, double and String value forms of one setter.
   */
  public final static native void MBVectorTileDecoder_setStyleParameter__SWIG_0(long jarg1, MBVectorTileDecoder jarg1_, String jarg2, boolean jarg3);
  public final static native void MBVectorTileDecoder_setStyleParameter__SWIG_1(long jarg1, MBVectorTileDecoder jarg1_, String jarg2, long jarg3);
  public final static native void MBVectorTileDecoder_setStyleParameter__SWIG_2(long jarg1, MBVectorTileDecoder jarg1_, String jarg2, double jarg3);
  public final static native void MBVectorTileDecoder_setStyleParameter__SWIG_3(long jarg1, MBVectorTileDecoder jarg1_, String jarg2, String jarg3);
  public final static native int MBVectorTileDecoder_getMinZoom(long jarg1, MBVectorTileDecoder jarg1_);
  public final static native int MBVectorTileDecoder_getMaxZoom(long jarg1, MBVectorTileDecoder jarg1_);
  public final static native String MBVectorTileDecoder_swigGetClassName(long jarg1, MBVectorTileDecoder jarg1_);
  public final static native Object MBVectorTileDecoder_swigGetDirectorObject(long jarg1, MBVectorTileDecoder jarg1_);
  public final static native void delete_MBVectorTileDecoder(long jarg1);
}
