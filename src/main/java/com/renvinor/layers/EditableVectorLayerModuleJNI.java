/*
 * Declares no native entry points.
 */
package com.renvinor.layers;

public class EditableVectorLayerModuleJNI {
}
