/*
 * Wraps a native style set built from a byte vector and holds its handle and an ownership flag;
 * MBVectorTileDecoder constructors receive it as that handle. delete frees the native side only
 * when this wrapper owns it and only once, and finalize reaches the same path.
 */
package com.renvinor.vectortiles;

import com.renvinor.wrappedcommons.UnsignedCharVector;

/**
 * Style set for Mapbox format vector tiles, constructed from a binary data vector.
 */
public class MBVectorTileStyleSet {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;
  
  public MBVectorTileStyleSet(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  public static long getCPtr(MBVectorTileStyleSet obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  @SuppressWarnings("deprecation")
  protected void finalize() { 
    delete(); 
  }
  
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        MBVectorTileStyleSetModuleJNI.delete_MBVectorTileStyleSet(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
  
  public boolean equals(Object obj) {
    boolean equal = false;
    if (obj instanceof MBVectorTileStyleSet)
      equal = ((MBVectorTileStyleSet)obj).swigCPtr == swigCPtr;
    return equal;
  }
  
  public int hashCode() {
    // Keeps only the low 32 bits of the handle; equal handles always hash alike.
    return (int)swigCPtr;
  }
  
  public MBVectorTileStyleSet(UnsignedCharVector data) {
    this(MBVectorTileStyleSetModuleJNI.new_MBVectorTileStyleSet(UnsignedCharVector.getCPtr(data), data), true);
  }
  
}
