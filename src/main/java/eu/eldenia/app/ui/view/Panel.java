package eu.eldenia.app.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

/**
 * A sliding panel: its first child is the handle (a tap opens or closes the panel), its second child the
 * content that slides in and out.
 */
public class Panel extends LinearLayout {

    public interface OnPanelListener {
        void onPanelClosed(Panel panel);

        void onPanelOpened(Panel panel);

        /** The panel starts to open or close. */
        void onPanelToggled(Panel panel);
    }

    private View handle;
    private View content;
    private boolean open = true;
    private Interpolator interpolator;
    private OnPanelListener listener;

    public Panel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        handle = getChildAt(0);
        content = getChildAt(1);
        open = content.getVisibility() == VISIBLE;
        handle.setOnClickListener(v -> setOpen(!open, true));
    }

    public View getContent() {
        return content;
    }

    public boolean isOpen() {
        return open;
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    public void setOnPanelListener(OnPanelListener listener) {
        this.listener = listener;
    }

    public void setOpen(boolean open, boolean animate) {
        this.open = open;
        if (!animate) {
            content.setVisibility(open ? VISIBLE : GONE);
            finished();
            return;
        }
        if (listener != null) {
            listener.onPanelToggled(this);
        }
        content.setVisibility(VISIBLE);
        float height = content.getHeight();
        Animation animation = open ? new TranslateAnimation(0, 0, height, 0) : new TranslateAnimation(0, 0, 0, height);
        animation.setDuration(300L);
        if (interpolator != null) {
            animation.setInterpolator(interpolator);
        }
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation a) {
            }

            @Override
            public void onAnimationEnd(Animation a) {
                content.setVisibility(Panel.this.open ? VISIBLE : GONE);
                finished();
            }

            @Override
            public void onAnimationRepeat(Animation a) {
            }
        });
        content.startAnimation(animation);
    }

    private void finished() {
        if (listener != null) {
            if (open) {
                listener.onPanelOpened(this);
            } else {
                listener.onPanelClosed(this);
            }
        }
    }
}
