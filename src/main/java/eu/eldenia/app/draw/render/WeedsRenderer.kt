package eu.eldenia.app.draw.render

import android.graphics.Color

import com.lanreren.deeper.presentation.SonarSignal

import eu.eldenia.app.draw.R

/**
 * Weeds layer for the shared data renderer, drawn with a weeds texture and a start and end colour
 * that both have zero alpha.
 */
class WeedsRenderer : BasicDataRenderer() {

    override fun getTextureResId(): Int =
        R.drawable.weeds_texture

    override fun getStartColor(): Int =
        Color.argb(0, 0x15, 0x9f, 0x28)

    override fun getEndColor(): Int =
        Color.argb(0, 0x15, 0x9f, 0x28)

    override fun getDepthValue(sonarSignal: SonarSignal): Float {
        // The drawn depth is the top of the weeds: the bottom depth minus the weed height.
        return sonarSignal.depth - sonarSignal.weedHeight
    }
}
