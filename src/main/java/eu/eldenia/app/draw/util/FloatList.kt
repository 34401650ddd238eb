/*
 * Appends floats to an array that grows when full; clear only resets size, so old values stay in
 * array().
 */
package eu.eldenia.app.draw.util

/**
 * List of float values backed by a growable array.
 */
class FloatList(capacity: Int) {

    var values: FloatArray = FloatArray(capacity)
        private set
    var size: Int = 0
        private set

    fun add(value: Float) {
        if(size == values.size) {
            // Grows to max(size + 64, 2 * size): 10 becomes 74, and 100 becomes 200.
            values = values.copyOf(Math.max(size + 64, 2 * size))
        }
        values[size++] = value
    }

    fun size() = size

    fun array() = values

    fun clear() {
        size = 0
    }
}
