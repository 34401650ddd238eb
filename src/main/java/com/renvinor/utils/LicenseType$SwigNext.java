/*
 * Holds the next value to give an unnumbered LicenseType constant, kept outside the enum since
 * enum constructors may not use the enum's own static fields.
 */
package com.renvinor.utils;

class LicenseType$SwigNext {
  static int next = 0;

  private LicenseType$SwigNext() {}
}
