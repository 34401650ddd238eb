/*
 * Turns the row a Cursor currently points at into a SonarSignal, and also serves as a Supplier
 * whose get reads a fresh signal. A caller first passes a cursor and a sonar mode to setCursor,
 * which also clears the done flag. readNewSignal sets that flag, so later readSignal calls hand
 * back the signal they were given instead of reading the cursor again. Column indices are looked
 * up on the first build and kept in companion fields that every instance shares. Each build reads
 * the row's columns, decodes the optional fish blob, picks a data characteristic and decompresses
 * the raw data unless the algorithm is 6.
 */
package eu.eldenia.data.sql.session

import android.database.Cursor
import android.database.StaleDataException
import com.lanreren.deeper.presentation.SonarDataCharacteristic
import com.lanreren.deeper.presentation.SonarSignal
import com.lanreren.sdk.DataHandler
import eu.eldenia.app.draw.Supplier
import eu.eldenia.common.CommonConfig
import eu.eldenia.data.sql.session.fish.FishEncodeDecodeUtils

/**
 * Builds a [SonarSignal] instance from the record at which the cursor is pointing.
 * The cursor must be set with [setCursor].
 */
internal class SonarSignalBuilder : Supplier<SonarSignal?> {

    /**
     * Null until setCursor is called, and buildSignal returns null while it stays null.
     */
    private var cursor: Cursor? = null
    /**
     * Set by readNewSignal and cleared by setCursor; while it is true, readSignal returns its
     * argument without touching the cursor.
     */
    private var done = false
    /**
     * Defaults to 2, which selectCharacteristic maps to WiFiPro; a value of -1 makes the
     * characteristic follow each row's algorithm instead.
     */
    private var sonarMode = 2

    /**
     * Reading through the Supplier sets done, exactly as readNewSignal does.
     */
    override fun get(): SonarSignal? = readNewSignal()

    /**
     * Sets the [Cursor] that will be used when [SonarSignal]s are read.
     *
     * @param cursor cursor over the signal records.
     */
    fun setCursor(cursor: Cursor, sonarMode: Int): Unit = run {
        this.cursor = cursor
        // Clearing done lets readSignal read from the newly set cursor again.
        done = false
        this.sonarMode = sonarMode
    }

    /**
     * Reads the next [SonarSignal].
     *
     * @param signal [SonarSignal] returned as is once the signal has been finalized.
     * @return a [SonarSignal] read from the current cursor, `null` if could not read.
     */
    fun readSignal(signal: SonarSignal): SonarSignal? = if (done) signal else buildSignalOrNull()

    /**
     * Reads a new [SonarSignal].
     *
     * @return a [SonarSignal] read from the current cursor, `null` if could not read.
     */
    fun readNewSignal(): SonarSignal? {
        // Keep the sonar signal finalized
        done = true
        // The flag is set before the read, so it stays set even when the build fails and null is
        // returned.
        return buildSignalOrNull()
    }

    /**
     * Null-pointer, illegal-state and stale-data exceptions become a null result and are printed
     * only in debug builds; any other exception reaches the caller.
     */
    private fun buildSignalOrNull(): SonarSignal? {
        try {
            return buildSignal()
        } catch (e: NullPointerException) {
            if (CommonConfig.isDebug) {
                e.printStackTrace()
            }
        } catch (e: IllegalStateException) {
            if (CommonConfig.isDebug) {
                e.printStackTrace()
            }
        } catch (e: StaleDataException) {
            if (CommonConfig.isDebug) {
                e.printStackTrace()
            }
        }
        return null
    }

    /**
     * Algorithms 0 and 2 pass through unchanged, and every other value is handed to
     * DataHandler.uncompress together with the algorithm number.
     */
    private fun decompress(data: ByteArray, algorithm: Int): ByteArray =
        if (algorithm == 0 || algorithm == 2) {
            // these algorithms are returned as is
            data
        } else {
            DataHandler.uncompress(data, algorithm)
        }

