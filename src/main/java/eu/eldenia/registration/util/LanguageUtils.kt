/*
 * Checks for Chinese in two ways: the default locale's language code, read once when the object
 * loads, and whether a string holds any character from three CJK ideograph blocks.
 */
package eu.eldenia.registration.util

import java.util.Locale

object LanguageUtils {

    /**
     * Computed when the object is first accessed, so later locale changes are not seen.
     */
    private val isDefaultLanguageChinese : Boolean = Locale.getDefault().language.startsWith("zh", true)

    fun isDefaultLanguageChinese(): Boolean = isDefaultLanguageChinese

    fun hasChineseCharacter(str: String): Boolean {
        val length = str.length
        for (i in 0 until length) {
            val ub = Character.UnicodeBlock.of(str[i])
            if (ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                    || ub == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                    || ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A) {
                return true
            }
        }
        // Reached when no character matched, including for an empty string.
        return false
    }
}
