/*
 * Masks password input with asterisks: each displayed character is '*', while the length follows
 * the source text so cursor and selection positions still line up.
 */
package eu.eldenia.registration.util

import android.text.method.PasswordTransformationMethod
import android.view.View

class AsteriskPasswordTransformationMethod : PasswordTransformationMethod() {

    override fun getTransformation(source: CharSequence, view: View): CharSequence = PasswordCharSequence(source)

    private inner class PasswordCharSequence(private val mSource: CharSequence) : CharSequence {

        override fun get(index: Int): Char = '*'

        // Length is read from the source on each call, so the mask tracks edits to the field.
        override val length: Int
            get() = mSource.length

        override fun subSequence(startIndex: Int, endIndex: Int): CharSequence = mSource.subSequence(startIndex, endIndex)
    }
}
