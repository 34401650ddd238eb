/*
 * Wraps a native bitmap behind a raw address: constructors and factory methods get that address
 * from BitmapModuleJNI, every accessor forwards it along with the wrapper itself, and delete or
 * finalize releases it once. Size, format and bytes per pixel are read from native code on each
 * call, not from Java fields. Operations that produce new images or byte buffers wrap the returned
 * address as an owned object, or return null when native code hands back 0. ColorFormat values
 * cross the boundary as ints through swigValue and swigToEnum.
 */
package com.renvinor.graphics;

import com.renvinor.wrappedcommons.UnsignedCharVector;

public class Bitmap {
  /**
   * Address of the native bitmap; it is 0 once deleted or when the wrapper was built from 0.
   */
  private long swigCPtr;
  /**
   * When true, delete frees the native object; a wrapper built with false only forgets its
   * address.
   */
  protected boolean swigCMemOwn;
  
  public Bitmap(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  public static long getCPtr(Bitmap obj) {
    // A null wrapper maps to address 0, which is how callers pass no bitmap to native code.
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  protected void finalize() {
    delete();
  }
  
  /**
   * Synchronized and idempotent: ownership is cleared before the native free and the address is
   * zeroed, so a second call, or finalize after an explicit delete, does nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        BitmapModuleJNI.delete_Bitmap(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
  
  /**
   * Compares native addresses, not pixel content: two wrappers are equal only when they hold the
   * same object.
   */
  public boolean equals(Object obj) {
    boolean equal = false;
    if (obj instanceof Bitmap)
      equal = (((Bitmap)obj).swigCPtr == this.swigCPtr);
    return equal;
  }
  
  public int hashCode() {
    // Keeps the low 32 bits of the address, so equal wrappers always share a hash code.
    return (int)swigCPtr;
  }
  
  @Deprecated
  public Bitmap(String bmpFileName, boolean hasAlpha)
  {
    this(BitmapModuleJNI.new_Bitmap__SWIG_0(bmpFileName, hasAlpha), true);
  }
  
  @Deprecated
  public Bitmap(UnsignedCharVector data, boolean hasAlpha)
  {
    this(BitmapModuleJNI.new_Bitmap__SWIG_1(UnsignedCharVector.getCPtr(data), data, hasAlpha), true);
  }
  
  public Bitmap(UnsignedCharVector data, long origWidth, long origHeight, ColorFormat colorFormat, int bytesPerPixel, boolean flipY)
  {
    // The enum is sent as its int value, and the new native object is owned by this wrapper.
    this(BitmapModuleJNI.new_Bitmap__SWIG_2(UnsignedCharVector.getCPtr(data), data, origWidth, origHeight, colorFormat.swigValue(), bytesPerPixel, flipY), true);
  }
  
  public long getWidth()
  {
    // Passing this along with the address keeps the wrapper reachable during the native call, so
    // finalize cannot free the object mid-call.
    return BitmapModuleJNI.Bitmap_getWidth(swigCPtr, this);
  }
  
  public long getHeight()
  {
    return BitmapModuleJNI.Bitmap_getHeight(swigCPtr, this);
  }
  
  public long getOrigWidth()
  {
    return BitmapModuleJNI.Bitmap_getOrigWidth(swigCPtr, this);
  }
  
  public long getOrigHeight()
  {
    return BitmapModuleJNI.Bitmap_getOrigHeight(swigCPtr, this);
  }
  
  public ColorFormat getColorFormat()
  {
    // Maps the native int back to a constant; swigToEnum throws IllegalArgumentException for a
    // value that no constant carries.
    return ColorFormat.swigToEnum(BitmapModuleJNI.Bitmap_getColorFormat(swigCPtr, this));
  }
  
  public long getBytesPerPixel()
  {
    return BitmapModuleJNI.Bitmap_getBytesPerPixel(swigCPtr, this);
  }
  
  public UnsignedCharVector getPixelDataCopy()
  {
    long cPtr = BitmapModuleJNI.Bitmap_getPixelDataCopy(swigCPtr, this);
    // Address 0 means no result and becomes null; otherwise the returned vector is marked as
    // owning its native data.
    return (cPtr == 0) ? null : new UnsignedCharVector(cPtr, true);
  }
  
  public UnsignedCharVector compressToPng()
  {
    long cPtr = BitmapModuleJNI.Bitmap_compressToPng(swigCPtr, this);
    return (cPtr == 0) ? null : new UnsignedCharVector(cPtr, true);
  }
  
  public UnsignedCharVector compressToInternal()
  {
    long cPtr = BitmapModuleJNI.Bitmap_compressToInternal(swigCPtr, this);
    return (cPtr == 0) ? null : new UnsignedCharVector(cPtr, true);
  }
  
  public Bitmap getResizedBitmap(long newOrigWidth, long newOrigHeight, boolean crop)
  {
    long cPtr = BitmapModuleJNI.Bitmap_getResizedBitmap(swigCPtr, this, newOrigWidth, newOrigHeight, crop);
    // The result is a separate owned Bitmap, or null when native code returns 0.
    return (cPtr == 0) ? null : new Bitmap(cPtr, true);
  }
  
  public Bitmap getSubBitmap(int minX, int minY, int maxX, int maxY, boolean keepOrigFormat)
  {
    long cPtr = BitmapModuleJNI.Bitmap_getSubBitmap(swigCPtr, this, minX, minY, maxX, maxY, keepOrigFormat);
    return (cPtr == 0) ? null : new Bitmap(cPtr, true);
  }
  
  public Bitmap getRGBABitmap(boolean premultiplyAlpha)
  {
    long cPtr = BitmapModuleJNI.Bitmap_getRGBABitmap(swigCPtr, this, premultiplyAlpha);
    return (cPtr == 0) ? null : new Bitmap(cPtr, true);
  }
  
  public Bitmap getUnpaddedBitmap()
  {
    long cPtr = BitmapModuleJNI.Bitmap_getUnpaddedBitmap(swigCPtr, this);
    return (cPtr == 0) ? null : new Bitmap(cPtr, true);
  }
  
  public static Bitmap createFromCompressed(UnsignedCharVector data, boolean premultiplyAlpha)
  {
    long cPtr = BitmapModuleJNI.Bitmap_createFromCompressed(UnsignedCharVector.getCPtr(data), data, premultiplyAlpha);
    // Returns null rather than throwing when native code yields address 0, so callers must check
    // the result.
    return (cPtr == 0) ? null : new Bitmap(cPtr, true);
  }
  
}
