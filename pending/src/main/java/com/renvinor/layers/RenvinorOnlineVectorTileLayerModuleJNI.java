/*
 * Native entry points behind the vector tile layer proxy. Each takes the raw native pointer as a
 * long, and those that also take the proxy pass it alongside so it stays reachable during the
 * call.
 */
package com.renvinor.layers;

public class RenvinorOnlineVectorTileLayerModuleJNI {
  public final static native long RenvinorOnlineVectorTileLayer_SWIGSmartPtrUpcast(long jarg1);
  public final static native void delete_RenvinorOnlineVectorTileLayer(long jarg1);
  public final static native long new_RenvinorOnlineVectorTileLayer__SWIG_0(String jarg1);
  public final static native long new_RenvinorOnlineVectorTileLayer__SWIG_1(String jarg1, String jarg2);
  public final static native String RenvinorOnlineVectorTileLayer_swigGetClassName(long jarg1, RenvinorOnlineVectorTileLayer jarg1_);
  public final static native Object RenvinorOnlineVectorTileLayer_swigGetDirectorObject(long jarg1, RenvinorOnlineVectorTileLayer jarg1_);
}
