/*
 * Native entry points for PackageInfoVector. Calls on an existing vector take its address and the
 * wrapper object, and element calls add a PackageInfo address and object. The two creation calls
 * return the address of a newly made vector, which the wrapper then owns.
 */
package com.renvinor.wrappedcommons;

import com.renvinor.packagemanager.PackageInfo;

public class PackageInfoVectorModuleJNI {
  public final static native long new_PackageInfoVector__SWIG_0();
  public final static native long new_PackageInfoVector__SWIG_1(long jarg1);
  public final static native long PackageInfoVector_size(long jarg1, PackageInfoVector jarg1_);
  public final static native long PackageInfoVector_capacity(long jarg1, PackageInfoVector jarg1_);
  public final static native void PackageInfoVector_reserve(long jarg1, PackageInfoVector jarg1_, long jarg2);
  public final static native boolean PackageInfoVector_isEmpty(long jarg1, PackageInfoVector jarg1_);
  public final static native void PackageInfoVector_clear(long jarg1, PackageInfoVector jarg1_);
  public final static native void PackageInfoVector_add(long jarg1, PackageInfoVector jarg1_, long jarg2, PackageInfo jarg2_);
  /**
   * Returns the element's address or zero, and PackageInfoVector.get turns zero into null.
   */
  public final static native long PackageInfoVector_get(long jarg1, PackageInfoVector jarg1_, int jarg2);
  public final static native void PackageInfoVector_set(long jarg1, PackageInfoVector jarg1_, int jarg2, long jarg3, PackageInfo jarg3_);
  public final static native void delete_PackageInfoVector(long jarg1);
}
