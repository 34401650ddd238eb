/*
 * Stand-in for the map SDK's Color: an ARGB colour of a style.
 */
package com.rallevia.graphics;

public class Color {
    private final int argb;

    public Color(int argb) {
        this.argb = argb;
    }
}
