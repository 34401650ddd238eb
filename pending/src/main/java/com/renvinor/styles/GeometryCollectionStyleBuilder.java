/*
 * Wraps a native geometry-collection style builder: Java code sets point, line and polygon
 * sub-styles on it and then calls buildStyle. Every method forwards swigCPtr together with this to
 * GeometryCollectionStyleBuilderModuleJNI, while the superclass receives the upcast address
 * instead. Native objects handed back are wrapped through the matching
 * swigCreatePolymorphicInstance.
 */
package com.renvinor.styles;

import com.renvinor.utils.Log;

public class GeometryCollectionStyleBuilder extends StyleBuilder {
  /**
   * This class's own native address, kept apart from the upcast one given to the superclass; it is
   * 0 after delete.
   */
  private long swigCPtr;

  /**
   * cMemoryOwn decides whether delete hands the native object to
   * delete_GeometryCollectionStyleBuilder.
   */
  public GeometryCollectionStyleBuilder(long cPtr, boolean cMemoryOwn) {
    super(GeometryCollectionStyleBuilderModuleJNI.GeometryCollectionStyleBuilder_SWIGSmartPtrUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }
	
  /**
   * Returns 0 for null, so a missing builder crosses to native code as an empty address.
   */
  public static long getCPtr(GeometryCollectionStyleBuilder obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Passes the address to delete_GeometryCollectionStyleBuilder only when this wrapper owns it,
   * clearing ownership first and zeroing swigCPtr so later calls, including the one from finalize,
   * skip it; the superclass delete always runs afterwards.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        GeometryCollectionStyleBuilderModuleJNI.delete_GeometryCollectionStyleBuilder(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }
  
  /**
   * Address 0 gives null; otherwise the Java object the native side already holds is returned,
   * else com.renvinor.styles plus the native class name is loaded and its (long, boolean)
   * constructor called, so the name GeometryCollectionStyleBuilder yields
   * com.renvinor.styles.GeometryCollectionStyleBuilder. Any reflection failure is logged and
   * returns null.
   */
  public static GeometryCollectionStyleBuilder swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    if (cPtr == 0) {
      return null;
    }
    GeometryCollectionStyleBuilder swigRetDirObj = (GeometryCollectionStyleBuilder)GeometryCollectionStyleBuilderModuleJNI.GeometryCollectionStyleBuilder_swigGetDirectorObject(cPtr, null);
    if (swigRetDirObj != null) {
      return swigRetDirObj;
    } else {
      String swigClassName = GeometryCollectionStyleBuilderModuleJNI.GeometryCollectionStyleBuilder_swigGetClassName(cPtr, null);
      try {
        Class<?> jClass = Class.forName("com.renvinor.styles." + swigClassName);
        java.lang.reflect.Constructor<?> jConstructor = jClass.getDeclaredConstructor(new Class[] {Long.TYPE, Boolean.TYPE});
        Object jResult = jConstructor.newInstance(new Object[] {cPtr, cMemoryOwn});
        return (GeometryCollectionStyleBuilder)jResult;
      } catch (Exception e) {
        Log.error("Renvinor SDK: Could not instantiate class: " + swigClassName + " error: " + e.getMessage());
        return null;
      }
    }
  }

  public GeometryCollectionStyleBuilder() {
    this(GeometryCollectionStyleBuilderModuleJNI.new_GeometryCollectionStyleBuilder(), true);
  }

  public PointStyle getPointStyle() {
    long cPtr = GeometryCollectionStyleBuilderModuleJNI.GeometryCollectionStyleBuilder_getPointStyle(swigCPtr, this);
    // The returned wrapper owns its native object; address 0 becomes null.
    return (cPtr == 0) ? null : PointStyle.swigCreatePolymorphicInstance(cPtr, true);
  }

  public void setPointStyle(PointStyle style) {
    // A null style is sent as native address 0.
    GeometryCollectionStyleBuilderModuleJNI.GeometryCollectionStyleBuilder_setPointStyle(swigCPtr, this, PointStyle.getCPtr(style), style);
  }

  public LineStyle getLineStyle() {
    long cPtr = GeometryCollectionStyleBuilderModuleJNI.GeometryCollectionStyleBuilder_getLineStyle(swigCPtr, this);
    return (cPtr == 0) ? null : LineStyle.swigCreatePolymorphicInstance(cPtr, true);
  }

  public void setLineStyle(LineStyle style) {
    GeometryCollectionStyleBuilderModuleJNI.GeometryCollectionStyleBuilder_setLineStyle(swigCPtr, this, LineStyle.getCPtr(style), style);
  }

  public PolygonStyle getPolygonStyle() {
    long cPtr = GeometryCollectionStyleBuilderModuleJNI.GeometryCollectionStyleBuilder_getPolygonStyle(swigCPtr, this);
    return (cPtr == 0) ? null : PolygonStyle.swigCreatePolymorphicInstance(cPtr, true);
  }

  public void setPolygonStyle(PolygonStyle style) {
    GeometryCollectionStyleBuilderModuleJNI.GeometryCollectionStyleBuilder_setPolygonStyle(swigCPtr, this, PolygonStyle.getCPtr(style), style);
  }

  public GeometryCollectionStyle buildStyle() {
    long cPtr = GeometryCollectionStyleBuilderModuleJNI.GeometryCollectionStyleBuilder_buildStyle(swigCPtr, this);
    // The built style comes back as an owned wrapper, or as null when the native call returns
    // address 0.
    return (cPtr == 0) ? null : GeometryCollectionStyle.swigCreatePolymorphicInstance(cPtr, true);
  }

  public String swigGetClassName() {
    return GeometryCollectionStyleBuilderModuleJNI.GeometryCollectionStyleBuilder_swigGetClassName(swigCPtr, this);
  }

  public Object swigGetDirectorObject() {
    return GeometryCollectionStyleBuilderModuleJNI.GeometryCollectionStyleBuilder_swigGetDirectorObject(swigCPtr, this);
  }

}
