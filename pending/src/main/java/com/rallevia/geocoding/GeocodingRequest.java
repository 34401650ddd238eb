package com.rallevia.geocoding;

import com.rallevia.core.MapPos;
import com.rallevia.projections.Projection;

/**
 * A geocoding request.
 */
public class GeocodingRequest {
  protected transient boolean swigCMemOwn;
  private transient long swigCPtr;

  public GeocodingRequest(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(GeocodingRequest obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        GeocodingRequestModuleJNI.delete_GeocodingRequest(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public boolean equals(Object obj) {
    boolean equal = false;
    if (obj instanceof GeocodingRequest)
      equal = ((GeocodingRequest)obj).swigGetRawPtr() == this.swigGetRawPtr();
    return equal;
  }
  public int hashCode() {
    return (int)this.swigGetRawPtr();
  }

  /**
   * Creates a geocoding request for the given projection and query.
   */
  public GeocodingRequest(Projection proj, String query) {
    this(GeocodingRequestModuleJNI.new_GeocodingRequest(Projection.getCPtr(proj), proj, query), true);
  }

  /**
   * Returns the query.
   * @return The query to search.
   */
  public String getQuery() {
    return GeocodingRequestModuleJNI.GeocodingRequest_getQuery(swigCPtr, this);
  }

  /**
   * Returns the projection used for results.
   * @return The projection instance used for results.
   */
  public Projection getProjection() {
    long cPtr = GeocodingRequestModuleJNI.GeocodingRequest_getProjection(swigCPtr, this);
    return (cPtr == 0) ? null : Projection.swigCreatePolymorphicInstance(cPtr, true);
  }

  /**
   * Returns the biased location.
   * @return The biased location.
   */
  public MapPos getLocation() {
    return new MapPos(GeocodingRequestModuleJNI.GeocodingRequest_getLocation(swigCPtr, this), true);
  }

  /**
   * Sets the biased location.
   * @param location The biased location.
   */
  public void setLocation(MapPos location) {
    GeocodingRequestModuleJNI.GeocodingRequest_setLocation(swigCPtr, this, MapPos.getCPtr(location), location);
  }

  /**
   * Returns the biased location radius.
   * @return The biased location radius.
   */
  public float getLocationRadius() {
    return GeocodingRequestModuleJNI.GeocodingRequest_getLocationRadius(swigCPtr, this);
  }

  /**
   * Sets the biased location radius.
   * @param locationRadius The biased location radius.
   */
  public void setLocationRadius(float locationRadius) {
    GeocodingRequestModuleJNI.GeocodingRequest_setLocationRadius(swigCPtr, this, locationRadius);
  }

  /**
   * Returns string representation.
   * @return The string containing request data.
   */
  public String toString() {
    return GeocodingRequestModuleJNI.GeocodingRequest_toString(swigCPtr, this);
  }

  public long swigGetRawPtr() {
    return GeocodingRequestModuleJNI.GeocodingRequest_swigGetRawPtr(swigCPtr, this);
  }

}
