/*
 * Holds the parameters of one search in a native object reached through a JNI handle: a filter
 * expression, a regex filter, a geometry with its projection, and a search radius. Every getter
 * and setter forwards straight to the native object, so values live only there and nothing is
 * checked on the Java side. The no-argument constructor creates and owns a new native request, and
 * search services read it through getCPtr.
 */
package com.rallevia.search;

import com.rallevia.geometry.Geometry;
import com.rallevia.projections.Projection;

public class SearchRequest {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public SearchRequest(long cPtr, boolean cMemoryOwn)
  {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(SearchRequest obj)
  {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Frees the native request only when owned; clearing the flag first and zeroing the pointer
   * after makes repeated calls, including from finalize, free nothing twice.
   */
  public synchronized void delete() {
    if(swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        SearchRequestModuleJNI.delete_SearchRequest(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Equality uses the raw address reported by the native side, so two separate Java handles to one
   * native request compare equal.
   */
  public boolean equals(Object obj) {
    if (obj instanceof SearchRequest) {
      return ((SearchRequest)obj).swigGetRawPtr() == swigGetRawPtr();
    }
    return false;
  }

  public int hashCode() {
    // The raw address is truncated to int; equal objects share that address, so the hash stays
    // consistent with equals.
    return (int)swigGetRawPtr();
  }

  public SearchRequest() {
    this(SearchRequestModuleJNI.new_SearchRequest(), true);
  }

  public String getFilterExpression() {
    return SearchRequestModuleJNI.SearchRequest_getFilterExpression(swigCPtr, this);
  }

  public void setFilterExpression(String filterExpression) {
    SearchRequestModuleJNI.SearchRequest_setFilterExpression(swigCPtr, this, filterExpression);
  }

  public String getRegexFilter() {
    return SearchRequestModuleJNI.SearchRequest_getRegexFilter(swigCPtr, this);
  }

  public void setRegexFilter(String regex) {
    SearchRequestModuleJNI.SearchRequest_setRegexFilter(swigCPtr, this, regex);
  }

  public Geometry getGeometry() {
    long cPtr = SearchRequestModuleJNI.SearchRequest_getGeometry(swigCPtr, this);
    // Each call returns a new owning wrapper, or null when the native pointer is 0.
    return (cPtr == 0) ? null : Geometry.swigCreatePolymorphicInstance(cPtr, true);
  }

  public void setGeometry(Geometry geometry) {
    // A null geometry is passed as pointer 0, and the Java object is passed alongside its pointer.
    SearchRequestModuleJNI.SearchRequest_setGeometry(swigCPtr, this, Geometry.getCPtr(geometry), geometry);
  }

  public Projection getProjection() {
    long cPtr = SearchRequestModuleJNI.SearchRequest_getProjection(swigCPtr, this);
    return (cPtr == 0) ? null : Projection.swigCreatePolymorphicInstance(cPtr, true);
  }

  public void setProjection(Projection projection) {
    SearchRequestModuleJNI.SearchRequest_setProjection(swigCPtr, this, Projection.getCPtr(projection), projection);
  }

  public float getSearchRadius() {
    return SearchRequestModuleJNI.SearchRequest_getSearchRadius(swigCPtr, this);
  }

  public void setSearchRadius(float radius) {
    SearchRequestModuleJNI.SearchRequest_setSearchRadius(swigCPtr, this, radius);
  }

  public String toString() {
    return SearchRequestModuleJNI.SearchRequest_toString(swigCPtr, this);
  }

  public long swigGetRawPtr() {
    return SearchRequestModuleJNI.SearchRequest_swigGetRawPtr(swigCPtr, this);
  }

}
