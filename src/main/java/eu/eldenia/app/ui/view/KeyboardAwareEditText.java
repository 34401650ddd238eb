package eu.eldenia.app.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class KeyboardAwareEditText extends EditText {
    private OnKeyboardClosedListener listener;

    public KeyboardAwareEditText(Context context) {
        super(context);
    }

    public KeyboardAwareEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyboardAwareEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK &&
                event.getAction() == KeyEvent.ACTION_UP && listener != null) {
            listener.onKeyboardClosed(this);
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * Sets the listener notified when the back key is released
     * before the input method handles it.
     */
    public void setOnKeyboardClosingListener(OnKeyboardClosedListener l) {
        listener = l;
    }

    public static interface OnKeyboardClosedListener {
        /**
         * Called when the back key is released while this view
         * receives pre-IME key events.
         * @param view Our EditText.
         */
        public void onKeyboardClosed(KeyboardAwareEditText view);
    }
}
