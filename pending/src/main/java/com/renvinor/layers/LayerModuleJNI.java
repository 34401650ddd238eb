/*
 * Native entry points for Layer. Each takes the raw layer address plus the wrapper, except
 * delete_Layer, which needs only the address.
 */
package com.renvinor.layers;

import com.renvinor.core.MapRange;
import com.renvinor.renderers.components.CullState;

public class LayerModuleJNI {
    public final static native int Layer_getPriority(long jarg1, Layer jarg1_);
    public final static native void Layer_setPriority(long jarg1, Layer jarg1_, int jarg2);
    public final static native boolean Layer_isVisible(long jarg1, Layer jarg1_);
    public final static native void Layer_setVisible(long jarg1, Layer jarg1_, boolean jarg2);
    /**
     * Returns the address of a range that the caller wraps and owns.
     */
    public final static native long Layer_getVisibleZoomRange(long jarg1, Layer jarg1_);
    public final static native void Layer_setVisibleZoomRange(long jarg1, Layer jarg1_, long jarg2, MapRange jarg2_);
    public final static native boolean Layer_isUpdateInProgress(long jarg1, Layer jarg1_);
    /**
     * Takes the cull state's address and wrapper; null arrives as 0.
     */
    public final static native void Layer_update(long jarg1, Layer jarg1_, long jarg2, CullState jarg2_);
    public final static native void Layer_refresh(long jarg1, Layer jarg1_);
    public final static native String Layer_swigGetClassName(long jarg1, Layer jarg1_);
    public final static native Object Layer_swigGetDirectorObject(long jarg1, Layer jarg1_);
    public final static native void delete_Layer(long jarg1);
}
