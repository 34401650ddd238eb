/*
 * Keeps a process-wide debug flag that callers set at startup; reading it while unset throws
 * IllegalStateException.
 */
package eu.eldenia.common

object CommonConfig {

    private var debugFlag: Boolean? = null

    val isDebugFlag: Boolean
        get() = debugFlag ?: throw IllegalStateException("Build flag is not set, please set debug build flag before using it!")

    fun setDebugFlag(debulFlagValue: Boolean) {
        debugFlag = debulFlagValue
    }

    // names the callers use
    @JvmField val instance = this
    val DEBUG get() = isDebugFlag
    val isDebug: Boolean @JvmName("isDebugValue") get() = isDebugFlag
    fun isDebug() = isDebugFlag
    fun isDebugBuild() = isDebugFlag
    fun setDebug(debug: Boolean) = setDebugFlag(debug)
}
