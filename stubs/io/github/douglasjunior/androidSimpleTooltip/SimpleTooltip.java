/* Stand-in for android-simple-tooltip's SimpleTooltip (io.github.douglasjunior.androidSimpleTooltip, not served):
   the called builder options; the tooltip is the given content layout with the text, shown in a plain popup
   beside its anchor view (or over it, centred, for Gravity.CENTER). */
package io.github.douglasjunior.androidSimpleTooltip;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

public class SimpleTooltip {
    private final Builder builder;
    private PopupWindow popup;

    private SimpleTooltip(Builder builder) {
        this.builder = builder;
    }

    public void show() {
        if (popup == null) {
            View content = LayoutInflater.from(builder.context).inflate(builder.layoutRes, null);
            ((TextView) content.findViewById(builder.textId)).setText(builder.text);
            popup = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            popup.setOutsideTouchable(builder.dismissOnOutsideTouch);
            if (builder.dismissOnInsideTouch) {
                content.setOnClickListener(v -> dismiss());
            }
        }
        if (popup.isShowing() || builder.anchor == null || builder.anchor.getWindowToken() == null) {
            return;
        }
        if (builder.gravity == Gravity.CENTER) {
            popup.showAtLocation(builder.anchor, Gravity.CENTER, 0, 0);
        } else {
            popup.showAsDropDown(builder.anchor, 0, (int) builder.margin);
        }
    }

    public void dismiss() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }

    public boolean isShowing() {
        return popup != null && popup.isShowing();
    }

    public static class Builder {
        private final Context context;
        private View anchor;
        private CharSequence text;
        private int gravity = Gravity.BOTTOM;
        private int layoutRes;
        private int textId;
        private float margin;
        private boolean dismissOnOutsideTouch = true;
        private boolean dismissOnInsideTouch = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder anchorView(View anchor) {
            this.anchor = anchor;
            return this;
        }

        public Builder text(CharSequence text) {
            this.text = text;
            return this;
        }

        public Builder gravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder contentView(int layoutRes, int textId) {
            this.layoutRes = layoutRes;
            this.textId = textId;
            return this;
        }

        public Builder margin(float margin) {
            this.margin = margin;
            return this;
        }

        public Builder dismissOnOutsideTouch(boolean dismiss) {
            this.dismissOnOutsideTouch = dismiss;
            return this;
        }

        public Builder dismissOnInsideTouch(boolean dismiss) {
            this.dismissOnInsideTouch = dismiss;
            return this;
        }

        // drawing options of the library that a plain popup has no use for
        public Builder highlightShape(int shape) {
            return this;
        }

        public Builder arrowDirection(int direction) {
            return this;
        }

        public Builder showArrow(boolean show) {
            return this;
        }

        public Builder transparentOverlay(boolean transparent) {
            return this;
        }

        public Builder animated(boolean animated) {
            return this;
        }

        public SimpleTooltip build() {
            return new SimpleTooltip(this);
        }
    }
}
