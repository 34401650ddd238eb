package eu.eldenia.app.draw.animation

interface Sequence<T> : Iterable<T> {

    operator fun get(position: Int): T?

    fun size2(): Int
}
