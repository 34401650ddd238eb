/*
 * Wraps a native feature collection search object behind a Java handle: swigCPtr holds the native
 * address and swigCMemOwn says whether this wrapper must free it. The public constructor creates
 * the native object and then links this Java instance to it, so native code can reach overrides in
 * a subclass. Every query passes this handle and the SearchRequest's handle to the JNI module, and
 * it wraps any returned native pointer as a new owning Java object, or returns null when the
 * pointer is 0.
 */
package com.rallevia.search;

import com.rallevia.geometry.FeatureCollection;
import com.rallevia.projections.Projection;
import com.rallevia.utils.Log;

public class FeatureCollectionSearchService {
  /**
   * Native address; it is 0 once deleted or when the wrapper was built from pointer 0, and then
   * delete() does nothing.
   */
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  /**
   * Adopts an existing native object without creating one; cMemoryOwn true makes this wrapper
   * responsible for freeing it in delete().
   */
  public FeatureCollectionSearchService(long cPtr, boolean cMemoryOwn)
  {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(FeatureCollectionSearchService obj)
  {
    // A null service reaches native calls as pointer 0.
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Synchronized and repeatable: the flag is cleared before the native delete and the pointer
   * zeroed after, so a second call, such as finalize after an explicit delete, frees nothing
   * twice. A non-owning wrapper only forgets its pointer.
   */
  public synchronized void delete() {
    if(swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        FeatureCollectionSearchServiceModuleJNI.delete_FeatureCollectionSearchService(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Ownership is cleared first, so delete() leaves the native object alive and only drops this
   * wrapper's pointer.
   */
  protected void swigDirectorDisconnect() {
    swigCMemOwn = false;
    delete();
  }

  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    FeatureCollectionSearchServiceModuleJNI.FeatureCollectionSearchService_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    FeatureCollectionSearchServiceModuleJNI.FeatureCollectionSearchService_change_ownership(this, swigCPtr, true);
  }

  public static FeatureCollectionSearchService swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn)
  {
    if (cPtr == 0) {
      return null;
    }
    // If a Java object is already linked to this native object, that same instance is returned, so
    // a subclass keeps its identity and overrides; cMemoryOwn is then not applied.
    FeatureCollectionSearchService result = (FeatureCollectionSearchService)FeatureCollectionSearchServiceModuleJNI.FeatureCollectionSearchService_swigGetDirectorObject(cPtr, null);
    if (result != null) {
      return result;
    }
    // Otherwise the native class name picks a class in this package; for example, the name
    // FeatureCollectionSearchService loads com.rallevia.search.FeatureCollectionSearchService and
    // builds it through its (long, boolean) constructor.
    String sName = FeatureCollectionSearchServiceModuleJNI.FeatureCollectionSearchService_swigGetClassName(cPtr, null);
    try {
      Class<?> oClass = Class.forName("com.rallevia.search." + sName);
      java.lang.reflect.Constructor<?> ctor = oClass.getDeclaredConstructor(new Class[] { long.class, boolean.class });
      result = (FeatureCollectionSearchService)ctor.newInstance(new Object[] { cPtr, cMemoryOwn });
    } catch (Exception ex) {
      Log.error("Carto Mobile SDK: Could not instantiate class: " + sName + " error: " + ex.getMessage());
      result = null;
    }
    return result;
  }

  public FeatureCollectionSearchService(Projection projection, FeatureCollection featureCollection) {
    this(FeatureCollectionSearchServiceModuleJNI.new_FeatureCollectionSearchService(Projection.getCPtr(projection), projection, FeatureCollection.getCPtr(featureCollection), featureCollection), true);
    // This must run after this(...) so that swigCPtr already holds the new native address.
    FeatureCollectionSearchServiceModuleJNI.FeatureCollectionSearchService_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

  public Projection getProjection() {
    long cPtr = FeatureCollectionSearchServiceModuleJNI.FeatureCollectionSearchService_getProjection(swigCPtr, this);
    return (cPtr == 0) ? null : Projection.swigCreatePolymorphicInstance(cPtr, true);
  }

  public FeatureCollection getFeatureCollection() {
    long cPtr = FeatureCollectionSearchServiceModuleJNI.FeatureCollectionSearchService_getFeatureCollection(swigCPtr, this);
    return (cPtr == 0) ? null : FeatureCollection.swigCreatePolymorphicInstance(cPtr, true);
  }

  public FeatureCollection findFeatures(SearchRequest searchRequest) {
    // Exact instances of this class use the plain native entry, while subclasses use the explicit
    // variant named after this class, so the choice depends on the runtime class and not on the
    // request.
    long cPtr = (getClass() == FeatureCollectionSearchService.class) ? FeatureCollectionSearchServiceModuleJNI.FeatureCollectionSearchService_findFeatures(swigCPtr, this, SearchRequest.getCPtr(searchRequest), searchRequest) : FeatureCollectionSearchServiceModuleJNI.FeatureCollectionSearchService_findFeaturesSwigExplicitFeatureCollectionSearchService(swigCPtr, this, SearchRequest.getCPtr(searchRequest), searchRequest);
    // The result wrapper owns its native object, which is freed when that wrapper is deleted or
    // finalized.
    return (cPtr == 0) ? null : FeatureCollection.swigCreatePolymorphicInstance(cPtr, true);
  }

  public long swigGetRawPtr() {
    return FeatureCollectionSearchServiceModuleJNI.FeatureCollectionSearchService_swigGetRawPtr(swigCPtr, this);
  }

  public String swigGetClassName() {
    return FeatureCollectionSearchServiceModuleJNI.FeatureCollectionSearchService_swigGetClassName(swigCPtr, this);
  }

  public Object swigGetDirectorObject() {
    return FeatureCollectionSearchServiceModuleJNI.FeatureCollectionSearchService_swigGetDirectorObject(swigCPtr, this);
  }

}
