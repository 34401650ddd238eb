/*
 * Extends XLog's AndroidPrinter to shorten stack-trace lines. A message with the tab-dash marker,
 * no box border and no "Thread" text is cut to begin at its first "(", and its newlines are turned
 * into spaces.
 */
package eu.eldenia.common.service

import com.elvishew.xlog.printer.AndroidPrinter

class DeeperXLogPrinter : AndroidPrinter() {

    override fun println(logLevel: Int, tag: String, msg: String) {
        var newMessage = msg
        if (isStackLine(newMessage)) {
            newMessage = formatStackLine(newMessage)
        }
        super.println(logLevel, tag, newMessage)
    }

    private fun isStackLine(message: String): Boolean {
        return !message.contains("╔") && message.contains("\t─ ") && !message.contains("Thread")
    }

    private fun formatStackLine(message: String): String {
        val newMessage = message.substring(message.indexOf("("))
            .replace("\n".toRegex(), " ")
        return newMessage
    }
}
