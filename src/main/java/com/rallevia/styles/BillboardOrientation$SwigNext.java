/*
 * Counter handing BillboardOrientation constants their values, starting at 0.
 */
package com.rallevia.styles;

class BillboardOrientation$SwigNext {
  static int next = 0;

  private BillboardOrientation$SwigNext() {}
}
