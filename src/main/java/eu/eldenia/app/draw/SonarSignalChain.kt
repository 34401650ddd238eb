/*
 * Keeps the most recent SonarSignal values in a fixed-size ring buffer and overwrites the oldest
 * values once it is full. tail indexes the oldest element and head the newest, and both are -1
 * while the chain is empty. add, size2, get and the iterator all read through these two indices,
 * so logical index 0 is always buffer[tail]. Several methods are plain aliases of others.
 */
package eu.eldenia.app.draw

import com.lanreren.deeper.presentation.SonarSignal
import eu.eldenia.app.draw.animation.Sequence

class SonarSignalChain(capacity: Int) : Sequence<SonarSignal> {
    /**
     * A capacity below 1 is raised to 1.
     */
    private val buffer = arrayOfNulls<SonarSignal>(if (capacity < 1) 1 else capacity)
    private var tail = -1
    private var head = -1

    fun getCapacity() = buffer.size

    fun capacity() = getCapacity()

    fun newest() = getNewest()

    fun append(array: Array<SonarSignal?>, offset: Int, end: Int) = add(array, offset, end)

    fun elementAt(index: Int) = get(index)

    fun clear() {
        buffer.fill(null)
        tail = -1
        head = -1
    }

    fun getNewest() = if (head < 0) null else buffer[head]

    fun add(array: Array<SonarSignal?>, offset: Int, end: Int) {
        val length = end - offset
        if (length <= 0) return

        // Only the last buffer.size elements of the input are kept. For example, capacity 4 with
        // offset 0 and end 6 copies input indices 2..5 and sets tail 0 and head 3.
        if (length >= buffer.size) {
            //input array larger than the buffer
            System.arraycopy(array, end - buffer.size, buffer, 0, buffer.size)
            tail = 0
            head = buffer.size - 1
        } else if (head < 0) {
            //empty buffer, input smaller than the buffer
            System.arraycopy(array, offset, buffer, 0, length)
            tail = 0
            head = length - 1
        } else {
            //buffer not empty, input smaller than the buffer
            val overlapped = head >= tail

            // The first chunk fills the slots after head up to the end of the buffer. If head
            // crosses tail, the oldest data has been overwritten, so tail moves to just after
            // head. For example, with size 5, tail 2 and head 1, adding one item puts head at 2
            // and tail at 3.
            val firstChunkSize = Math.min(buffer.size - head - 1, length)
            if (firstChunkSize > 0) {
                System.arraycopy(array, offset, buffer, head + 1, firstChunkSize)
                head += firstChunkSize
                if (overlapped != (head >= tail)) tail = (head + 1) % buffer.size
            }

            val secondChunkSize = length - firstChunkSize
            if (secondChunkSize > 0) {
                //wrapping around the front
                System.arraycopy(
                    array,
                    offset + firstChunkSize,
                    buffer,
                    0,
                    secondChunkSize
                )
                // The second chunk wraps around to index 0. With size 5, tail 0 and head 4, adding
                // one item gives head 0 and tail 1.
                head = secondChunkSize - 1

                if (tail <= head) {
                    tail = (head + 1) % buffer.size
                }
            }
        }
    }

    fun toArray() = Array<SonarSignal?>(size2()) { get(it) }

    /**
     * For example, with size 5, tail 0 and head 2 give 3, and tail 3 and head 2 give 5.
     */
    override fun size2() = when {
        head < 0 -> 0
        head >= tail -> head - tail + 1
        else -> buffer.size - (tail - head - 1)
    }

    @Suppress("UNCHECKED_CAST")
    override fun iterator(): Iterator<SonarSignal> = ChainIterator(buffer, tail, head) as Iterator<SonarSignal>


    override fun get(index: Int): SonarSignal {
        if (index >= size2()) throw IndexOutOfBoundsException("Invalid index $index")
        // The index counts from the oldest element and wraps modulo the capacity.
        return buffer[(tail + index) % buffer.size] as SonarSignal
    }

    /**
     * Walks the live buffer from the start position until it has returned lastIndex. finished
     * starts true when the chain is empty.
     */
    private class ChainIterator(
        private val data: Array<SonarSignal?>,
        private var position: Int,
        private val lastIndex: Int
    ) : Iterator<SonarSignal?> {
        private var finished = lastIndex < 0

        override fun hasNext() = !finished

        override fun next(): SonarSignal? {
            val result = data[position]

            if (!finished)
                // The end is marked only after the head slot is read, so the newest element is
                // still returned.
                finished = position == lastIndex

            position = (position + 1) % data.size

            return result
        }
    }
}
