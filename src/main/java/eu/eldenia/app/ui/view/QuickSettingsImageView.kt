/*
 * Image view carrying a selection flag, a colour and a view reference (itself by default), which
 * SlidingSwitchLayout counts as a segment.
 */
package eu.eldenia.app.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView

class QuickSettingsImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0) : ImageView(context, attrs, defStyleAttr) {

    var userSelected: Boolean = false
    var color: Int = 0
    var view: View = this
}
