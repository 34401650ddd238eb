/*
 * Passes render times from Messages on this Handler's looper to an optional listener; writeTime
 * packs a 64-bit time into the two int arguments of a Message, and readTime unpacks it.
 */
package eu.eldenia.app.draw.animation

import android.os.Handler
import android.os.Message

class RenderHandler : Handler() {

    private var listener: RenderListener? = null

    interface RenderListener {

        fun onRender(renderTime: Long)

    }

    fun setListener(listener: RenderListener?) {
        this.listener = listener
    }

    override fun handleMessage(msg: Message) {

        if (msg.what != RENDER_MESSAGE) return
        listener?.onRender(readTime(msg))

    }

    companion object {

        private val RENDER_MESSAGE = 0

        fun getRenderMessage(): Int {
            return RENDER_MESSAGE
        }

        fun writeTime(msg: Message, t: Long): Message {
            // The high 32 bits go in arg1 and the low 32 bits in arg2.
            msg.arg1 = (t shr 32).toInt()
            msg.arg2 = t.toInt()
            return msg
        }

        fun readTime(msg: Message): Long {
            // Masking arg2 stops its sign extension from overwriting the high half, since a low
            // half of 0xFFFFFFFF is stored as −1.
            return (msg.arg1.toLong() shl 32) or (msg.arg2.toLong() and 0xFFFFFFFFL)
        }

    }

}
