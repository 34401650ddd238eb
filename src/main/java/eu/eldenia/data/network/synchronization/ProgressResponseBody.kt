/*
 * Wraps a response body, passing content type and length through, and reads via one buffered
 * source over a forwarding source that tallies bytes taken upstream.
 */
package eu.eldenia.data.network.synchronization

import okhttp3.MediaType
import okhttp3.ResponseBody
import okio.Buffer
import okio.BufferedSource
import okio.ForwardingSource
import okio.Source
import okio.buffer

class ProgressResponseBody(private val responseBody: ResponseBody) : ResponseBody() {

    private var bufferedSource: BufferedSource? = null

    override fun contentType(): MediaType? {
        return responseBody.contentType()
    }

    override fun contentLength(): Long {
        return responseBody.contentLength()
    }

    override fun source(): BufferedSource {

        // Built on first call and then reused, so later calls share one buffer.
        if (bufferedSource == null) {
            val upstream = responseBody.source()
            bufferedSource = wrapSource(upstream).buffer()
        }

        return bufferedSource!!
    }

    private fun wrapSource(source: Source): Source {

        return object : ForwardingSource(source) {

            private var bytesRead = 0L

            override fun read(sink: Buffer, byteCount: Long): Long {
                val read = super.read(sink, byteCount)

                // End of stream returns -1 and adds nothing: reads of 8192 then -1 leave 8192.
                bytesRead += if (read != -1L) read else 0L

                return read
            }
        }
    }
}
