/*
 * Native declarations for Polygon3DStyleBuilder: create, delete, upcast, build a style and the two
 * type-lookup calls, each taking the builder pointer and, where present, its Java wrapper.
 */
package com.renvinor.styles;

public class Polygon3DStyleBuilderModuleJNI {
	public final static native long Polygon3DStyleBuilder_SWIGSmartPtrUpcast(long jarg1);
	public final static native void delete_Polygon3DStyleBuilder(long jarg1);
	public final static native long new_Polygon3DStyleBuilder();
	public final static native long Polygon3DStyleBuilder_buildStyle(long jarg1, Polygon3DStyleBuilder jarg1_);
	public final static native String Polygon3DStyleBuilder_swigGetClassName(long jarg1, Polygon3DStyleBuilder jarg1_);
	public final static native Object Polygon3DStyleBuilder_swigGetDirectorObject(long jarg1, Polygon3DStyleBuilder jarg1_);
}
