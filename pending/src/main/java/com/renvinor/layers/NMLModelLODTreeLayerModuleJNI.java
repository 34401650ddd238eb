/*
 * Native entry points for NMLModelLODTreeLayer. Instance calls pass the raw address plus the
 * wrapper. new_NMLModelLODTreeLayer returns an address the wrapper owns, and
 * delete_NMLModelLODTreeLayer frees it.
 */
package com.renvinor.layers;

import com.renvinor.datasources.NMLModelLODTreeDataSource;

public class NMLModelLODTreeLayerModuleJNI {
    /**
     * Converts the class-specific address into the form stored by Layer.
     */
    public final static native long NMLModelLODTreeLayer_SWIGSmartPtrUpcast(long jarg1);
    public final static native long new_NMLModelLODTreeLayer(long jarg1, NMLModelLODTreeDataSource jarg1_);
    public final static native long NMLModelLODTreeLayer_getDataSource(long jarg1, NMLModelLODTreeLayer jarg1_);
    /**
     * Receives the memory size as a 64-bit long.
     */
    public final static native void NMLModelLODTreeLayer_setMaxMemorySize(long jarg1, NMLModelLODTreeLayer jarg1_, long jarg2);
    public final static native void NMLModelLODTreeLayer_setLODResolutionFactor(long jarg1, NMLModelLODTreeLayer jarg1_, float jarg2);
    public final static native boolean NMLModelLODTreeLayer_isUpdateInProgress(long jarg1, NMLModelLODTreeLayer jarg1_);
    public final static native String NMLModelLODTreeLayer_swigGetClassName(long jarg1, NMLModelLODTreeLayer jarg1_);
    public final static native Object NMLModelLODTreeLayer_swigGetDirectorObject(long jarg1, NMLModelLODTreeLayer jarg1_);
    public final static native void delete_NMLModelLODTreeLayer(long jarg1);
}
