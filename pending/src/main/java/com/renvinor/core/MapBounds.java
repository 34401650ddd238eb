/*
 * Wraps a native axis-aligned box given by a min and a max map position. The Java object holds
 * only a raw native address and a flag saying whether Java must free it. Every query passes that
 * address, together with the wrapper itself, to a static native method in MapBoundsModuleJNI.
 * Methods that return positions or vectors wrap the returned address in a new owning MapPos or
 * MapVec. The native object stays alive until delete runs, either from an explicit call or from
 * finalize; after that the stored address is zero.
 */
package com.renvinor.core;

public class MapBounds {
  /**
   * Native address of the wrapped object; zero once delete has run.
   */
  private long swigCPtr;
  /**
   * True when this wrapper must free the native object; both public constructors set it to true.
   */
  protected boolean swigCMemOwn;
  
  public MapBounds(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  /**
   * A null wrapper maps to address 0, so native methods receive zero for a missing argument.
   */
  public static long getCPtr(MapBounds obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  @Override
  protected void finalize() {
    delete();
  }
  
  /**
   * The flag is cleared before the native free, so a later call or finalize never frees the same
   * object twice. A non-owning wrapper only forgets its address.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        MapBoundsModuleJNI.delete_MapBounds(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
  
  @Override
  public boolean equals(Object obj) {
    boolean equal = false;
    if (obj instanceof MapBounds)
      equal = equalsInternal((MapBounds)obj);
    return equal;
  }
  
  @Override
  public int hashCode() {
    return hashCodeInternal();
  }
  
  public MapBounds() {
    this(MapBoundsModuleJNI.new_MapBounds__SWIG_0(), true);
  }
  
  public MapBounds(MapPos min, MapPos max) {
    this(MapBoundsModuleJNI.new_MapBounds__SWIG_1(MapPos.getCPtr(min), min, MapPos.getCPtr(max), max), true);
  }
  
  private boolean equalsInternal(MapBounds bounds) {
    return MapBoundsModuleJNI.MapBounds_equalsInternal(swigCPtr, this, MapBounds.getCPtr(bounds), bounds);
  }
  
  public MapPos getCenter() {
    // The result owns its native address, so it frees that object on its own delete or finalize,
    // independent of this box.
    return new MapPos(MapBoundsModuleJNI.MapBounds_getCenter(swigCPtr, this), true);
  }
  
  public MapVec getDelta() {
    return new MapVec(MapBoundsModuleJNI.MapBounds_getDelta(swigCPtr, this), true);
  }
  
  public MapPos getMin() {
    return new MapPos(MapBoundsModuleJNI.MapBounds_getMin(swigCPtr, this), true);
  }
  
  public MapPos getMax() {
    return new MapPos(MapBoundsModuleJNI.MapBounds_getMax(swigCPtr, this), true);
  }
  
  public boolean contains(MapPos pos) {
    // Point test; the overload below takes a whole box instead.
    return MapBoundsModuleJNI.MapBounds_contains__SWIG_0(swigCPtr, this, MapPos.getCPtr(pos), pos);
  }
  
  public boolean contains(MapBounds bounds) {
    return MapBoundsModuleJNI.MapBounds_contains__SWIG_1(swigCPtr, this, MapBounds.getCPtr(bounds), bounds);
  }
  
  public boolean intersects(MapBounds bounds) {
    return MapBoundsModuleJNI.MapBounds_intersects(swigCPtr, this, MapBounds.getCPtr(bounds), bounds);
  }
  
  private int hashCodeInternal() {
    return MapBoundsModuleJNI.MapBounds_hashCodeInternal(swigCPtr, this);
  }
  
  public String toString() {
    return MapBoundsModuleJNI.MapBounds_toString(swigCPtr, this);
  }
}
