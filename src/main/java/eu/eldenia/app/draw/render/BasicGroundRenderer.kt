/*
 * Sets up the ground layer for the shared textured fill: a ground texture, two gradient colours
 * with alpha 0, and each signal's depth as the profile height.
 */
package eu.eldenia.app.draw.render

import android.graphics.Color

import com.lanreren.deeper.presentation.SonarSignal

import eu.eldenia.app.draw.R

class BasicGroundRenderer : BasicDataRenderer() {

    private val textureResId = R.drawable.ground_texture
    private val startColor = Color.argb(0, 229, 145, 255)
    private val endColor = Color.argb(0, 179, 95, 10)

    override fun getTextureResId(): Int = textureResId

    override fun getStartColor(): Int = startColor

    override fun getEndColor(): Int = endColor

    override fun getDepthValue(sonarSignal: SonarSignal): Float = sonarSignal.depth
}
