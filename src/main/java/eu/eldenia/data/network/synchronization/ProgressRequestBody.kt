package eu.eldenia.data.network.synchronization

import java.io.File
import java.io.RandomAccessFile
import okhttp3.MediaType
import okhttp3.RequestBody
import okio.BufferedSink

/**
 * Upload body of a file from a byte offset on (the rest of an upload that the server already holds
 * the start of), reporting the bytes written to a callback.
 */
class ProgressRequestBody(private val file: File, private val offset: Long, private val callback: ProgressCallback) : RequestBody() {

    interface ProgressCallback {
        fun onProgress(bytesWritten: Long, contentLength: Long)
    }

    override fun contentType(): MediaType? = MediaType.parse("application/octet-stream")

    override fun contentLength() = file.length() - offset

    override fun writeTo(sink: BufferedSink) {
        val length = contentLength()
        RandomAccessFile(file, "r").use { input ->
            input.seek(offset)
            val buffer = ByteArray(64 * 1024)
            var written = 0L
            while (written < length) {
                val read = input.read(buffer, 0, minOf(buffer.size.toLong(), length - written).toInt())
                if (read < 0) break
                sink.write(buffer, 0, read)
                written += read
                callback.onProgress(written, length)
            }
        }
    }
}
