/*
 * Hands out pooled objects last-in first-out and calls the supplier only when the pool is empty;
 * releaseAll returns every list item to the pool and then empties the list.
 */
package eu.eldenia.app.draw.util

import eu.eldenia.app.draw.Supplier
import java.util.ArrayDeque

/**
 * Recycles objects of [T].
 */
class RecycleBin<T>(private val supplier: Supplier<T>) : Supplier<T> {

    private val limit = 0 // < 1 for no limit
    private val pool: ArrayDeque<T> = ArrayDeque()

    override fun get(): T {
        return if(pool.isEmpty()) supplier.get() else pool.removeLast()
    }

    fun obtain() = get()

    fun recycle(discarded: MutableList<T>) = releaseAll(discarded)

    fun release(item: T) {
        if(limit > 0 && limit <= pool.size) {
            return
        }
        // Nothing checks for duplicates, so an item released twice can be handed out twice.
        pool.add(item)
    }

    fun releaseAll(discarded: MutableList<T>) {
        for(i in discarded.indices) {
            release(discarded[i])
        }
        discarded.clear()
    }
}
