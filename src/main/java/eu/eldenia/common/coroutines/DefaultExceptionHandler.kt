/*
 * Supplies one shared CoroutineExceptionHandler whose handleException rethrows every uncaught
 * exception it receives instead of consuming it.
 */
package eu.eldenia.common.coroutines

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * Being keyed by CoroutineExceptionHandler, it takes the handler slot of any context it is added
 * to.
 */
private val exceptionHandler = object : AbstractCoroutineContextElement(CoroutineExceptionHandler),
    CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        throw exception
    }
}

fun getExceptionHandler(): CoroutineExceptionHandler = exceptionHandler
