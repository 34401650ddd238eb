/*
 * Wraps a native list of layers: counting, indexed access, insertion, appending, removal and a
 * full copy as a LayerVector. Elements returned by get pass through
 * Layer.swigCreatePolymorphicInstance, so the most specific Java class is chosen, or an existing
 * Java instance is reused. delete frees the list only when this wrapper owns it.
 */
package com.renvinor.layers;

import com.renvinor.wrappedcommons.LayerVector;

public class Layers {
  private long swigCPtr;
  
  protected boolean swigCMemOwn;
  
  public Layers(long cPtr, boolean cMemoryOwn)
  {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  public static long getCPtr(Layers obj)
  {
    return obj == null ? 0 : obj.swigCPtr;
  }
  
  protected void finalize() {
        delete();
  }
  
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        LayersModuleJNI.delete_Layers(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
  
  public int count()
  {
    return LayersModuleJNI.Layers_count(swigCPtr, this);
  }
  
  public Layer get(int index)
  {
    long cPtr = LayersModuleJNI.Layers_get(swigCPtr, this, index);
    // Index 0 is the first layer. A 0 address from native gives null.
    return (cPtr == 0) ? null : Layer.swigCreatePolymorphicInstance(cPtr, true);
  }
  
  public void insert(int index, Layer layer)
  {
    LayersModuleJNI.Layers_insert(swigCPtr, this, index, Layer.getCPtr(layer), layer);
  }
  
  public void add(Layer layer)
  {
    LayersModuleJNI.Layers_add(swigCPtr, this, Layer.getCPtr(layer), layer);
  }
  
  public boolean remove(Layer layer)
  {
    // Returns the native result of removing the layer; a null layer is passed as 0.
    return LayersModuleJNI.Layers_remove(swigCPtr, this, Layer.getCPtr(layer), layer);
  }
  
  public LayerVector getLayers()
  {
    // Each call returns a new owned LayerVector wrapper.
    return new LayerVector(LayersModuleJNI.Layers_getLayers(swigCPtr, this), true);
  }
  
}
