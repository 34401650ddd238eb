/*
 * Native entry points for Layers. Each takes the raw list address and the wrapper, and layers are
 * passed as an address plus their wrapper.
 */
package com.renvinor.layers;

public class LayersModuleJNI {
    public final static native int Layers_count(long jarg1, Layers jarg1_);
    public final static native long Layers_get(long jarg1, Layers jarg1_, int jarg2);
    public final static native void Layers_insert(long jarg1, Layers jarg1_, int jarg2, long jarg3, Layer jarg3_);
    public final static native void Layers_add(long jarg1, Layers jarg1_, long jarg2, Layer jarg2_);
    public final static native boolean Layers_remove(long jarg1, Layers jarg1_, long jarg2, Layer jarg2_);
    public final static native long Layers_getLayers(long jarg1, Layers jarg1_);
    public final static native void delete_Layers(long jarg1);
}
