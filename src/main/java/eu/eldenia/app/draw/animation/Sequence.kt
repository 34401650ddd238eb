/*
 * An indexed, iterable collection; both extensions simply forward to size2 and get.
 */
package eu.eldenia.app.draw.animation

interface Sequence<T> : Iterable<T> {

    operator fun get(position: Int): T?

    fun size2(): Int
}

fun <T> Sequence<T>.getLength() = size2()

fun <T> Sequence<T>.getSignal(i: Int) = get(i)
