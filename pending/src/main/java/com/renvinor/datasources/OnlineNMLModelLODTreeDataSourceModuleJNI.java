/*
 * Native calls for OnlineNMLModelLODTreeDataSource: construction, upcast, deletion, and lookups of
 * the class name and Java object. There is no static init here and no method for native code to
 * call back into.
 */
package com.renvinor.datasources;

import com.renvinor.projections.Projection;

public class OnlineNMLModelLODTreeDataSourceModuleJNI {
  public final static native long new_OnlineNMLModelLODTreeDataSource(long jarg1, Projection jarg1_, String jarg2);
  public final static native long OnlineNMLModelLODTreeDataSource_SWIGSmartPtrUpcast(long jarg1);
  public final static native void delete_OnlineNMLModelLODTreeDataSource(long jarg1);
  public final static native String OnlineNMLModelLODTreeDataSource_swigGetClassName(long jarg1, OnlineNMLModelLODTreeDataSource jarg1_);
  public final static native Object OnlineNMLModelLODTreeDataSource_swigGetDirectorObject(long jarg1, OnlineNMLModelLODTreeDataSource jarg1_);
}
