/*
 * Keeps a string-to-string map in native memory and reaches it through StringMapModuleJNI, passing
 * the stored address and this wrapper on every call. Keys and values cross as Java String values,
 * so no element wrappers are created. get_key reads a key by position, so callers can combine it
 * with size to step through the keys. delete frees an owned map once.
 */
package com.renvinor.wrappedcommons;

/**
 * Represents a map of key-value pairs (both keys and values are strings).
 */
public class StringMap {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  public StringMap(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(StringMap obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * The ownership flag is cleared before the native free, so a later finalize skips it.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        StringMapModuleJNI.delete_StringMap(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public StringMap() {
    this(StringMapModuleJNI.new_StringMap__SWIG_0(), true);
  }

  /**
   * Builds a new map from the address and wrapper of other; this wrapper owns the result. A null
   * other passes address zero.
   */
  public StringMap(StringMap other) {
    this(StringMapModuleJNI.new_StringMap__SWIG_1(StringMap.getCPtr(other), other), true);
  }

  public long size() {
    return StringMapModuleJNI.StringMap_size(swigCPtr, this);
  }

  public boolean empty() {
    return StringMapModuleJNI.StringMap_empty(swigCPtr, this);
  }

  public void clear() {
    StringMapModuleJNI.StringMap_clear(swigCPtr, this);
  }

  public String get(String key) {
    return StringMapModuleJNI.StringMap_get(swigCPtr, this, key);
  }

  public void set(String key, String value) {
    StringMapModuleJNI.StringMap_set(swigCPtr, this, key, value);
  }

  public void del(String key) {
    StringMapModuleJNI.StringMap_del(swigCPtr, this, key);
  }

  public boolean has_key(String key) {
    return StringMapModuleJNI.StringMap_has_key(swigCPtr, this, key);
  }

  public String get_key(long index) {
    return StringMapModuleJNI.StringMap_get_key(swigCPtr, this, index);
  }

}
