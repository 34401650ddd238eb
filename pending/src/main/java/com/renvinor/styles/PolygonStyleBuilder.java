/*
 * Keeps a native builder for polygon styles whose line style can be read back or replaced through
 * PolygonStyleBuilderModuleJNI. buildStyle() asks the native side for a new PolygonStyle and wraps
 * it with ownership. All state lives on the native side behind swigCPtr. delete() frees the
 * builder once and is also run by finalize().
 */
package com.renvinor.styles;

import com.renvinor.utils.Log;

public class PolygonStyleBuilder extends StyleBuilder {
	private long swigCPtr;

	/**
	 * cMemoryOwn decides whether delete() will free the native builder; the public no-argument
	 * constructor passes true.
	 */
	public PolygonStyleBuilder(long cPtr, boolean cMemoryOwn) {
		super(PolygonStyleBuilderModuleJNI.PolygonStyleBuilder_SWIGSmartPtrUpcast(cPtr), cMemoryOwn);
		swigCPtr = cPtr;
	}
	
	public static long getCPtr(PolygonStyleBuilder obj) {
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
				// The flag is cleared before the native delete so a repeated call cannot free the
				// builder again.
				swigCMemOwn = false;
				PolygonStyleBuilderModuleJNI.delete_PolygonStyleBuilder(swigCPtr);
			}
			swigCPtr = 0;
		}
		super.delete();
	}

    /**
     * Resolution order: 0 gives null, an attached Java object is reused, otherwise a class in this
     * package named by the native side is built reflectively; exceptions are logged and give null.
     */
    public static PolygonStyleBuilder swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
  		if (cPtr == 0) {
  			return null;
  		}
  		Object obj = PolygonStyleBuilderModuleJNI.PolygonStyleBuilder_swigGetDirectorObject(cPtr, null);
  		if (obj != null) {
  			return (PolygonStyleBuilder)obj;
  		}
  		String className = PolygonStyleBuilderModuleJNI.PolygonStyleBuilder_swigGetClassName(cPtr, null);
  		try {
  			Class<?> clazz = Class.forName("com.renvinor.styles." + className);
  			Class<?>[] params = new Class<?>[]{Long.TYPE, Boolean.TYPE}; 
  			Object[] args = new Object[] {cPtr, cMemoryOwn};
  			return (PolygonStyleBuilder)clazz.getDeclaredConstructor(params).newInstance(args);
  		} catch (Exception e) {
  			Log.error("Renvinor SDK: Could not instantiate class: " + className + " error: " + e.getMessage());
  			return null;
  		}
  	}

	public PolygonStyleBuilder() {
		this(PolygonStyleBuilderModuleJNI.new_PolygonStyleBuilder(), true);
	}

	
	public LineStyle getLineStyle() {
		long cPtr = PolygonStyleBuilderModuleJNI.PolygonStyleBuilder_getLineStyle(swigCPtr, this);
		// A 0 pointer means no line style and gives null; otherwise the factory picks the Java
		// class matching the native line style.
		return (cPtr == 0) ? null : LineStyle.swigCreatePolymorphicInstance(cPtr, true);
	}

	
	public void setLineStyle(LineStyle lineStyle) {
		// Both the line style's pointer and its Java object are handed to the native setter.
		PolygonStyleBuilderModuleJNI.PolygonStyleBuilder_setLineStyle(swigCPtr, this, LineStyle.getCPtr(lineStyle), lineStyle);
	}

	
	public PolygonStyle buildStyle() {
		long cPtr = PolygonStyleBuilderModuleJNI.PolygonStyleBuilder_buildStyle(swigCPtr, this);
		// The returned PolygonStyle owns its native object; a 0 result or a failed class lookup
		// gives null.
		return (cPtr == 0) ? null : PolygonStyle.swigCreatePolymorphicInstance(cPtr, true);
	}

	
	public java.lang.String swigGetClassName() {
		return PolygonStyleBuilderModuleJNI.PolygonStyleBuilder_swigGetClassName(swigCPtr, this);
	}

	
	public java.lang.Object swigGetDirectorObject() {
		return PolygonStyleBuilderModuleJNI.PolygonStyleBuilder_swigGetDirectorObject(swigCPtr, this);
	}

}
