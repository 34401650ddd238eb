/*
 * Wraps a native color. Unlike the other wrappers here, equality and hashing are handed to native
 * code instead of comparing addresses. Constructors create an owned native object from defaults,
 * from four component shorts or from one packed int, and the getters read the components back on
 * each call.
 */
package com.renvinor.graphics;

public class Color {
  private long swigCPtr;
  protected boolean swigCMemOwn;
  
  public Color(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  public static long getCPtr(Color obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  protected void finalize() {
    delete();
  }
  
  /**
   * Ownership is dropped before the native delete and the address is zeroed, so a repeated call or
   * a later finalize does nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        ColorModuleJNI.delete_Color(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
  
  public boolean equals(Object obj) {
    if (obj instanceof Color)
      return equalsInternal((Color)obj);
    else
      return false;
  }
  
  public int hashCode() {
    return hashCodeInternal();
  }
  
  public Color()
  {
    this(ColorModuleJNI.new_Color__SWIG_0(), true);
  }
  
  public Color(short r, short g, short b, short a)
  {
    this(ColorModuleJNI.new_Color__SWIG_1(r, g, b, a), true);
  }
  
  public Color(int argb)
  {
    this(ColorModuleJNI.new_Color__SWIG_2(argb), true);
  }
  
  private boolean equalsInternal(Color oth)
  {
    // A null argument is sent as address 0 together with the null reference.
    return ColorModuleJNI.Color_equalsInternal(swigCPtr, this, Color.getCPtr(oth), oth);
  }
  
  public short getR()
  {
    return ColorModuleJNI.Color_getR(swigCPtr, this);
  }
  
  public short getG()
  {
    return ColorModuleJNI.Color_getG(swigCPtr, this);
  }
  
  public short getB()
  {
    return ColorModuleJNI.Color_getB(swigCPtr, this);
  }
  
  public short getA()
  {
    return ColorModuleJNI.Color_getA(swigCPtr, this);
  }
  
  public int getARGB()
  {
    return ColorModuleJNI.Color_getARGB(swigCPtr, this);
  }
  
  private int hashCodeInternal()
  {
    return ColorModuleJNI.Color_hashCodeInternal(swigCPtr, this);
  }
  
  public String toString()
  {
    return ColorModuleJNI.Color_toString(swigCPtr, this);
  }
  
}
