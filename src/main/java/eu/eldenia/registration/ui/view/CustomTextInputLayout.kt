/*
 * Extends TextInputLayout so the inner EditText's background follows the error state: a plain
 * border normally, and an error border while an error message is present. Both setError and
 * drawableStateChanged choose the drawable, so a state refresh after an error is set keeps the
 * error border instead of resetting it. When error display is switched on, the private error
 * TextView is reached by reflection and right-aligned across the full width.
 */
package eu.eldenia.registration.ui.view

import android.annotation.SuppressLint
import android.content.Context
import android.support.design.widget.TextInputLayout
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import eu.eldenia.registration.R

class CustomTextInputLayout : TextInputLayout {

    /**
     * Each constructor stores its context here so later background changes can resolve drawables
     * through ContextCompat.
     */
    private var contextVar: Context

    constructor(context: Context) : super(context) {
        this.contextVar = context
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        this.contextVar = context
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        this.contextVar = context
    }

    override fun drawableStateChanged() {
        super.drawableStateChanged()
        val editText = editText
        if (editText != null) {
            // error is nullable, and Kotlin's toString on null yields the text "null", so the
            // check below treats that text as no error.
            val errorText = error.toString()
            val backgroundResId =
                    if (!TextUtils.isEmpty(errorText) && errorText != "null")
                        R.drawable.error_border
                    else
                        R.drawable.border
            editText.background = ContextCompat.getDrawable(contextVar, backgroundResId)
        }
    }

    override fun setError(value: CharSequence?) {
        super.setError(value)
        val editText = editText
        if (editText != null) {
            // Null and empty both count as no error, so clearing the error restores the plain
            // border.
            val backgroundResId = if (TextUtils.isEmpty(value)) R.drawable.border else R.drawable.error_border
            editText.background = ContextCompat.getDrawable(contextVar, backgroundResId)
        }
    }

    @SuppressLint("RtlHardcoded")
    override fun setErrorEnabled(enabled: Boolean) {
        super.setErrorEnabled(enabled)
        if (enabled) {
            try {
                // Error view field of TextInputLayout, looked up by its shrunk name
                val textViewField = TextInputLayout::class.java.getDeclaredField("b")
                textViewField.isAccessible = true
                val errorField = textViewField.get(this) as TextView?
                errorField?.let { view ->
                    view.gravity = Gravity.RIGHT
                    val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    params.gravity = Gravity.END
                    view.layoutParams = params
                }
            } catch (e: Exception) {
                // If the field lookup or cast fails, the stack trace is printed and the error text
                // keeps TextInputLayout's default placement.
                e.printStackTrace()
            }
        }
    }

}
