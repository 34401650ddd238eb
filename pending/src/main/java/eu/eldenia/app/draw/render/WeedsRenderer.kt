package eu.eldenia.app.draw.render

import android.graphics.Color

import com.lanreren.deeper.presentation.SonarSignal

import eu.eldenia.app.draw.R

class WeedsRenderer : BasicDataRenderer() {

    override val textureResId: Int
        get() = R.drawable.weeds_texture

    override val startColor: Int
        get() = Color.argb(0, 0x15, 0x9f, 0x28)

    override val endColor: Int
        get() = Color.argb(0, 0x15, 0x9f, 0x28)

    override fun getDepthValue(sonarSignal: SonarSignal): Float {
        return sonarSignal.depth - sonarSignal.weedHeight
    }
}
