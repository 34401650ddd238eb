/*
 * Java handle for a native vector layer built on a VectorDataSource, whose elements can be
 * selected and edited. The selection and the edit listener are stored natively. Each getter
 * rebuilds a Java wrapper from the returned pointer, and each setter sends a null argument as
 * pointer 0. delete releases this level and then calls VectorLayer.delete.
 * swigCreatePolymorphicInstance maps a raw pointer to the most specific wrapper class.
 */
package com.rallevia.layers;

import com.rallevia.datasources.VectorDataSource;
import com.rallevia.utils.Log;
import com.rallevia.vectorelements.VectorElement;

import java.lang.reflect.Constructor;

public class EditableVectorLayer extends VectorLayer {
  private transient long swigCPtr;

  public EditableVectorLayer(long cPtr, boolean cMemoryOwn) {
    super(cPtr, cMemoryOwn);
    swigCPtr = cPtr;
  }

  public static long getCPtr(EditableVectorLayer obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * Synchronized so the finalizer and an explicit call cannot both free the native layer. Clearing
   * swigCMemOwn first also leaves the inherited flag false for super.delete().
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        EditableVectorLayerModuleJNI.delete_EditableVectorLayer(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  /**
   * The order is: 0 gives null, then an attached Java object is returned as is, and otherwise the
   * class named com.rallevia.layers plus the native class name is loaded and its (long, boolean)
   * constructor called. getDeclaredConstructor only finds a constructor declared by that class
   * itself, not an inherited one. Failures are logged and give null.
   */
  public static EditableVectorLayer swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    if (cPtr == 0) {
      return null;
    }
    Object directorObject = EditableVectorLayerModuleJNI.EditableVectorLayer_swigGetDirectorObject(cPtr, null);
    if (directorObject != null) {
      return (EditableVectorLayer) directorObject;
    }
    String swigClassName = EditableVectorLayerModuleJNI.EditableVectorLayer_swigGetClassName(cPtr, null);
    String swigDerivedClassName = "com.rallevia.layers." + swigClassName;
    EditableVectorLayer swigInstance = null;
    try {
      Class<?> swigClass = Class.forName(swigDerivedClassName);
      Class<?>[] swigParamTypes = new Class[2];
      swigParamTypes[0] = long.class;
      swigParamTypes[1] = boolean.class;
      Constructor<?> swigConstructor = swigClass.getDeclaredConstructor(swigParamTypes);
      Object[] swigParams = new Object[2];
      swigParams[0] = cPtr;
      swigParams[1] = cMemoryOwn;
      swigInstance = (EditableVectorLayer) swigConstructor.newInstance(swigParams);
    } catch (Exception e) {
      Log.error("Carto Mobile SDK: Could not instantiate class: " + swigClassName + " error: " + e.getMessage());
    }
    return swigInstance;
  }

  public EditableVectorLayer(VectorDataSource dataSource) {
    this(EditableVectorLayerModuleJNI.new_EditableVectorLayer(VectorDataSource.getCPtr(dataSource), dataSource), true);
  }

  public VectorElement getSelectedVectorElement() {
    // The result is built as owner (true), so it need not be the same Java object as an earlier
    // result for the same element.
    long cPtr = EditableVectorLayerModuleJNI.EditableVectorLayer_getSelectedVectorElement(swigCPtr, this);
    return (cPtr == 0) ? null : VectorElement.swigCreatePolymorphicInstance(cPtr, true);
  }

  public void setSelectedVectorElement(VectorElement vectorElement) {
    // A null element is sent as pointer 0.
    EditableVectorLayerModuleJNI.EditableVectorLayer_setSelectedVectorElement(swigCPtr, this, VectorElement.getCPtr(vectorElement), vectorElement);
  }

  public VectorEditEventListener getVectorEditEventListener() {
    long cPtr = EditableVectorLayerModuleJNI.EditableVectorLayer_getVectorEditEventListener(swigCPtr, this);
    return (cPtr == 0) ? null : VectorEditEventListener.swigCreatePolymorphicInstance(cPtr, true);
  }

  public void setVectorEditEventListener(VectorEditEventListener vectorEditEventListener) {
    EditableVectorLayerModuleJNI.EditableVectorLayer_setVectorEditEventListener(swigCPtr, this, VectorEditEventListener.getCPtr(vectorEditEventListener), vectorEditEventListener);
  }

  public long swigGetRawPtr() {
    return EditableVectorLayerModuleJNI.EditableVectorLayer_swigGetRawPtr(swigCPtr, this);
  }

  public String swigGetClassName() {
    return EditableVectorLayerModuleJNI.EditableVectorLayer_swigGetClassName(swigCPtr, this);
  }

  public Object swigGetDirectorObject() {
    return EditableVectorLayerModuleJNI.EditableVectorLayer_swigGetDirectorObject(swigCPtr, this);
  }

}
