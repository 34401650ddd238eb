/*
 * Stores a double as its raw 64-bit pattern in a volatile long, so each read or write of value is
 * a single volatile access that other threads see, and exposes the number through the Number
 * conversions. The long field is transient, so serialization writes and reads the double
 * explicitly.
 */
package eu.eldenia.app.draw.util

import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.util.concurrent.atomic.AtomicLongFieldUpdater

class AtomicDouble : Number {

    companion object {
        /**
         * Finds the field by its name, so renaming b makes this initializer throw when the
         * companion is first loaded.
         */
        private val valueUpdater: AtomicLongFieldUpdater<AtomicDouble> = AtomicLongFieldUpdater.newUpdater(AtomicDouble::class.java, "b") // Field of AtomicLongFieldUpdater<AtomicDouble> must be volatile
    }

    var value: Double
        get() = java.lang.Double.longBitsToDouble(b)
        set(newval) {
            // Raw bits keep NaN payloads unchanged, and the no-argument constructor leaves the
            // bits at 0, which reads as 0.0.
            b = java.lang.Double.doubleToRawLongBits(newval)
        }

    fun get() = value

    fun set(newValue: Number) {
        value = newValue.toDouble()
    }

    @Transient // not serializable
    @Volatile private var b: Long = 0

    constructor(value: Double) {
        this.value = value
    }
    constructor()

    override fun toByte(): Byte {
        return value.toInt().toByte()
    }

    override fun toDouble(): Double {
        return value
    }

    override fun toFloat(): Float {
        return value.toFloat()
    }

    override fun toInt(): Int {
        return value.toInt()
    }

    override fun toLong(): Long {
        return value.toLong()
    }

    override fun toShort(): Short {
        return value.toInt().toShort()
    }

    override fun toString(): String {
        return value.toString()
    }

    // This class implements the java.io.Serializable interface
    @Throws(IOException::class)
    private fun writeObject(stream: ObjectOutputStream) {
        stream.defaultWriteObject()
        stream.writeDouble(value)
    }

    @Throws(IOException::class, ClassNotFoundException::class)
    private fun readObject(stream: ObjectInputStream) {
        stream.defaultReadObject()
        // Reads in the order writeObject wrote: the default fields first, then the double.
        value = stream.readDouble()
    }
}
