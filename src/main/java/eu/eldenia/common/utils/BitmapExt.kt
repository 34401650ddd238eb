/*
 * Renders text and drawables into ARGB_8888 bitmaps. textToBitmap draws centred multi-line text
 * over a background drawable. createCalloutBitmap draws one line of text in a dark box, with a
 * vertical line and an icon at the lower left. Both functions take sizes in dp, scale them by
 * display density, and rasterise their drawables through drawableToBitmap.
 */
package eu.eldenia.common.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.support.v4.content.ContextCompat
import android.support.v4.graphics.drawable.DrawableCompat
import android.text.TextPaint

fun textToBitmap(context: Context, text: String, textSize: Int, color: Int,
                 topPadding: Int, bottomPadding: Int, leftPadding: Int, rightPadding: Int, backgroundResId: Int): Bitmap {
    val density = context.resources.displayMetrics.density
    // Converts dp to px: a size of 14 at density 2 gives 28 px.
    val textSize1 = textSize * density
    val intTopPadding = (topPadding * density).toInt()
    val intBottomPadding = (bottomPadding * density).toInt()
    val intLeftPadding = (leftPadding * density).toInt()
    val intRightPadding = (rightPadding * density).toInt()

    val paint = TextPaint()
    paint.isAntiAlias = true
    paint.textSize = textSize1
    paint.color = color
    val rect = Rect()

    // Trailing empty lines are dropped, so "a\nb\n" gives two lines.
    val lines = text.split("\n".toRegex()).dropLastWhile({ it.isEmpty() })

    var allTextHeight = 0
    var maxTextWidth = 0
    for (line in lines) {
        paint.getTextBounds(line, 0, line.length, rect)
        // Each line adds the full font height rather than its glyph bounds, so lines are evenly
        // spaced. Width uses the tight glyph bounds.
        allTextHeight += (paint.descent() - paint.ascent()).toInt()
        if (rect.width() > maxTextWidth) {
            maxTextWidth = rect.width()
        }
    }
    // For example, a widest line of 100 px with 8 dp of padding on each side at density 2 gives
    // 100 + 10 + 16 + 16 = 142 px.
    val width = maxTextWidth + 10 + intLeftPadding + intRightPadding
    val height = allTextHeight + (intBottomPadding + intTopPadding)

    val resultBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    val resultCanvas = Canvas(resultBitmap)
    // The background is stretched to the whole bitmap.
    val background = drawableToBitmap(context, backgroundResId, width, height)
    resultCanvas.drawBitmap(background, 0f, 0f, null)

    // The first baseline sits one text size below the top padding.
    var y = textSize1.toInt() + intTopPadding
    for (line in lines) {
        paint.getTextBounds(line, 0, line.length, rect)
        // Centres each line within the widest line: with a widest line of 100 px and a 60 px line,
        // x is 20 plus the left padding.
        val x = (maxTextWidth - rect.width()) / 2 + intLeftPadding
        resultCanvas.drawText(line, x.toFloat(), y.toFloat(), paint)
        y += (paint.descent() - paint.ascent()).toInt()
    }

    return resultBitmap
}

/**
 * Callout of the sonar picture: the text in a dark box, a line down its left side and the icon at its bottom-left end.
 * Sizes are in dp.
 */
fun createCalloutBitmap(context: Context, text: String, textSize: Int, textColor: Int, padding: Int,
                        marginTop: Int, marginLeft: Int, leftLineHeight: Int, leftIconResId: Int): Bitmap {
    val density = context.resources.displayMetrics.density
    val paint = TextPaint()
    paint.isAntiAlias = true
    paint.textSize = textSize * density
    paint.color = textColor
    paint.strokeWidth = density
    val icon = drawableToBitmap(context, leftIconResId, -1, -1)
    val top = marginTop * density
    val left = marginLeft * density
    // The box bottom is the top margin plus two paddings plus the font height (descent minus a
    // negative ascent).
    val boxBottom = top + 2 * padding * density + paint.descent() - paint.ascent()
    // The bitmap is as wide as the left margin, the measured text and the two paddings, so the box
    // reaches the right edge.
    val width = (left + paint.measureText(text) + 2 * padding * density).toInt()
    // The height leaves room under the box for the line and the icon.
    val height = (boxBottom + leftLineHeight * density + icon.height).toInt()

    val result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(result)
    val boxPaint = Paint()
    boxPaint.color = Color.argb(200, 0, 0, 0)
    canvas.drawRect(left, top, width.toFloat(), boxBottom, boxPaint)
    // Subtracting the negative ascent puts the tops of the glyphs one padding below the box top.
    canvas.drawText(text, left + padding * density, top + padding * density - paint.ascent(), paint)
    // The line runs down the icon's centre from the box top to the icon's middle. The paint's
    // strokeWidth of density makes it 1 dp wide, in the text colour.
    canvas.drawLine(icon.width / 2f, top, icon.width / 2f, (height - icon.height / 2).toFloat(), paint)
    canvas.drawBitmap(icon, 0f, (height - icon.height).toFloat(), null)
    return result
}

fun drawableToBitmap(context: Context, drawableId: Int, width: Int, height: Int): Bitmap {

    val drawable = ContextCompat.getDrawable(context, drawableId)
    // Passing -1 for both sizes means "intrinsic size". A BitmapDrawable then returns its own
    // bitmap rather than a copy, so callers share it.
    if (drawable is BitmapDrawable && width == -1 && height == -1) {
        return drawable.bitmap
    }

    var mutableDrawable = drawable
    if (Build.VERSION.SDK_INT < 21 && drawable != null) mutableDrawable = DrawableCompat.wrap(drawable).mutate()

    val intrinsicWidth = mutableDrawable?.intrinsicWidth as Int
    val intrinsicHeight = mutableDrawable!!.intrinsicHeight

    // Each dimension falls back to the intrinsic size on its own when it is -1.
    val resultWidth: Int = if (width != -1) {
        width
    } else {
        intrinsicWidth
    }
    val resultHeight: Int = if (height != -1) {
        height
    } else {
        intrinsicHeight
    }

    val bitmap = Bitmap.createBitmap(resultWidth,
            resultHeight, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)
    // The bounds cover the whole bitmap, so the drawable is scaled to the requested size.
    mutableDrawable.setBounds(0, 0, canvas.width, canvas.height)
    mutableDrawable.draw(canvas)

    return bitmap
}
