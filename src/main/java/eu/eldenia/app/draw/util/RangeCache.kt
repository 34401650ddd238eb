/*
 * Keeps items for a sliding window of consecutive indices in a fixed array, where base is the
 * index of slot 0 and Int.MAX_VALUE means nothing has been put yet. put moves the window to cover
 * each index and gives items that fall out to a bounded pool. obtain hands those items out again,
 * so callers must stop using an item once it has left the window.
 */
package eu.eldenia.app.draw.util

import eu.eldenia.app.draw.Supplier

/**
 * Contains a range of [Item]. Allows random-write access for the range.
 */
class RangeCache<Item>(size: Int, private val capacity: Int) {

    private var base = Int.MAX_VALUE
    private val buffer: Array<Any?> = arrayOfNulls<Any>(size)
    private val pool = ArrayList<Item>(capacity)
    private val margin: Int = Math.max(1, size / 20)

    fun obtain(producer: Supplier<Item>): Item {
        val last = pool.size - 1
        if(last < 0) {
            return producer.get()
        }
        val item = pool[last]
        pool.removeAt(last)
        return item
    }

    operator fun get(i: Int): Item? {
        val offset = i - base
        // Returns null for indices outside the window, and for every index before the first put.
        return if(offset in 0..<buffer.size) buffer[offset] as Item? else null
    }

    // Shifts the window when the index falls outside it; items pushed out are recycled.
    fun put(i: Int, item: Item) {
        if (base == Int.MAX_VALUE) {
            // The first put centres the window on i: with size 100 and i = 1000, base becomes 950,
            // covering 950 to 1049.
            base = i - buffer.size / 2
        } else {
            val offset = i - base
            when {
                offset < 0 -> {
                    val shift = Math.abs(offset) + margin
                    val kept = buffer.size - shift
                    // When the shift is as large as the buffer, every slot is recycled and the
                    // window is recentred on i instead.
                    if (kept <= 0) {
                        recycleRange(0, buffer.size)
                        base = i - buffer.size / 2
                    } else {
                        recycleRange(kept, buffer.size)
                        System.arraycopy(buffer, 0, buffer, shift, kept)
                        buffer.fill(null, 0, shift)
                        base -= shift
                    }
                }
                offset >= buffer.size -> {
                    // Moves margin slots past i: with size 100, margin 5, base 950 and i = 1060,
                    // shift is 16 and kept is 84, base becomes 966, and i lands in slot 94.
                    val shift = offset - buffer.size + 1 + margin
                    val kept = buffer.size - shift
                    if (kept <= 0) {
                        recycleRange(0, buffer.size)
                        base = i - buffer.size / 2
                    } else {
                        recycleRange(0, shift)
                        System.arraycopy(buffer, shift, buffer, 0, kept)
                        buffer.fill(null, kept, buffer.size)
                        base += shift
                    }
                }
            }
        }
        val offset = i - base
        buffer[offset] = item
    }


    private fun recycleRange(from: Int, to: Int) {
        for (k in from until to) {
            if (buffer[k] != null) {
                @Suppress("UNCHECKED_CAST")
                val item = buffer[k] as Item
                if (pool.size < capacity) {
                    pool.add(item)
                }
                buffer[k] = null
            }
        }
    }
}