    private fun selectCharacteristic(algorithm: Int): SonarDataCharacteristic {
        return when {
            // Example: with sonarMode -1, algorithm 1 gives Bluetooth2013, 3 or 7 give WiFiPro,
            // and 5, 6 or 8 give WiFiStart.
            sonarMode == -1 -> {
                // characteristic chosen from the algorithm
                when {
                    algorithm < 2 -> SonarDataCharacteristic.Bluetooth2013
                    algorithm <= 4 -> SonarDataCharacteristic.WiFiPro
                    algorithm == 7 -> SonarDataCharacteristic.WiFiPro
                    else -> SonarDataCharacteristic.WiFiStart
                }
            }
            // characteristic chosen from the sonar mode
            else -> when (sonarMode) {
                // Any mode other than -1 ignores the algorithm, and modes not listed here fall
                // back to WiFiPro.
                0 -> SonarDataCharacteristic.Bluetooth2013
                1, 2 -> SonarDataCharacteristic.WiFiPro
                3 -> SonarDataCharacteristic.WiFiStart
                4, 5, 6, 7 -> SonarDataCharacteristic.WiFiFalcon
                else -> SonarDataCharacteristic.WiFiPro
            }
        }
    }

    private fun buildSignal(): SonarSignal? {
        val cursor = cursor
        if (cursor != null) {
            // Indices are resolved only while dataIndex is still -1, so every later cursor, in
            // this or any other instance, reuses the column positions found on the first one.
            if (dataIndex == -1) {
                dataIndex = cursor.getColumnIndex("data")
                algorithmIndex = cursor.getColumnIndex("algorithm")
                colorMatrixIndex = cursor.getColumnIndex("colorMatrix")
                timeIndex = cursor.getColumnIndex("time")
                gainIndex = cursor.getColumnIndex("gain")
                temperatureIndex = cursor.getColumnIndex("temperature")
                fishesIndex = cursor.getColumnIndex("fishes")
                depthIndex = cursor.getColumnIndex("depth")
                weedHeightIndex = cursor.getColumnIndex("weedHeight")
            }
            val depth = cursor.getFloat(depthIndex)
            val data = cursor.getBlob(dataIndex)
            val algorithm = cursor.getInt(algorithmIndex)
            val colorMatrix = cursor.getLong(colorMatrixIndex)
            val time = cursor.getLong(timeIndex)
            val gain = cursor.getFloat(gainIndex)
            // A NULL temperature becomes Float.MIN_VALUE, the smallest positive float, rather than
            // null.
            val temperature: Float =
                if (cursor.isNull(temperatureIndex)) Float.MIN_VALUE else cursor.getFloat(temperatureIndex)
            val weedHeight = cursor.getFloat(weedHeightIndex)
            // Both fish arrays stay null when the fishes column is NULL; otherwise each holds one
            // slot per decoded fish in decode order, with species narrowed to a byte.
            var fishLens: FloatArray? = null
            var fishSpecies: ByteArray? = null
            if (!cursor.isNull(fishesIndex)) {
                val encoded = cursor.getBlob(fishesIndex)
                val fishes = FishEncodeDecodeUtils.decodeBinary(encoded)
                fishLens = FloatArray(fishes.size)
                fishSpecies = ByteArray(fishes.size)
                for (i in fishes.indices) {
                    fishLens[i] = fishes[i].length
                    fishSpecies[i] = fishes[i].species.toByte()
                }
            }
            // For algorithm 6 the signal carries no sonar data, and every other field is passed on
            // as read.
            return SonarSignal(
                selectCharacteristic(algorithm), depth, gain, fishLens, fishSpecies,
                if (algorithm == 6) null else decompress(data, algorithm),
                colorMatrix, time, temperature, weedHeight
            )
        }
        return null
    }

    /**
     * Shared by all instances; a dataIndex of -1 means the column indices have not been looked up
     * yet.
     */
    companion object {
        private var dataIndex = -1
        private var algorithmIndex = 0
        private var colorMatrixIndex = 0
        private var timeIndex = 0
        private var gainIndex = 0
        private var temperatureIndex = 0
        private var fishesIndex = 0
        private var depthIndex = 0
        private var weedHeightIndex = 0
    }

}
