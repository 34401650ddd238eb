/*
 * Stand-in for the map SDK's Layer: the base of the layers a map view holds.
 */
package com.rallevia.layers;

public abstract class Layer {
}
