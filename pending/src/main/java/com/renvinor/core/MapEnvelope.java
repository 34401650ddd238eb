/*
 * Wraps a native map-area shape that can be built from a MapBounds box or from a vector of vertex
 * positions. Like the other wrappers, it stores a native address and an ownership flag. It
 * forwards every query through MapEnvelopeModuleJNI, and it wraps returned addresses as owning
 * MapBounds or MapPosVector objects. Equality and hashing are both computed on the native side.
 */
package com.renvinor.core;

import com.renvinor.wrappedcommons.MapPosVector;

public class MapEnvelope {
  /**
   * Native address; set to zero by delete.
   */
  private long swigCPtr;
  protected boolean swigCMemOwn;
  
  public MapEnvelope(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  public static long getCPtr(MapEnvelope obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  @Override
  protected void finalize() {
    delete();
  }
  
  /**
   * The owner flag is cleared first, so repeated delete calls, or a finalize after an explicit
   * delete, free the native object at most once.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        MapEnvelopeModuleJNI.delete_MapEnvelope(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
  
  /**
   * Returns false for null or any other type; otherwise the native side compares the two
   * envelopes.
   */
  @Override
  public boolean equals(Object obj) {
    boolean equal = false;
    if (obj instanceof MapEnvelope)
      equal = equalsInternal((MapEnvelope)obj);
    return equal;
  }
  
  @Override
  public int hashCode() {
    return hashCodeInternal();
  }
  
  public MapEnvelope() {
    this(MapEnvelopeModuleJNI.new_MapEnvelope__SWIG_0(), true);
  }
  
  public MapEnvelope(MapBounds mapBounds) {
    this(MapEnvelopeModuleJNI.new_MapEnvelope__SWIG_1(MapBounds.getCPtr(mapBounds), mapBounds), true);
  }
  
  /**
   * Builds from the native contents of the given MapPosVector; a null vector is passed as address
   * 0.
   */
  public MapEnvelope(MapPosVector vertices) {
    this(MapEnvelopeModuleJNI.new_MapEnvelope__SWIG_2(MapPosVector.getCPtr(vertices), vertices), true);
  }
  
  private boolean equalsInternal(MapEnvelope mapEnvelope) {
    return MapEnvelopeModuleJNI.MapEnvelope_equalsInternal(swigCPtr, this, MapEnvelope.getCPtr(mapEnvelope), mapEnvelope);
  }
  
  public MapBounds getBounds() {
    // The returned MapBounds owns its address and must be freed on its own.
    return new MapBounds(MapEnvelopeModuleJNI.MapEnvelope_getBounds(swigCPtr, this), true);
  }
  
  public MapPosVector getConvexHull() {
    // The hull comes back as a new owning MapPosVector.
    return new MapPosVector(MapEnvelopeModuleJNI.MapEnvelope_getConvexHull(swigCPtr, this), true);
  }
  
  public boolean contains(MapEnvelope mapEnvelope) {
    return MapEnvelopeModuleJNI.MapEnvelope_contains(swigCPtr, this, MapEnvelope.getCPtr(mapEnvelope), mapEnvelope);
  }
  
  public boolean intersects(MapEnvelope mapEnvelope) {
    return MapEnvelopeModuleJNI.MapEnvelope_intersects(swigCPtr, this, MapEnvelope.getCPtr(mapEnvelope), mapEnvelope);
  }
  
  private int hashCodeInternal() {
    return MapEnvelopeModuleJNI.MapEnvelope_hashCodeInternal(swigCPtr, this);
  }
  
  public String toString() {
    return MapEnvelopeModuleJNI.MapEnvelope_toString(swigCPtr, this);
  }
}
