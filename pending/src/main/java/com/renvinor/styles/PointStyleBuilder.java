/*
 * Holds a native builder that collects a bitmap, a size and a click size and produces PointStyle
 * objects from them in buildStyle(). Every getter and setter sends swigCPtr and this to
 * PointStyleBuilderModuleJNI, so the builder's state lives only on the native side and the Java
 * object holds nothing but pointers. Any call order is allowed from the Java side. The built style
 * comes back through PointStyle.swigCreatePolymorphicInstance as an owned object. delete() frees
 * the native builder once and is also run by finalize().
 */
package com.renvinor.styles;

import com.renvinor.graphics.Bitmap;
import com.renvinor.utils.Log;

public class PointStyleBuilder extends StyleBuilder {
	/**
	 * Pointer to the native builder in its own type; StyleBuilder holds the upcast form, and both
	 * are needed for their respective native calls.
	 */
	private long swigCPtr;

	public PointStyleBuilder(long cPtr, boolean cMemoryOwn) {
		// cMemoryOwn decides whether delete() frees the native builder; the no-argument
		// constructor always passes true.
		super(PointStyleBuilderModuleJNI.PointStyleBuilder_SWIGSmartPtrUpcast(cPtr), cMemoryOwn);
		swigCPtr = cPtr;
	}
	
	public static long getCPtr(PointStyleBuilder obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}

	@Override
	protected void finalize() {
		delete();
	}

	@Override
	public synchronized void delete() {
		if (swigCPtr != 0) {
			if (swigCMemOwn) {
				swigCMemOwn = false;
				PointStyleBuilderModuleJNI.delete_PointStyleBuilder(swigCPtr);
			}
			swigCPtr = 0;
		}
		super.delete();
	}

    /**
     * Same resolution as for the style classes: 0 gives null, an attached Java object is reused,
     * otherwise the native class name picks a class in this package, which must declare a (long,
     * boolean) constructor; failures are logged and give null.
     */
    public static PointStyleBuilder swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
  		if (cPtr == 0) {
  			return null;
  		}
  		Object obj = PointStyleBuilderModuleJNI.PointStyleBuilder_swigGetDirectorObject(cPtr, null);
  		if (obj != null) {
  			return (PointStyleBuilder)obj;
  		}
  		String className = PointStyleBuilderModuleJNI.PointStyleBuilder_swigGetClassName(cPtr, null);
  		try {
  			Class<?> clazz = Class.forName("com.renvinor.styles." + className);
  			Class<?>[] params = new Class<?>[]{Long.TYPE, Boolean.TYPE}; 
  			Object[] args = new Object[] {cPtr, cMemoryOwn};
  			return (PointStyleBuilder)clazz.getDeclaredConstructor(params).newInstance(args);
  		} catch (Exception e) {
  			Log.error("Renvinor SDK: Could not instantiate class: " + className + " error: " + e.getMessage());
  			return null;
  		}
  	}

	public PointStyleBuilder() {
		this(PointStyleBuilderModuleJNI.new_PointStyleBuilder(), true);
	}

	
	public Bitmap getBitmap() {
		long cPtr = PointStyleBuilderModuleJNI.PointStyleBuilder_getBitmap(swigCPtr, this);
		// A 0 pointer means no bitmap is set and maps to null; otherwise a new owning Bitmap
		// wrapper is made on each call.
		return (cPtr == 0) ? null : new Bitmap(cPtr, true);
	}

	
	public void setBitmap(Bitmap bitmap) {
		// The bitmap goes to the native setter both as its pointer from Bitmap.getCPtr and as the
		// Bitmap object itself.
		PointStyleBuilderModuleJNI.PointStyleBuilder_setBitmap(swigCPtr, this, Bitmap.getCPtr(bitmap), bitmap);
	}

	
	public float getClickSize() {
		return PointStyleBuilderModuleJNI.PointStyleBuilder_getClickSize(swigCPtr, this);
	}

	
	public void setClickSize(float clickSize) {
		PointStyleBuilderModuleJNI.PointStyleBuilder_setClickSize(swigCPtr, this, clickSize);
	}

	
	public float getSize() {
		return PointStyleBuilderModuleJNI.PointStyleBuilder_getSize(swigCPtr, this);
	}

	
	public void setSize(float size) {
		PointStyleBuilderModuleJNI.PointStyleBuilder_setSize(swigCPtr, this, size);
	}

	
	public PointStyle buildStyle() {
		long cPtr = PointStyleBuilderModuleJNI.PointStyleBuilder_buildStyle(swigCPtr, this);
		// Passing true makes the returned PointStyle own the new native style, so its delete() or
		// finalizer frees it; a 0 result or a failed class lookup gives null.
		return (cPtr == 0) ? null : PointStyle.swigCreatePolymorphicInstance(cPtr, true);
	}

	
	public java.lang.String swigGetClassName() {
		return PointStyleBuilderModuleJNI.PointStyleBuilder_swigGetClassName(swigCPtr, this);
	}

	
	public java.lang.Object swigGetDirectorObject() {
		return PointStyleBuilderModuleJNI.PointStyleBuilder_swigGetDirectorObject(swigCPtr, this);
	}

}
