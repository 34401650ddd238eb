/*
 * Shared counter holding the value that ColorFormat's no-argument constructor would assign next.
 */
package com.renvinor.graphics;

class ColorFormat$SwigNext {
    
    static int next = 0;

    private ColorFormat$SwigNext() {}
}
