/*
 * Java wrapper over a native clustered vector layer built from a LocalVectorDataSource and a
 * ClusterElementBuilder. It extends VectorLayer but keeps two addresses. Its own class-specific
 * address is stored in swigCPtr, while the base constructor receives the address converted by
 * SWIGSmartPtrUpcast, so inherited methods act on the same native layer. Cluster settings,
 * expandCluster and refresh all forward to ClusteredVectorLayerModuleJNI. delete releases this
 * class's handle first and then the base's.
 */
package com.renvinor.layers;

import com.renvinor.datasources.LocalVectorDataSource;
import com.renvinor.utils.Log;
import com.renvinor.vectorelements.VectorElement;

public class ClusteredVectorLayer extends VectorLayer {
  /**
   * Address of the layer in this class's native form, separate from the upcast address held by the
   * base class.
   */
  private long swigCPtr;
  
  public ClusteredVectorLayer(long cPtr, boolean cMemoryOwn)
  {
    // The base receives the converted address and the same ownership flag, so both levels agree on
    // who frees the layer.
    super(ClusteredVectorLayerModuleJNI.ClusteredVectorLayer_SWIGSmartPtrUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }
  
  public static long getCPtr(ClusteredVectorLayer obj)
  {
    return obj == null ? 0 : obj.swigCPtr;
  }
  
  protected void finalize() {
        delete();
  }
  
  public synchronized void delete() {
    if (swigCPtr != 0) {
      // swigCMemOwn is the inherited field. It is cleared before the native delete, so repeated
      // delete calls free the layer from this class at most once.
      if (swigCMemOwn) {
        swigCMemOwn = false;
        ClusteredVectorLayerModuleJNI.delete_ClusteredVectorLayer(swigCPtr);
      }
      swigCPtr = 0;
    }
    // The base delete always runs, even when this class's address was already 0.
    super.delete();
  }
  
  public static ClusteredVectorLayer swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn)
  {
    if (cPtr == 0)
      return null;
    else {
      // Returns the Java object already tied to the native layer when there is one; otherwise the
      // class is chosen by its native class name, and a failure is logged and gives null.
      ClusteredVectorLayer ret = (ClusteredVectorLayer) ClusteredVectorLayerModuleJNI.ClusteredVectorLayer_swigGetDirectorObject(cPtr, null);
      if (ret != null)
        return ret;
      String swigClassName = ClusteredVectorLayerModuleJNI.ClusteredVectorLayer_swigGetClassName(cPtr, null);
      try {
        Class swigClass = Class.forName("com.renvinor.layers." + swigClassName);
        java.lang.reflect.Constructor swigConstructor = swigClass.getDeclaredConstructor(new Class[] {Long.TYPE, Boolean.TYPE});
        ret = (ClusteredVectorLayer) swigConstructor.newInstance(new Object[] {new Long(cPtr), new Boolean(cMemoryOwn)});
        return ret;
      } catch (Exception e) {
        Log.error("Renvinor SDK: Could not instantiate class: " + swigClassName + " error: " + e.getMessage());
        return null;
      }
    }
  }
  
  public ClusteredVectorLayer(LocalVectorDataSource vectorDataSource, ClusterElementBuilder clusterBuilder)
  {
    // The newly created native layer is always owned by this wrapper.
    this(ClusteredVectorLayerModuleJNI.new_ClusteredVectorLayer(LocalVectorDataSource.getCPtr(vectorDataSource), vectorDataSource, ClusterElementBuilder.getCPtr(clusterBuilder), clusterBuilder), true);
  }
  
  public ClusterElementBuilder getClusterElementBuilder()
  {
    long cPtr = ClusteredVectorLayerModuleJNI.ClusteredVectorLayer_getClusterElementBuilder(swigCPtr, this);
    // The builder is wrapped as owned. If the native builder is tied to a Java subclass instance,
    // that same instance comes back.
    return (cPtr == 0) ? null : ClusterElementBuilder.swigCreatePolymorphicInstance(cPtr, true);
  }
  
  public float getMinimumClusterDistance()
  {
    return ClusteredVectorLayerModuleJNI.ClusteredVectorLayer_getMinimumClusterDistance(swigCPtr, this);
  }
  
  public void setMinimumClusterDistance(float distance)
  {
    ClusteredVectorLayerModuleJNI.ClusteredVectorLayer_setMinimumClusterDistance(swigCPtr, this, distance);
  }
  
  public float getMaximumClusterZoom()
  {
    return ClusteredVectorLayerModuleJNI.ClusteredVectorLayer_getMaximumClusterZoom(swigCPtr, this);
  }
  
  public void setMaximumClusterZoom(float zoom)
  {
    ClusteredVectorLayerModuleJNI.ClusteredVectorLayer_setMaximumClusterZoom(swigCPtr, this, zoom);
  }
  
  public boolean expandCluster(VectorElement element, float duration)
  {
    // A null element is passed as address 0. The result and the use of duration are decided
    // natively.
    return ClusteredVectorLayerModuleJNI.ClusteredVectorLayer_expandCluster(swigCPtr, this, VectorElement.getCPtr(element), element, duration);
  }
  
  public void refresh()
  {
    ClusteredVectorLayerModuleJNI.ClusteredVectorLayer_refresh(swigCPtr, this);
  }
  
  public String swigGetClassName()
  {
    return ClusteredVectorLayerModuleJNI.ClusteredVectorLayer_swigGetClassName(swigCPtr, this);
  }
  
  public Object swigGetDirectorObject()
  {
    return ClusteredVectorLayerModuleJNI.ClusteredVectorLayer_swigGetDirectorObject(swigCPtr, this);
  }
  
}
