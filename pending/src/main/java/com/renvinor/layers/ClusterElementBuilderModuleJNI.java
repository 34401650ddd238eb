/*
 * Declares the native entry points behind ClusterElementBuilder; each instance call passes the raw
 * address together with the Java wrapper. The static block runs swig_module_init once when the
 * class loads, before any of these methods is used.
 * SwigDirector_ClusterElementBuilder_buildClusterElement is the path native code takes into Java.
 */
package com.renvinor.layers;

import com.renvinor.core.MapPos;
import com.renvinor.vectorelements.VectorElement;
import com.renvinor.wrappedcommons.VectorElementVector;

public class ClusterElementBuilderModuleJNI {
    public final static native long ClusterElementBuilder_buildClusterElement(long jarg1, ClusterElementBuilder jarg1_, long jarg2, MapPos jarg2_, long jarg3, VectorElementVector jarg3_);
    public final static native String ClusterElementBuilder_swigGetClassName(long jarg1, ClusterElementBuilder jarg1_);
    public final static native Object ClusterElementBuilder_swigGetDirectorObject(long jarg1, ClusterElementBuilder jarg1_);
    public final static native void ClusterElementBuilder_change_ownership(ClusterElementBuilder obj, long cptr, boolean take_or_release);
    public final static native void ClusterElementBuilder_director_connect(ClusterElementBuilder obj, long cptr, boolean mem_own, boolean weak_global);
    public final static native long new_ClusterElementBuilder();
    public final static native void delete_ClusterElementBuilder(long jarg1);

    /**
     * Wraps the incoming native pointers as owned MapPos and VectorElementVector objects, then
     * calls the possibly overridden buildClusterElement. It returns the result's address, or 0
     * when the override returns null.
     */
    public static long SwigDirector_ClusterElementBuilder_buildClusterElement(ClusterElementBuilder self, long cModelPos, long cVectorElements) {
      return VectorElement.getCPtr(self.buildClusterElement(new MapPos(cModelPos, true), new VectorElementVector(cVectorElements, true)));
    }
    private final static native void swig_module_init();
    static {
        swig_module_init();
    }
}
