/*
 * Removes the head task of a lock-free task queue, but only when that task's mode equals the
 * requested one, and returns null otherwise. It reads the current core's packed state word, takes
 * the element at the head slot and advances the head with compare-and-set. When the state shows
 * the core is frozen, it moves the queue on to the next core and retries.
 */
package kotlinx.coroutines.scheduling

import kotlinx.atomicfu.loop
import kotlinx.coroutines.internal.LockFreeTaskQueue
import kotlinx.coroutines.internal.LockFreeTaskQueueCore

/**
 * Specialization of [LockFreeTaskQueue] that removes its first task only
 * when that task has the requested mode; a frozen core is replaced by the next one.
 */
internal open class GlobalQueue : LockFreeTaskQueue<Task>(singleConsumer = false) {
    fun a(mode: TaskMode): Task? {
        // The outer loop only repeats after REMOVE_FROZEN; every other outcome returns.
        _cur.loop { cur ->
            var result: Any? = null
            // take the head element of the current core if its mode matches
            while (true) {
                val state = cur._state.value
                // A set bit marks the core as frozen, so nothing is taken from it and the core is
                // replaced below.
                if ((state and 0x1000000000000000L) != 0L) {
                    result = LockFreeTaskQueueCore.REMOVE_FROZEN
                    break
                }
                val head = (state and 0x3fffffffL).toInt()
                val tail = ((state and 0xfffffffc0000000L) shr 30).toInt()
                // Equal masked head and tail mean the core is empty, which yields null.
                if ((tail and cur.mask) == (head and cur.mask)) {
                    break
                }
                val element = cur.array.get(head and cur.mask)
                // An empty slot at the head means a producer has claimed it but not yet stored the
                // task, so with several consumers the state is read again.
                if (element == null) {
                    if (!cur.singleConsumer) {
                        continue
                    }
                } else if (element !is LockFreeTaskQueueCore.Placeholder) {
                    if ((element as Task).mode == mode) {
                        // The head wraps inside its bit field: a head of 0x3fffffff becomes 0.
                        val newHead = (head + 1) and 0x3fffffff
                        if (!cur._state.compareAndSet(state, with(LockFreeTaskQueueCore) { state.updateHead(newHead) })) {
                            if (!cur.singleConsumer) {
                                continue
                            }
                            var core: LockFreeTaskQueueCore<Task>? = cur
                            do {
                                core = core!!.removeSlowPath(head, newHead)
                            } while (core != null)
                        } else {
                            // After a successful compare-and-set the slot is cleared, so the array
                            // no longer holds the removed task.
                            cur.array.set(head and cur.mask, null)
                        }
                        result = element
                    }
                }
                break
            }
            when (result) {
                // Only one thread succeeds in swapping the core; the others see the new core on
                // their next pass.
                LockFreeTaskQueueCore.REMOVE_FROZEN -> _cur.compareAndSet(cur, cur.next())
                else -> return result as Task?
            }
        }
    }
}
