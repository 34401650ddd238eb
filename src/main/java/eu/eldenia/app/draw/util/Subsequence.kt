/*
 * Presents length items of a source Sequence, starting at offset, as a Sequence of their own, with
 * index i read from i + offset; offset 3 and length 4 cover source indices 3 to 6.
 */
package eu.eldenia.app.draw.util

import eu.eldenia.app.draw.animation.Sequence

class Subsequence<T>(_source: Sequence<T>,
                     private val offset: Int,
                     private val length: Int) : Sequence<T> {

    private val source = _source

    override fun size2(): Int {
        return length
    }

    override fun get(i: Int): T? {
        return source.get(i + offset)
    }

    override fun iterator(): Iterator<T> {
        // last is inclusive, so length 0 gives last = offset - 1 and the iterator is empty from
        // the start.
        return Iterator(source, offset, offset + length - 1)
    }

    class Iterator<T> (private val mData: Sequence<T>,
                       private var index: Int,
                       private val last: Int) :  MutableIterator<T> {

        override fun hasNext(): Boolean {
            return index <= last
        }

        override fun next(): T {
            return mData.get(index++) as T
        }

        override fun remove() {
            throw UnsupportedOperationException()
        }
    }

}
