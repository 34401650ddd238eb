/*
 * Java side of a native listener for interactive vector editing. It covers element selection,
 * deselection, modification and deletion, drag start, move and end, and the choice of point style
 * for drag handles. The no-argument constructor creates the native object and connects this Java
 * object to it. Five of the eight callbacks choose between a plain native call and an explicit
 * base variant by checking the runtime class. The drag callbacks convert the native integer result
 * into a VectorElementDragResult. swigCMemOwn tracks ownership of the native object, and the
 * release and take methods change it.
 */
package com.rallevia.layers;

import com.rallevia.geometry.Geometry;
import com.rallevia.styles.PointStyle;
import com.rallevia.ui.VectorElementDragInfo;
import com.rallevia.utils.Log;
import com.rallevia.vectorelements.VectorElement;

import java.lang.reflect.Constructor;

public class VectorEditEventListener {
  protected transient boolean swigCMemOwn;
  private transient long swigCPtr;

  /**
   * Wraps an existing native listener. With cMemoryOwn false, delete only forgets the pointer.
   */
  public VectorEditEventListener(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(VectorEditEventListener obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * Synchronized, and ownership is cleared before the native free, so concurrent or repeated calls
   * free the native listener at most once.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        VectorEditEventListenerModuleJNI.delete_VectorEditEventListener(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Dropping ownership first turns the delete into a pointer reset that leaves the native object
   * alive.
   */
  protected void swigDirectorDisconnect() {
    swigCMemOwn = false;
    delete();
  }

  /**
   * After this, delete and finalize no longer free the native listener, and change_ownership
   * passes the same choice to the native side.
   */
  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    VectorEditEventListenerModuleJNI.VectorEditEventListener_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    VectorEditEventListenerModuleJNI.VectorEditEventListener_change_ownership(this, swigCPtr, true);
  }

  /**
   * Returns null for 0, and returns an attached Java listener, such as a subclass instance, as is.
   * Otherwise it loads the class com.rallevia.layers plus the native class name and builds it
   * through its declared (long, boolean) constructor. Any failure is logged and gives null.
   */
  public static VectorEditEventListener swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    if (cPtr == 0) {
      return null;
    }
    Object directorObject = VectorEditEventListenerModuleJNI.VectorEditEventListener_swigGetDirectorObject(cPtr, null);
    if (directorObject != null) {
      return (VectorEditEventListener) directorObject;
    }
    String swigClassName = VectorEditEventListenerModuleJNI.VectorEditEventListener_swigGetClassName(cPtr, null);
    String swigDerivedClassName = "com.rallevia.layers." + swigClassName;
    VectorEditEventListener swigInstance = null;
    try {
      Class<?> swigClass = Class.forName(swigDerivedClassName);
      Class<?>[] swigParamTypes = new Class[2];
      swigParamTypes[0] = long.class;
      swigParamTypes[1] = boolean.class;
      Constructor<?> swigConstructor = swigClass.getDeclaredConstructor(swigParamTypes);
      Object[] swigParams = new Object[2];
      swigParams[0] = cPtr;
      swigParams[1] = cMemoryOwn;
      swigInstance = (VectorEditEventListener) swigConstructor.newInstance(swigParams);
    } catch (Exception e) {
      Log.error("Carto Mobile SDK: Could not instantiate class: " + swigClassName + " error: " + e.getMessage());
    }
    return swigInstance;
  }

  public boolean onElementSelect(VectorElement vectorElement) {
    // An exact VectorEditEventListener calls the plain native method. A subclass reaching this,
    // for example through super, gets the explicit base variant, which avoids dispatching back
    // into its own override.
    return (getClass() == VectorEditEventListener.class) ? VectorEditEventListenerModuleJNI.VectorEditEventListener_onElementSelect(swigCPtr, this, VectorElement.getCPtr(vectorElement), vectorElement) : VectorEditEventListenerModuleJNI.VectorEditEventListener_onElementSelectSwigExplicitVectorEditEventListener(swigCPtr, this, VectorElement.getCPtr(vectorElement), vectorElement);
  }

  public void onElementDeselected(VectorElement vectorElement) {
    if (getClass() == VectorEditEventListener.class) VectorEditEventListenerModuleJNI.VectorEditEventListener_onElementDeselected(swigCPtr, this, VectorElement.getCPtr(vectorElement), vectorElement); else VectorEditEventListenerModuleJNI.VectorEditEventListener_onElementDeselectedSwigExplicitVectorEditEventListener(swigCPtr, this, VectorElement.getCPtr(vectorElement), vectorElement);
  }

  public void onElementModify(VectorElement vectorElement, Geometry newGeometry) {
    // This calls a single native entry whatever the runtime class is, unlike the select and drag
    // callbacks.
    VectorEditEventListenerModuleJNI.VectorEditEventListener_onElementModify(swigCPtr, this, VectorElement.getCPtr(vectorElement), vectorElement, Geometry.getCPtr(newGeometry), newGeometry);
  }

  public void onElementDelete(VectorElement vectorElement) {
    VectorEditEventListenerModuleJNI.VectorEditEventListener_onElementDelete(swigCPtr, this, VectorElement.getCPtr(vectorElement), vectorElement);
  }

  public VectorElementDragResult onDragStart(VectorElementDragInfo dragInfo) {
    // The native int result is mapped back to an enum constant through swigToEnum. The
    // runtime-class choice works as in onElementSelect.
    return VectorElementDragResult.swigToEnum((getClass() == VectorEditEventListener.class) ? VectorEditEventListenerModuleJNI.VectorEditEventListener_onDragStart(swigCPtr, this, VectorElementDragInfo.getCPtr(dragInfo), dragInfo) : VectorEditEventListenerModuleJNI.VectorEditEventListener_onDragStartSwigExplicitVectorEditEventListener(swigCPtr, this, VectorElementDragInfo.getCPtr(dragInfo), dragInfo));
  }

  public VectorElementDragResult onDragMove(VectorElementDragInfo dragInfo) {
    return VectorElementDragResult.swigToEnum((getClass() == VectorEditEventListener.class) ? VectorEditEventListenerModuleJNI.VectorEditEventListener_onDragMove(swigCPtr, this, VectorElementDragInfo.getCPtr(dragInfo), dragInfo) : VectorEditEventListenerModuleJNI.VectorEditEventListener_onDragMoveSwigExplicitVectorEditEventListener(swigCPtr, this, VectorElementDragInfo.getCPtr(dragInfo), dragInfo));
  }

  public VectorElementDragResult onDragEnd(VectorElementDragInfo dragInfo) {
    return VectorElementDragResult.swigToEnum((getClass() == VectorEditEventListener.class) ? VectorEditEventListenerModuleJNI.VectorEditEventListener_onDragEnd(swigCPtr, this, VectorElementDragInfo.getCPtr(dragInfo), dragInfo) : VectorEditEventListenerModuleJNI.VectorEditEventListener_onDragEndSwigExplicitVectorEditEventListener(swigCPtr, this, VectorElementDragInfo.getCPtr(dragInfo), dragInfo));
  }

  public PointStyle onSelectDragPointStyle(VectorElement vectorElement, VectorElementDragPointStyle dragPointStyle) {
    // dragPointStyle must be non-null, because swigValue() is read before the native call and null
    // throws NullPointerException. A native 0 maps to null; any other result becomes an owning
    // PointStyle wrapper.
    long cPtr = VectorEditEventListenerModuleJNI.VectorEditEventListener_onSelectDragPointStyle(swigCPtr, this, VectorElement.getCPtr(vectorElement), vectorElement, dragPointStyle.swigValue());
    return (cPtr == 0) ? null : PointStyle.swigCreatePolymorphicInstance(cPtr, true);
  }

  public long swigGetRawPtr() {
    return VectorEditEventListenerModuleJNI.VectorEditEventListener_swigGetRawPtr(swigCPtr, this);
  }

  public String swigGetClassName() {
    return VectorEditEventListenerModuleJNI.VectorEditEventListener_swigGetClassName(swigCPtr, this);
  }

  public Object swigGetDirectorObject() {
    return VectorEditEventListenerModuleJNI.VectorEditEventListener_swigGetDirectorObject(swigCPtr, this);
  }

  @SuppressWarnings("unused")
  public VectorEditEventListener() {
    this(VectorEditEventListenerModuleJNI.new_VectorEditEventListener(), true);
    // Connecting needs the native pointer and ownership flag that this(...) just stored, so it
    // must come second.
    VectorEditEventListenerModuleJNI.VectorEditEventListener_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

}
