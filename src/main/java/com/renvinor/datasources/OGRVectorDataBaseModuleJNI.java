/*
 * Empty class that declares no native bindings.
 */
package com.renvinor.datasources;

public class OGRVectorDataBaseModuleJNI {
}
