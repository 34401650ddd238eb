/*
 * Holds LineJointType's code counter; enum constructors cannot read their own enum's static
 * fields.
 */
package com.renvinor.styles;

class LineJointType$SwigNext {
  static int next = 0;

  private LineJointType$SwigNext() {}
}
