/*
 * Shows a localized reply screen and sends the user's response when its button is pressed. Like
 * the review request, it picks titles, bodies and button labels by Promo's language index from
 * parallel string arrays. It lays out on the next frame by fitting a 1150 by 750 canvas into the
 * measured page size, taken in landscape order. setupViews sizes a centred square image, fills the
 * texts, and wires the button to send the text of the "from" view and then finish the host
 * activity.
 */
package com.lanreren.deeper.ui.slideshow;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lanreren.deeper.R;
import com.lanreren.deeper.ui.ViewTools;
import com.lanreren.deeper.ui.ViewTools.NextFrame;
import com.beldelix.utilities.deeper.Promo;
import com.beldelix.utilities.deeper.SettingsUtils;

import java.util.concurrent.Callable;

public class PromoReviewResponse extends SlideshowPageFragment implements Callable
{
    private String[] titles;
    private String[] bodies;
    private String[] buttonLabels;

    @Override
    public Object call ()
    {
        return layoutPage();
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.promo_response, container, false);
        ViewTools.runOnNextFrame(rootView, (Callable) this);
        return rootView;
    }

    @Override
    public void onCreate (Bundle savedInstanceState)
    {
        titles = getResources().getStringArray(R.array.promo_bad_review_titles);
        bodies = getResources().getStringArray(R.array.promo_bad_review_bodies);
        buttonLabels = getResources().getStringArray(R.array.promo_bad_review_buttons);
        super.onCreate(savedInstanceState);
    }

    public NextFrame layoutPage ()
    {
        width  = rootView.getWidth();
        height = rootView.getHeight();
        if (height > width)
        {
            float t = width;
            width = height;
            height = t;
        }
        // The canvas is fitted rather than covering, so the whole canvas stays visible and
        // centred, and both offsets are zero or positive.
        scale = Math.min(width / 1150f, height / 750f);
        offsetX = (width - 1150f * scale) * 0.5f;
        offsetY = (height - 750f * scale) * 0.5f;

        setupViews();
        return NextFrame.SKIP;
    }

    @Override
    protected boolean setupViews ()
    {
        int lang = Promo.getLanguageIndex(getResources().getConfiguration().locale.getLanguage());
        boolean altLang = (lang == 4); // Using sans serif fonts for this language.
        Typeface font = altLang ? Typeface.create("sans-serif", Typeface.NORMAL) : null;

        float titleTextSize = scaleValue(44f);

        View v = rootView.findViewById(R.id.face);
        // A 272 by 272 canvas square, centred by gravity in its parent rather than placed with the
        // offsets.
        FrameLayout.LayoutParams p = new FrameLayout.LayoutParams((int) scaleValue(272f), (int) scaleValue(272f));
        p.gravity = Gravity.CENTER;
        v.setLayoutParams(p);

        TextView t = (TextView) rootView.findViewById(R.id.responseTitle);
        t.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
        t.setText(titles[lang]);

        if (altLang)
        {
            t.setTypeface(font);
        }

        // Declared final so the click listener can read its text at click time; it starts out
        // holding the sender value from settings.
        final TextView response = (TextView) rootView.findViewById(R.id.from);
        response.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleValue(30f));
        response.setText(SettingsUtils.getSender(response.getContext()));

        t = (TextView) rootView.findViewById(R.id.responseText);
        t.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleValue(30f));
        t.setText(bodies[lang]);

        Button button = (Button) rootView.findViewById(R.id.responseButton);
        // Unlike the request page, the label is used as given, without upper-casing.
        button.setText(buttonLabels[lang]);

        button.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick (View button)
            {
                // Sends whatever text the view holds when clicked, then closes the activity only
                // if the fragment is still attached.
                Promo.sendResponse(button.getContext(), response.getText().toString());

                Activity activity = getActivity();
                if (activity != null)
                {
                    activity.finish();
                }
            }
        });

        return true;
    }
}
