/*
 * Holds a native builder for 3D polygon styles and produces Polygon3DStyle objects from it through
 * buildStyle(). Construction, building and the two type-lookup helpers all go through
 * Polygon3DStyleBuilderModuleJNI with swigCPtr. Native memory is freed once by delete(), which
 * finalize() also calls, and swigCPtr is 0 afterwards.
 */
package com.renvinor.styles;

import com.renvinor.utils.Log;

public class Polygon3DStyleBuilder extends StyleBuilder {
	/**
	 * Pointer to the native builder in its own type; StyleBuilder keeps the upcast form
	 * separately.
	 */
	private long swigCPtr;

	public Polygon3DStyleBuilder(long cPtr, boolean cMemoryOwn) {
		super(Polygon3DStyleBuilderModuleJNI.Polygon3DStyleBuilder_SWIGSmartPtrUpcast(cPtr), cMemoryOwn);
		swigCPtr = cPtr;
	}
	
	public static long getCPtr(Polygon3DStyleBuilder obj) {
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
				Polygon3DStyleBuilderModuleJNI.delete_Polygon3DStyleBuilder(swigCPtr);
			}
			swigCPtr = 0;
		}
		super.delete();
	}

    /**
     * Returns null for 0, the attached Java object if there is one, or a reflective instance of
     * the named class in this package; any exception is logged and gives null.
     */
    public static Polygon3DStyleBuilder swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
  		if (cPtr == 0) {
  			return null;
  		}
  		Object obj = Polygon3DStyleBuilderModuleJNI.Polygon3DStyleBuilder_swigGetDirectorObject(cPtr, null);
  		if (obj != null) {
  			return (Polygon3DStyleBuilder)obj;
  		}
  		String className = Polygon3DStyleBuilderModuleJNI.Polygon3DStyleBuilder_swigGetClassName(cPtr, null);
  		try {
  			Class<?> clazz = Class.forName("com.renvinor.styles." + className);
  			Class<?>[] params = new Class<?>[]{Long.TYPE, Boolean.TYPE}; 
  			Object[] args = new Object[] {cPtr, cMemoryOwn};
  			return (Polygon3DStyleBuilder)clazz.getDeclaredConstructor(params).newInstance(args);
  		} catch (Exception e) {
  			Log.error("Renvinor SDK: Could not instantiate class: " + className + " error: " + e.getMessage());
  			return null;
  		}
  	}

	public Polygon3DStyleBuilder() {
		this(Polygon3DStyleBuilderModuleJNI.new_Polygon3DStyleBuilder(), true);
	}

	
	public Polygon3DStyle buildStyle() {
		long cPtr = Polygon3DStyleBuilderModuleJNI.Polygon3DStyleBuilder_buildStyle(swigCPtr, this);
		// The returned wrapper takes ownership of the new native style; a 0 result or a failed
		// lookup gives null.
		return (cPtr == 0) ? null : Polygon3DStyle.swigCreatePolymorphicInstance(cPtr, true);
	}

	
	public java.lang.String swigGetClassName() {
		return Polygon3DStyleBuilderModuleJNI.Polygon3DStyleBuilder_swigGetClassName(swigCPtr, this);
	}

	
	public java.lang.Object swigGetDirectorObject() {
		return Polygon3DStyleBuilderModuleJNI.Polygon3DStyleBuilder_swigGetDirectorObject(swigCPtr, this);
	}

}
