/*
 * Wraps a native cluster-element builder so Java code can hold one, and lets a Java subclass
 * override buildClusterElement to answer calls coming from native code. Each wrapper stores the
 * native address in swigCPtr and a flag telling whether Java owns that object. delete frees the
 * native object at most once, and only when owned; finalize calls delete as a fallback. The
 * no-argument constructor creates a native object and then connects it back to this Java instance.
 * After that, native calls to buildClusterElement arrive through ClusterElementBuilderModuleJNI
 * and reach any Java override.
 */
package com.renvinor.layers;

import com.renvinor.core.MapPos;
import com.renvinor.utils.Log;
import com.renvinor.vectorelements.VectorElement;
import com.renvinor.wrappedcommons.VectorElementVector;

public class ClusterElementBuilder {
  /**
   * Native address of the peer object; it is set to 0 by delete, which turns later delete calls
   * into no-ops.
   */
  private long swigCPtr;
  
  /**
   * True only while this wrapper must free the native object. delete clears it before calling the
   * native delete, so a repeated call cannot free twice.
   */
  protected boolean swigCMemOwn;
  
  public ClusterElementBuilder(long cPtr, boolean cMemoryOwn)
  {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  public static long getCPtr(ClusterElementBuilder obj)
  {
    // A null wrapper maps to 0, the same value a deleted wrapper holds.
    return obj == null ? 0 : obj.swigCPtr;
  }
  
  protected void finalize() {
        delete();
  }
  
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        ClusterElementBuilderModuleJNI.delete_ClusterElementBuilder(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
  
  protected void swigDirectorDisconnect() {
    // Clearing ownership first makes delete drop the address without freeing the native object.
    swigCMemOwn = false;
    delete();
  }
  
  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    // The Java flag and the native side are both told that Java no longer owns the object, so
    // delete will not free it.
    ClusterElementBuilderModuleJNI.ClusterElementBuilder_change_ownership(this, swigCPtr, false);
  }
  
  public void swigTakeOwnership() {
    swigCMemOwn = true;
    ClusterElementBuilderModuleJNI.ClusterElementBuilder_change_ownership(this, swigCPtr, true);
  }
  
  public static ClusterElementBuilder swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn)
  {
    if (cPtr == 0)
      return null;
    else {
      // If the native object is already tied to a Java instance, that instance is returned, which
      // keeps its overrides and its identity.
      ClusterElementBuilder ret = (ClusterElementBuilder) ClusterElementBuilderModuleJNI.ClusterElementBuilder_swigGetDirectorObject(cPtr, null);
      if (ret != null)
        return ret;
      String swigClassName = ClusterElementBuilderModuleJNI.ClusterElementBuilder_swigGetClassName(cPtr, null);
      try {
        // Otherwise the class is found by its native class name within this package and built with
        // its (long, boolean) constructor. For example, a name "X" loads com.renvinor.layers.X. Any
        // reflection failure is logged and gives null.
        Class swigClass = Class.forName("com.renvinor.layers." + swigClassName);
        java.lang.reflect.Constructor swigConstructor = swigClass.getDeclaredConstructor(new Class[] {Long.TYPE, Boolean.TYPE});
        ret = (ClusterElementBuilder) swigConstructor.newInstance(new Object[] {new Long(cPtr), new Boolean(cMemoryOwn)});
        return ret;
      } catch (Exception e) {
        Log.error("Renvinor SDK: Could not instantiate class: " + swigClassName + " error: " + e.getMessage());
        return null;
      }
    }
  }
  
  public VectorElement buildClusterElement(MapPos modelPos, VectorElementVector elements)
  {
    long cPtr = ClusterElementBuilderModuleJNI.ClusterElementBuilder_buildClusterElement(swigCPtr, this, MapPos.getCPtr(modelPos), modelPos, VectorElementVector.getCPtr(elements), elements);
    // A 0 result gives null. Any other result is wrapped with ownership true, so the returned
    // wrapper frees that element.
    return (cPtr == 0) ? null : VectorElement.swigCreatePolymorphicInstance(cPtr, true);
  }
  
  public String swigGetClassName()
  {
    return ClusterElementBuilderModuleJNI.ClusterElementBuilder_swigGetClassName(swigCPtr, this);
  }
  
  public Object swigGetDirectorObject()
  {
    return ClusterElementBuilderModuleJNI.ClusterElementBuilder_swigGetDirectorObject(swigCPtr, this);
  }
  
  public ClusterElementBuilder() {
    this(ClusterElementBuilderModuleJNI.new_ClusterElementBuilder(), true);
    // Runs after the native object exists and swigCPtr is set, passing the ownership flag with
    // weak_global true so native code can call back into this instance.
    ClusterElementBuilderModuleJNI.ClusterElementBuilder_director_connect(this, swigCPtr, swigCMemOwn, true);
  }
  
}
