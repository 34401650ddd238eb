/*
 * EditText that reports when the back key is released before the input method handles it, treating
 * that as the soft keyboard closing; one optional listener receives the notice.
 */
package com.lanreren.deeper.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class KeyboardAwareEditText extends EditText {
    
    public interface OnKeyboardClosedListener {
        void onKeyboardClosed(KeyboardAwareEditText editText);
    }

    private OnKeyboardClosedListener keyboardClosedListener;

    public KeyboardAwareEditText(final Context context) {
        super(context);
    }

    public KeyboardAwareEditText(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyboardAwareEditText(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only ACTION_UP of BACK notifies, so one press gives one callback; every event is then
        // passed to dispatchKeyEvent and its result returned.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {

            if (null != this.keyboardClosedListener) {
                this.keyboardClosedListener.onKeyboardClosed(this);
            }
        }
        return super.dispatchKeyEvent(event);
    }
    
    public void setOnKeyboardClosingListener(OnKeyboardClosedListener listener) {
        // Replaces any earlier listener; null stops notifications.
        this.keyboardClosedListener = listener;
    }
}
