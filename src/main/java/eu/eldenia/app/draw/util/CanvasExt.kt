/*
 * Draws the text twice at one spot, with secondPass over firstPass, so swapping the paints changes
 * which layer shows on top.
 */
package eu.eldenia.app.draw.util

import android.graphics.Canvas
import android.graphics.Paint

fun drawOutlinedText(
    target: Canvas,
    canvas: Canvas,
    text: String,
    x: Float,
    y: Float,
    firstPass: Paint,
    secondPass: Paint
) {
    canvas.drawText(text, x, y, firstPass)
    canvas.drawText(text, x, y, secondPass)
}
