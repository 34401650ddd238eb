/*
 * Native entry points for NMLModelLODTreeDataSource; each takes the raw pointer first, and the
 * lookups also take the Java wrapper, or null when none exists yet.
 */
package com.renvinor.datasources;

public class NMLModelLODTreeDataSourceModuleJNI {
  public final static native void delete_NMLModelLODTreeDataSource(long jarg1);
  public final static native long NMLModelLODTreeDataSource_getProjection(long jarg1, NMLModelLODTreeDataSource jarg1_);
  public final static native String NMLModelLODTreeDataSource_swigGetClassName(long jarg1, NMLModelLODTreeDataSource jarg1_);
  public final static native Object NMLModelLODTreeDataSource_swigGetDirectorObject(long jarg1, NMLModelLODTreeDataSource jarg1_);
}
