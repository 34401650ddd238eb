/*
 * Declares the native entry points behind BalloonPopupStyleBuilder. Each one is static and must be
 * bound from a loaded native library before its first call, or the JVM throws
 * UnsatisfiedLinkError. Builder methods take the raw pointer as jarg1 and the Java wrapper as
 * jarg1_, and object arguments also come as a pointer followed by their wrapper. Object results
 * come back as raw longs, and the wrapper class turns each into a Java object and chooses its
 * ownership, while ints, booleans and strings pass directly.
 */
package com.renvinor.styles;

import com.renvinor.graphics.Bitmap;
import com.renvinor.graphics.Color;

/**
 * Holds no state and is used through its static members. The wrappers' ownership flags, not this
 * class, decide when the delete entry point runs.
 */
public class BalloonPopupStyleBuilderModuleJNI {
	/**
	 * Returns the address of a new native builder, which the public no-argument constructor wraps
	 * with ownership.
	 */
	public final static native long new_BalloonPopupStyleBuilder();
	/**
	 * Frees the native builder. The wrapper calls it only when it owns the memory, and at most
	 * once, because it clears the flag first.
	 */
	public final static native void delete_BalloonPopupStyleBuilder(long jarg1);
	public final static native int BalloonPopupStyleBuilder_getCornerRadius(long jarg1, BalloonPopupStyleBuilder jarg1_);
	public final static native void BalloonPopupStyleBuilder_setCornerRadius(long jarg1, BalloonPopupStyleBuilder jarg1_, int jarg2);
	/**
	 * Returns a color pointer, which the wrapper turns into an owning Color.
	 */
	public final static native long BalloonPopupStyleBuilder_getLeftColor(long jarg1, BalloonPopupStyleBuilder jarg1_);
	/**
	 * The pointer is 0 when Java passes a null Color, and the wrapper argument is then null too.
	 */
	public final static native void BalloonPopupStyleBuilder_setLeftColor(long jarg1, BalloonPopupStyleBuilder jarg1_, long jarg2, Color jarg2_);
	/**
	 * May return 0 when no image is set, and the wrapper maps 0 to null.
	 */
	public final static native long BalloonPopupStyleBuilder_getLeftImage(long jarg1, BalloonPopupStyleBuilder jarg1_);
	public final static native void BalloonPopupStyleBuilder_setLeftImage(long jarg1, BalloonPopupStyleBuilder jarg1_, long jarg2, Bitmap jarg2_);
	/**
	 * The margins pointer returned here is wrapped without ownership, so the Java side never frees
	 * it.
	 */
	public final static native long BalloonPopupStyleBuilder_getLeftMargins(long jarg1, BalloonPopupStyleBuilder jarg1_);
	public final static native void BalloonPopupStyleBuilder_setLeftMargins(long jarg1, BalloonPopupStyleBuilder jarg1_, long jarg2, BalloonPopupMargins jarg2_);
	public final static native long BalloonPopupStyleBuilder_getRightColor(long jarg1, BalloonPopupStyleBuilder jarg1_);
	public final static native void BalloonPopupStyleBuilder_setRightColor(long jarg1, BalloonPopupStyleBuilder jarg1_, long jarg2, Color jarg2_);
	public final static native long BalloonPopupStyleBuilder_getRightImage(long jarg1, BalloonPopupStyleBuilder jarg1_);
	public final static native void BalloonPopupStyleBuilder_setRightImage(long jarg1, BalloonPopupStyleBuilder jarg1_, long jarg2, Bitmap jarg2_);
	public final static native long BalloonPopupStyleBuilder_getRightMargins(long jarg1, BalloonPopupStyleBuilder jarg1_);
	public final static native void BalloonPopupStyleBuilder_setRightMargins(long jarg1, BalloonPopupStyleBuilder jarg1_, long jarg2, BalloonPopupMargins jarg2_);
	public final static native long BalloonPopupStyleBuilder_getTitleColor(long jarg1, BalloonPopupStyleBuilder jarg1_);
	public final static native void BalloonPopupStyleBuilder_setTitleColor(long jarg1, BalloonPopupStyleBuilder jarg1_, long jarg2, Color jarg2_);
	/**
	 * Strings cross as Java strings in both directions, with no pointer pair.
	 */
	public final static native String BalloonPopupStyleBuilder_getTitleFontName(long jarg1, BalloonPopupStyleBuilder jarg1_);
	public final static native void BalloonPopupStyleBuilder_setTitleFontName(long jarg1, BalloonPopupStyleBuilder jarg1_, String jarg2);
	public final static native int BalloonPopupStyleBuilder_getTitleFontSize(long jarg1, BalloonPopupStyleBuilder jarg1_);
	public final static native void BalloonPopupStyleBuilder_setTitleFontSize(long jarg1, BalloonPopupStyleBuilder jarg1_, int jarg2);
	public final static native long BalloonPopupStyleBuilder_getTitleMargins(long jarg1, BalloonPopupStyleBuilder jarg1_);
	public final static native void BalloonPopupStyleBuilder_setTitleMargins(long jarg1, BalloonPopupStyleBuilder jarg1_, long jarg2, BalloonPopupMargins jarg2_);
	/**
	 * Wrap flags cross as plain booleans, as do the description flags below.
	 */
	public final static native boolean BalloonPopupStyleBuilder_isTitleWrap(long jarg1, BalloonPopupStyleBuilder jarg1_);
	public final static native void BalloonPopupStyleBuilder_setTitleWrap(long jarg1, BalloonPopupStyleBuilder jarg1_, boolean jarg2);
	public final static native long BalloonPopupStyleBuilder_getDescriptionColor(long jarg1, BalloonPopupStyleBuilder jarg1_);
	public final static native void BalloonPopupStyleBuilder_setDescriptionColor(long jarg1, BalloonPopupStyleBuilder jarg1_, long jarg2, Color jarg2_);
	public final static native String BalloonPopupStyleBuilder_getDescriptionFontName(long jarg1, BalloonPopupStyleBuilder jarg1_);
	public final static native void BalloonPopupStyleBuilder_setDescriptionFontName(long jarg1, BalloonPopupStyleBuilder jarg1_, String jarg2);
	public final static native int BalloonPopupStyleBuilder_getDescriptionFontSize(long jarg1, BalloonPopupStyleBuilder jarg1_);
	public final static native void BalloonPopupStyleBuilder_setDescriptionFontSize(long jarg1, BalloonPopupStyleBuilder jarg1_, int jarg2);
	public final static native long BalloonPopupStyleBuilder_getDescriptionMargins(long jarg1, BalloonPopupStyleBuilder jarg1_);
	public final static native void BalloonPopupStyleBuilder_setDescriptionMargins(long jarg1, BalloonPopupStyleBuilder jarg1_, long jarg2, BalloonPopupMargins jarg2_);
	public final static native boolean BalloonPopupStyleBuilder_isDescriptionWrap(long jarg1, BalloonPopupStyleBuilder jarg1_);
	public final static native void BalloonPopupStyleBuilder_setDescriptionWrap(long jarg1, BalloonPopupStyleBuilder jarg1_, boolean jarg2);
	public final static native long BalloonPopupStyleBuilder_getStrokeColor(long jarg1, BalloonPopupStyleBuilder jarg1_);
	public final static native void BalloonPopupStyleBuilder_setStrokeColor(long jarg1, BalloonPopupStyleBuilder jarg1_, long jarg2, Color jarg2_);
	/**
	 * Stroke width and the two triangle sizes are plain ints with no pointer handling.
	 */
	public final static native int BalloonPopupStyleBuilder_getStrokeWidth(long jarg1, BalloonPopupStyleBuilder jarg1_);
	public final static native void BalloonPopupStyleBuilder_setStrokeWidth(long jarg1, BalloonPopupStyleBuilder jarg1_, int jarg2);
	public final static native int BalloonPopupStyleBuilder_getTriangleWidth(long jarg1, BalloonPopupStyleBuilder jarg1_);
	public final static native void BalloonPopupStyleBuilder_setTriangleWidth(long jarg1, BalloonPopupStyleBuilder jarg1_, int jarg2);
	public final static native int BalloonPopupStyleBuilder_getTriangleHeight(long jarg1, BalloonPopupStyleBuilder jarg1_);
	public final static native void BalloonPopupStyleBuilder_setTriangleHeight(long jarg1, BalloonPopupStyleBuilder jarg1_, int jarg2);
	/**
	 * Returns the new style's pointer, or 0, which the wrapper returns as null.
	 */
	public final static native long BalloonPopupStyleBuilder_buildStyle(long jarg1, BalloonPopupStyleBuilder jarg1_);
	/**
	 * Called by both the static factory and the instance method, and the factory passes null as
	 * the wrapper because none exists yet.
	 */
	public final static native String BalloonPopupStyleBuilder_swigGetClassName(long jarg1, BalloonPopupStyleBuilder jarg1_);
	/**
	 * Its result decides whether the factory reuses an existing Java object or builds a new
	 * wrapper by class name.
	 */
	public final static native Object BalloonPopupStyleBuilder_swigGetDirectorObject(long jarg1, BalloonPopupStyleBuilder jarg1_);
	/**
	 * Converts a builder pointer to the pointer type the superclass expects, and the wrapper
	 * constructor passes the result to super.
	 */
	public final static native long BalloonPopupStyleBuilder_SWIGSmartPtrUpcast(long jarg1);
}
