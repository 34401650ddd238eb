/*
 * Declares an empty class with no native entry points or callbacks.
 */
package com.renvinor.datasources;

public class GDALRasterTileDataSourceModuleJNI {
}
