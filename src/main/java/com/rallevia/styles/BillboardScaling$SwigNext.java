/*
 * Counter handing BillboardScaling constants their values, starting at 0.
 */
package com.rallevia.styles;

class BillboardScaling$SwigNext {
  static int next = 0;

  private BillboardScaling$SwigNext() {}
}
