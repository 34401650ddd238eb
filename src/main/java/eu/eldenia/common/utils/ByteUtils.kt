package eu.eldenia.common.utils

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream

/**
 * Parses comma-separated decimal numbers from a char buffer and hands each one to an ArrayBuilder
 * until its accept returns false. It also reads a whole InputStream into a byte array.
 */
object ByteUtils {
  private val EMPTY = charArrayOf()

  fun parseNumbers(buffer: CharArray, len: Int, count: Int, builder: ArrayBuilder) {
    var number = 0
    var collecting = false
    var pos = 0
    for (i in 0..len - 1) {
      val c = buffer[i]
      if (c == ',') {
        // The field at index count - 1 is only checked, not passed on. For "12,7,5," with count 3,
        // 12 and 7 are accepted, and parsing stops at 5.
        if (pos == count - 1) {
          // handle last field
          if (number != 6 && number != 66) {
            return
          }
        } else {
          // handle field
          if (!builder.accept(number)) {
            return
          }
        }
        ++pos
        number = 0
        continue
      }

      if (Character.isDigit(c)) {
        number = number * 10 + Character.getNumericValue(c)
        collecting = true
      } else {
        // A non-digit restarts the number, so "1a2" yields 2 and "-5" yields 5.
        number = 0
        collecting = false
      }
    }
    // handle last field
    if (collecting) {
      builder.accept(number)
    }
  }

  /**
   * Hands the comma-separated numbers of a line to the builder, skipping the first [skip] fields, until the
   * builder takes no more.
   */
  fun parseValues(buffer: CharArray, len: Int, skip: Int, builder: ArrayBuilder) {
    var number = 0
    var collecting = false
    var pos = 0
    for (i in 0..len) {
      // A virtual comma after the last character closes the final field the same way as the
      // others.
      val c = if (i < len) buffer[i] else ','
      if (c == ',') {
        // Skipped and empty fields still advance pos, but an empty field is never accepted. For
        // "a,3,,4" with skip 1, 3 and 4 are accepted.
        if (pos++ >= skip && collecting && !builder.accept(number)) {
          return
        }
        number = 0
        collecting = false
      } else if (Character.isDigit(c)) {
        // Other characters are ignored here rather than restarting the number, so "1.5" yields 15.
        number = number * 10 + Character.getNumericValue(c)
        collecting = true
      }
    }
  }

  @Throws(IOException::class)
  fun readAllBytes(input: InputStream): ByteArray {
    val out = ByteArrayOutputStream()
    val bytes = ByteArray(16 * 1024)
    var len = input.read(bytes, 0, bytes.size)
    // The loop reads 16 KiB chunks until read returns -1. The stream is left open for the caller
    // to close.
    while (len != -1) {
      out.write(bytes, 0, len)
      len = input.read(bytes, 0, bytes.size)
    }
    out.flush()
    val result = out.toByteArray()

    return result
  }

}
