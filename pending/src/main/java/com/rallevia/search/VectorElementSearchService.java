/*
 * Wraps a native search over a vector data source, with its address in swigCPtr and in swigCMemOwn
 * whether this wrapper must free it. Construction creates the native object, takes ownership of it
 * and links this Java instance to it, so native calls can reach overrides in a subclass.
 * findElements hands a SearchRequest's handle to the native search and wraps the returned element
 * vector, and swigCreatePolymorphicInstance maps native pointers back to the matching Java class.
 */
package com.rallevia.search;

import com.rallevia.datasources.VectorDataSource;
import com.rallevia.utils.Log;
import com.rallevia.vectorelements.VectorElementVector;

public class VectorElementSearchService {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public VectorElementSearchService(long cPtr, boolean cMemoryOwn)
  {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(VectorElementSearchService obj)
  {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Frees the native object only while owned; the flag is cleared first and the pointer zeroed
   * after, so repeated calls such as finalize after delete are harmless.
   */
  public synchronized void delete() {
    if(swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        VectorElementSearchServiceModuleJNI.delete_VectorElementSearchService(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Ownership is cleared first, so this only drops the pointer and leaves the native object alive.
   */
  protected void swigDirectorDisconnect() {
    swigCMemOwn = false;
    delete();
  }

  /**
   * Only the flag and the native side change; the pointer stays set, so a later delete() just
   * forgets it without freeing.
   */
  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    VectorElementSearchServiceModuleJNI.VectorElementSearchService_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    VectorElementSearchServiceModuleJNI.VectorElementSearchService_change_ownership(this, swigCPtr, true);
  }

  public static VectorElementSearchService swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn)
  {
    if (cPtr == 0) {
      return null;
    }
    // An instance already linked to this native object is returned as is, keeping subclass
    // identity; cMemoryOwn is ignored in that case.
    VectorElementSearchService result = (VectorElementSearchService)VectorElementSearchServiceModuleJNI.VectorElementSearchService_swigGetDirectorObject(cPtr, null);
    if (result != null) {
      return result;
    }
    String sName = VectorElementSearchServiceModuleJNI.VectorElementSearchService_swigGetClassName(cPtr, null);
    try {
      // The native class name selects the class; for example, VectorElementSearchService loads
      // com.rallevia.search.VectorElementSearchService through its (long, boolean) constructor.
      Class<?> oClass = Class.forName("com.rallevia.search." + sName);
      java.lang.reflect.Constructor<?> ctor = oClass.getDeclaredConstructor(new Class[] { long.class, boolean.class });
      result = (VectorElementSearchService)ctor.newInstance(new Object[] { cPtr, cMemoryOwn });
    } catch (Exception ex) {
      // Failures are logged and turned into a null result, so callers must handle null.
      Log.error("Carto Mobile SDK: Could not instantiate class: " + sName + " error: " + ex.getMessage());
      result = null;
    }
    return result;
  }

  public VectorElementSearchService(VectorDataSource dataSource) {
    this(VectorElementSearchServiceModuleJNI.new_VectorElementSearchService(VectorDataSource.getCPtr(dataSource), dataSource), true);
    // This needs swigCPtr from the constructor call above, so it cannot run earlier.
    VectorElementSearchServiceModuleJNI.VectorElementSearchService_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

  public VectorDataSource getDataSource() {
    long cPtr = VectorElementSearchServiceModuleJNI.VectorElementSearchService_getDataSource(swigCPtr, this);
    // Each call builds a new owning wrapper, or returns null when the native pointer is 0.
    return (cPtr == 0) ? null : VectorDataSource.swigCreatePolymorphicInstance(cPtr, true);
  }

  public VectorElementVector findElements(SearchRequest searchRequest) {
    // Unlike the other search methods, this never returns null: the native result is always
    // wrapped in a new VectorElementVector that owns it. Exact instances use the plain native
    // entry and subclasses use the explicit variant.
    return new VectorElementVector((getClass() == VectorElementSearchService.class) ? VectorElementSearchServiceModuleJNI.VectorElementSearchService_findElements(swigCPtr, this, SearchRequest.getCPtr(searchRequest), searchRequest) : VectorElementSearchServiceModuleJNI.VectorElementSearchService_findElementsSwigExplicitVectorElementSearchService(swigCPtr, this, SearchRequest.getCPtr(searchRequest), searchRequest), true);
  }

  public long swigGetRawPtr() {
    return VectorElementSearchServiceModuleJNI.VectorElementSearchService_swigGetRawPtr(swigCPtr, this);
  }

  public String swigGetClassName() {
    return VectorElementSearchServiceModuleJNI.VectorElementSearchService_swigGetClassName(swigCPtr, this);
  }

  public Object swigGetDirectorObject() {
    return VectorElementSearchServiceModuleJNI.VectorElementSearchService_swigGetDirectorObject(swigCPtr, this);
  }

}
