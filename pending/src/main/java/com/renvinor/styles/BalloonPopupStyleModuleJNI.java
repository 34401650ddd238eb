/*
 * Declares the native entry points for BalloonPopupStyle and BalloonPopupMargins, with the same
 * pattern as the builder's native class: a raw pointer as jarg1, its Java wrapper next, and object
 * results returned as longs. Neither type has setters here, so once created, a style or a margins
 * object can be read but not changed through these entry points. Margins declared here are also
 * the ones the builder's margin getters and setters pass as pointers.
 */
package com.renvinor.styles;

import com.renvinor.graphics.Bitmap;
import com.renvinor.graphics.Color;

public class BalloonPopupStyleModuleJNI {
	/**
	 * Takes thirty parameters, with object ones given as a pointer and a wrapper. jarg1 has the
	 * Color type of getBackgroundColor, and from jarg11 on the types follow the getter order from
	 * getLeftColor through getTriangleHeight, so jarg18 is the String that lines up with
	 * getTitleFontName and jarg28 to jarg30 are the ints that line up with stroke width and the
	 * triangle sizes.
	 */
	public final static native long new_BalloonPopupStyle(long jarg1, Color jarg1_, float jarg2, float jarg3, boolean jarg4, boolean jarg5, float jarg6, float jarg7, int jarg8, boolean jarg9, int jarg10, long jarg11, Color jarg11_, long jarg12, Bitmap jarg12_, long jarg13, BalloonPopupMargins jarg13_, long jarg14, Color jarg14_, long jarg15, Bitmap jarg15_, long jarg16, BalloonPopupMargins jarg16_, long jarg17, Color jarg17_, String jarg18, int jarg19, long jarg20, BalloonPopupMargins jarg20_, boolean jarg21, long jarg22, Color jarg22_, String jarg23, int jarg24, long jarg25, BalloonPopupMargins jarg25_, boolean jarg26, long jarg27, Color jarg27_, int jarg28, int jarg29, int jarg30);
	/**
	 * Takes only the pointer, so the Java wrapper must track whether it owns the memory.
	 */
	public final static native void delete_BalloonPopupStyle(long jarg1);
	/**
	 * Color and margins getters return raw pointers, and the Java wrapper chooses whether to own
	 * them.
	 */
	public final static native long BalloonPopupStyle_getBackgroundColor(long jarg1, BalloonPopupStyle jarg1_);
	public final static native int BalloonPopupStyle_getCornerRadius(long jarg1, BalloonPopupStyle jarg1_);
	public final static native long BalloonPopupStyle_getLeftColor(long jarg1, BalloonPopupStyle jarg1_);
	public final static native long BalloonPopupStyle_getLeftImage(long jarg1, BalloonPopupStyle jarg1_);
	public final static native long BalloonPopupStyle_getLeftMargins(long jarg1, BalloonPopupStyle jarg1_);
	public final static native long BalloonPopupStyle_getRightColor(long jarg1, BalloonPopupStyle jarg1_);
	public final static native long BalloonPopupStyle_getRightImage(long jarg1, BalloonPopupStyle jarg1_);
	public final static native long BalloonPopupStyle_getRightMargins(long jarg1, BalloonPopupStyle jarg1_);
	public final static native long BalloonPopupStyle_getTitleColor(long jarg1, BalloonPopupStyle jarg1_);
	public final static native String BalloonPopupStyle_getTitleFontName(long jarg1, BalloonPopupStyle jarg1_);
	public final static native int BalloonPopupStyle_getTitleFontSize(long jarg1, BalloonPopupStyle jarg1_);
	public final static native long BalloonPopupStyle_getTitleMargins(long jarg1, BalloonPopupStyle jarg1_);
	public final static native boolean BalloonPopupStyle_isTitleWrap(long jarg1, BalloonPopupStyle jarg1_);
	public final static native long BalloonPopupStyle_getDescriptionColor(long jarg1, BalloonPopupStyle jarg1_);
	public final static native String BalloonPopupStyle_getDescriptionFontName(long jarg1, BalloonPopupStyle jarg1_);
	public final static native int BalloonPopupStyle_getDescriptionFontSize(long jarg1, BalloonPopupStyle jarg1_);
	public final static native long BalloonPopupStyle_getDescriptionMargins(long jarg1, BalloonPopupStyle jarg1_);
	public final static native boolean BalloonPopupStyle_isDescriptionWrap(long jarg1, BalloonPopupStyle jarg1_);
	public final static native long BalloonPopupStyle_getStrokeColor(long jarg1, BalloonPopupStyle jarg1_);
	public final static native int BalloonPopupStyle_getStrokeWidth(long jarg1, BalloonPopupStyle jarg1_);
	public final static native int BalloonPopupStyle_getTriangleWidth(long jarg1, BalloonPopupStyle jarg1_);
	public final static native int BalloonPopupStyle_getTriangleHeight(long jarg1, BalloonPopupStyle jarg1_);
	/**
	 * Paired with the director lookup below, so the style factory that buildStyle uses can reuse a
	 * Java object or pick a class by name.
	 */
	public final static native String BalloonPopupStyle_swigGetClassName(long jarg1, BalloonPopupStyle jarg1_);
	public final static native Object BalloonPopupStyle_swigGetDirectorObject(long jarg1, BalloonPopupStyle jarg1_);
	/**
	 * Converts a style pointer to its base-typed pointer, in the same way as the builder's upcast.
	 */
	public final static native long BalloonPopupStyle_SWIGSmartPtrUpcast(long jarg1);
	/**
	 * Creates native margins from four ints and returns their address for a Java wrapper to hold.
	 */
	public final static native long new_BalloonPopupMargins(int jarg1, int jarg2, int jarg3, int jarg4);
	public final static native void delete_BalloonPopupMargins(long jarg1);
	/**
	 * Each side is read as its own int, and no setters exist, so a margins object cannot be
	 * changed through these entry points.
	 */
	public final static native int BalloonPopupMargins_getLeft(long jarg1, BalloonPopupMargins jarg1_);
	public final static native int BalloonPopupMargins_getTop(long jarg1, BalloonPopupMargins jarg1_);
	public final static native int BalloonPopupMargins_getRight(long jarg1, BalloonPopupMargins jarg1_);
	public final static native int BalloonPopupMargins_getBottom(long jarg1, BalloonPopupMargins jarg1_);
}
