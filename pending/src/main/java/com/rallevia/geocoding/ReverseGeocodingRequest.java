/*
 * Wraps a native reverse geocoding request built from a projection and a map position, with
 * getters for location and projection and a read/write search radius. Equality and hashing follow
 * the raw native address, so two proxies of one native request compare equal.
 */
package com.rallevia.geocoding;

import com.rallevia.core.MapPos;
import com.rallevia.projections.Projection;

public class ReverseGeocodingRequest {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public ReverseGeocodingRequest(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(ReverseGeocodingRequest obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Clearing the flag before the native delete and zeroing the pointer afterwards makes repeated
   * calls harmless, including the one from finalize.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        ReverseGeocodingRequestModuleJNI.delete_ReverseGeocodingRequest(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public ReverseGeocodingRequest(Projection projection, MapPos pos) {
    // The request is created owned, so this proxy frees it.
    this(ReverseGeocodingRequestModuleJNI.new_ReverseGeocodingRequest(Projection.getCPtr(projection), projection, MapPos.getCPtr(pos), pos), true);
  }

  public MapPos getLocation() {
    // Each call returns a new MapPos that owns its own native result.
    return new MapPos(ReverseGeocodingRequestModuleJNI.ReverseGeocodingRequest_getLocation(swigCPtr, this), true);
  }

  public float getSearchRadius() {
    return ReverseGeocodingRequestModuleJNI.ReverseGeocodingRequest_getSearchRadius(swigCPtr, this);
  }

  public void setSearchRadius(float radius) {
    ReverseGeocodingRequestModuleJNI.ReverseGeocodingRequest_setSearchRadius(swigCPtr, this, radius);
  }

  public Projection getProjection() {
    long cPtr = ReverseGeocodingRequestModuleJNI.ReverseGeocodingRequest_getProjection(swigCPtr, this);
    // A zero pointer maps to null. Otherwise the polymorphic factory picks the proxy class that
    // matches the native type.
    return (cPtr == 0) ? null : Projection.swigCreatePolymorphicInstance(cPtr, true);
  }

  public String toString() {
    return ReverseGeocodingRequestModuleJNI.ReverseGeocodingRequest_toString(swigCPtr, this);
  }

  public long swigGetRawPtr() {
    return ReverseGeocodingRequestModuleJNI.ReverseGeocodingRequest_swigGetRawPtr(swigCPtr, this);
  }

  public boolean equals(Object obj) {
    boolean equal = false;
    if (obj instanceof ReverseGeocodingRequest)
      equal = (((ReverseGeocodingRequest)obj).swigGetRawPtr() == this.swigGetRawPtr());
    return equal;
  }

  public int hashCode() {
    // The cast keeps only the low 32 bits of the address, which stays consistent with equals
    // because equal addresses give equal hashes.
    return (int)swigGetRawPtr();
  }

}
