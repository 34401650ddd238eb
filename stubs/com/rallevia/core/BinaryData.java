/*
 * Stand-in for the map SDK's BinaryData: the bytes of a loaded tile (the stand-in loads none).
 */
package com.rallevia.core;

public class BinaryData {
}
