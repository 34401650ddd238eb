/*
 * Delivers render-complete times to a listener on the handler's thread. packTime splits a 64-bit
 * time across the message's two int arguments, and unpackTime rebuilds it.
 */
package com.beldelix.deeper.animation;

import android.os.Handler;
import android.os.Message;

public class RenderHandler extends Handler {
    public interface RenderListener {
        void onRendered(long time);
    }

    private RenderListener listener;

    public void setListener(RenderListener listener) {
        this.listener = listener;
    }

    @Override
    public void handleMessage(Message msg) {
        // Only message code 0 is handled; a listener that is not set drops it.
        switch (msg.what) {
            case 0:
                if (listener != null) {
                    listener.onRendered(RenderHandler.unpackTime(msg));
                }
                break;
        }
    }

    public static Message packTime(Message message, long time) {
        message.arg1 = (int) (time >> 32);
        message.arg2 = (int) time;
        return message;
    }

    public static long unpackTime(Message msg) {
        // The mask stops a negative low half from sign-extending over the high bits: arg1 1 with
        // arg2 -2147483648 rebuilds 0x180000000.
        return ((long) msg.arg1) << 32 | ((long) msg.arg2 & 0xFFFFFFFFL);
    }
}
