/*
 * Holds a process-wide debug-variant switch that must be set at startup. Reading it before then
 * throws IllegalStateException, except while tests run, when it reads as true.
 */
package eu.eldenia.common

import eu.eldenia.common.utils.isRunningTests

object BuildFlavor {

    private var debugVariant: Boolean? = null

    private var flag: Boolean? = null

    val isDebugVariant: Boolean
        @JvmName("isDebugVariantValue") get() {
            return when {
                debugVariant != null -> debugVariant!!
                isRunningTests() -> true
                else -> throw IllegalStateException("Build variant is not set, please set debug build variant before using it!")
            }
        }

    fun setDebugVariant(isDebug: Boolean) {
        debugVariant = isDebug
    }

    fun isDebug(): Boolean = flag == true

    fun setFlag(debugFlag: Boolean) {
        flag = debugFlag
    }

    // names the callers use
    @JvmField val companion = this
    fun isDebugVariant() = isDebugVariant
    val isDebug: Boolean @JvmName("isDebugValue") get() = isDebug()
    fun setDev(dev: Boolean) = setFlag(dev)
    fun setProd(prod: Boolean) = setDebugVariant(!prod)
}
