/*
 * Native entry points for ClusteredVectorLayer. Instance methods take the raw layer address
 * together with the wrapper. new_ClusteredVectorLayer returns an address that the wrapper then
 * owns, and delete_ClusteredVectorLayer frees it.
 */
package com.renvinor.layers;

import com.renvinor.datasources.LocalVectorDataSource;
import com.renvinor.vectorelements.VectorElement;

public class ClusteredVectorLayerModuleJNI {
    /**
     * Converts a ClusteredVectorLayer address into the base-class form that the VectorLayer
     * constructor stores.
     */
    public final static native long ClusteredVectorLayer_SWIGSmartPtrUpcast(long jarg1);
    /**
     * Receives both the data source and builder addresses together with their wrappers; a null
     * argument arrives as 0.
     */
    public final static native long new_ClusteredVectorLayer(long jarg1, LocalVectorDataSource jarg1_, long jarg2, ClusterElementBuilder jarg2_);
    public final static native long ClusteredVectorLayer_getClusterElementBuilder(long jarg1, ClusteredVectorLayer jarg1_);
    public final static native float ClusteredVectorLayer_getMinimumClusterDistance(long jarg1, ClusteredVectorLayer jarg1_);
    public final static native void ClusteredVectorLayer_setMinimumClusterDistance(long jarg1, ClusteredVectorLayer jarg1_, float jarg2);
    public final static native float ClusteredVectorLayer_getMaximumClusterZoom(long jarg1, ClusteredVectorLayer jarg1_);
    public final static native void ClusteredVectorLayer_setMaximumClusterZoom(long jarg1, ClusteredVectorLayer jarg1_, float jarg2);
    /**
     * Takes the element's address and wrapper plus a float duration.
     */
    public final static native boolean ClusteredVectorLayer_expandCluster(long jarg1, ClusteredVectorLayer jarg1_, long jarg2, VectorElement jarg2_, float jarg3);
    public final static native void ClusteredVectorLayer_refresh(long jarg1, ClusteredVectorLayer jarg1_);
    public final static native String ClusteredVectorLayer_swigGetClassName(long jarg1, ClusteredVectorLayer jarg1_);
    public final static native Object ClusteredVectorLayer_swigGetDirectorObject(long jarg1, ClusteredVectorLayer jarg1_);
    public final static native void delete_ClusteredVectorLayer(long jarg1);
}
