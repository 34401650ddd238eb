/*
 * Helpers that act on Android views: they recolour the text of enabled TextViews, make an enabled
 * view unclickable with gray text, and run an action once just before the view's next draw pass.
 * Both colour helpers ignore a null view and only recolour when the view is a TextView.
 */
package eu.eldenia.common.utils;

import android.graphics.Color;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import eu.eldenia.common.utils.adapter.ViewTools;

import java.util.concurrent.Callable;

public final class ViewExtKt {
    private static final int WHITE = Color.WHITE;
    private static final int GRAY = Color.GRAY;

    public static final void whitenText(@Nullable View view) {
        if (view != null) {
            if (!view.isEnabled()) return;
            TextView textView = view instanceof TextView ? (TextView) view : null;
            if (textView != null) {
                textView.setTextColor(WHITE);
            }
        }

    }

    public static final void disableAndGrayText(@Nullable View view) {
        if (view != null) {
            // A view that is already disabled is left untouched; setClickable(false) does not
            // disable the view, so isEnabled stays true and a repeated call grays it again.
            if (!view.isEnabled()) return;
            view.setClickable(false);
            TextView textView = view instanceof TextView ? (TextView) view : null;
            if (textView != null) {
                textView.setTextColor(GRAY);
            }
        }

    }

    public static final void runOnNextPreDraw(@Nullable final View view, @Nullable final Callable<ViewTools.NextFrame> action) {
        if (view != null) {
            final ViewTreeObserver observer = view.getViewTreeObserver();
            if (observer != null) {
                // The observer is taken at call time, but onPreDraw removes itself through the
                // view's current observer, because a view's observer can change once it is
                // attached.
                observer.addOnPreDrawListener((ViewTreeObserver.OnPreDrawListener)(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // One-shot listener: detach before running the action
                        ViewTreeObserver currentObserver = view.getViewTreeObserver();
                        if (currentObserver != null) {
                            currentObserver.removeOnPreDrawListener(this);
                        }
                        try {
                            // The boolean tells Android whether to go on with this frame: SKIP
                            // cancels the draw, while DRAW, a null action or a null result lets it
                            // draw.
                            return (action != null ? action.call() : null) != ViewTools.NextFrame.SKIP;
                        } catch (Exception e) {
                            // Callable.call may throw checked exceptions, which onPreDraw cannot
                            // declare, so they are wrapped unchecked.
                            throw new RuntimeException("rethrow", e);
                        }
                    }
                }));
            }
        }

    }
}
