/*
 * Holds LineEndType's code counter; enum constructors cannot read their own enum's static fields.
 */
package com.renvinor.styles;

class LineEndType$SwigNext {
  static int next = 0;

  private LineEndType$SwigNext() {}
}
