/*
 * Text counterpart of QuickSettingsImageView with the same selection flag, colour and
 * self-referencing view, which SlidingSwitchLayout counts as a segment.
 */
package eu.eldenia.app.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView

class QuickSettingsTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : TextView(context, attrs, defStyleAttr) {

    var userSelected: Boolean = false
    var color: Int = 0
    var view: View = this
}
