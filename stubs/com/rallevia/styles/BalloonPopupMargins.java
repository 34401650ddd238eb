/*
 * Stand-in for the map SDK's BalloonPopupMargins: left, top, right and bottom margins in dp.
 */
package com.rallevia.styles;

public class BalloonPopupMargins {
    private final int left;
    private final int top;
    private final int right;
    private final int bottom;

    public BalloonPopupMargins(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }
}
