/*
 * Builds a coroutine scope from a job, a dispatcher and an exception handler. By default it uses a
 * SupervisorJob on Dispatchers.Default with the shared handler from getExceptionHandler.
 */
package eu.eldenia.common.coroutines

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob

class CustomCoroutineScope(
    job: Job = SupervisorJob(),
    dispatcher: CoroutineDispatcher = Dispatchers.Default,
    coroutineExceptionHandler: CoroutineExceptionHandler = getExceptionHandler()
) :
    CoroutineScope {

    /**
     * Adding the three elements with + merges them into one context that every coroutine launched
     * in this scope inherits.
     */
    override val coroutineContext: CoroutineContext = job + dispatcher + coroutineExceptionHandler

}
