package com.rallevia.geocoding;

import com.rallevia.core.Address;
import com.rallevia.geometry.FeatureCollection;
import com.rallevia.projections.Projection;

/**
 * A geocoding result.
 */
public class GeocodingResult {
  protected transient boolean swigCMemOwn;
  private transient long swigCPtr;

  public GeocodingResult(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(GeocodingResult obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        GeocodingResultModuleJNI.delete_GeocodingResult(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public boolean equals(Object obj) {
    boolean equal = false;
    if (obj instanceof GeocodingResult)
      equal = ((GeocodingResult)obj).swigGetRawPtr() == this.swigGetRawPtr();
    return equal;
  }
  public int hashCode() {
    return (int)this.swigGetRawPtr();
  }

  /**
   * Creates a geocoding result using given address, rank and metadata.
   * @param proj The projection used for metadata geometries.
   * @param address The address associated with given result.
   * @param rank The rank for the result.
   * @param metaData The associated metadata (if any)
   */
  public GeocodingResult(Projection proj, Address address, float rank, FeatureCollection metaData) {
    this(GeocodingResultModuleJNI.new_GeocodingResult(Projection.getCPtr(proj), proj, Address.getCPtr(address), address, rank, FeatureCollection.getCPtr(metaData), metaData), true);
  }

  /**
   * Returns the address.
   * @return The associated address.
   */
  public Address getAddress() {
    return new Address(GeocodingResultModuleJNI.GeocodingResult_getAddress(swigCPtr, this), true);
  }

  /**
   * Returns the rank.
   * @return The rank of the result.
   */
  public float getRank() {
    return GeocodingResultModuleJNI.GeocodingResult_getRank(swigCPtr, this);
  }

  /**
   * Returns the metadata.
   * @return The metadata feature collection or null if there is no metadata.
   */
  public FeatureCollection getFeatureCollection() {
    long cPtr = GeocodingResultModuleJNI.GeocodingResult_getFeatureCollection(swigCPtr, this);
    return (cPtr == 0) ? null : FeatureCollection.swigCreatePolymorphicInstance(cPtr, true);
  }

  /**
   * Returns the projection.
   * @return The projection used for address and metadata.
   */
  public Projection getProjection() {
    long cPtr = GeocodingResultModuleJNI.GeocodingResult_getProjection(swigCPtr, this);
    return (cPtr == 0) ? null : Projection.swigCreatePolymorphicInstance(cPtr, true);
  }

  /**
   * Returns string representation.
   * @return The string containing result data.
   */
  public String toString() {
    return GeocodingResultModuleJNI.GeocodingResult_toString(swigCPtr, this);
  }

  public long swigGetRawPtr() {
    return GeocodingResultModuleJNI.GeocodingResult_swigGetRawPtr(swigCPtr, this);
  }

}
