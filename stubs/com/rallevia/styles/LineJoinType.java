/*
 * Stand-in for the map SDK's LineJoinType: how line segments are joined.
 */
package com.rallevia.styles;

public enum LineJoinType {
    LINE_JOIN_TYPE_ROUND
}
