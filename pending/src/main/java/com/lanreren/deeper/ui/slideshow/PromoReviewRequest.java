/*
 * Shows a localized request for a review, then moves on to response slides once the user has acted
 * on it. Titles, bodies and button labels come from parallel string arrays indexed by Promo's
 * language index, so each array needs an entry for every index that method can return. Layout
 * waits for the next frame, when call() fits a 1150 by 750 canvas into the measured page and
 * setupViews sizes and fills the views. A click opens the review page and sets responded, which
 * survives recreation through the saved state; the next onResume then finishes the host activity
 * and starts the response slides.
 */
package com.lanreren.deeper.ui.slideshow;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanreren.deeper.R;
import com.lanreren.deeper.ui.ViewTools;
import com.lanreren.deeper.ui.ViewTools.NextFrame;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.beldelix.deeper.activities.VisualizationInfoActivity;
import com.beldelix.utilities.deeper.Promo;
import com.beldelix.utilities.deeper.SettingsUtils;

import java.util.concurrent.Callable;

public class PromoReviewRequest extends SlideshowPageFragment implements Callable
{
    /**
     * Set by a click on the button or the touch area, and read in onResume to leave this page
     * after the user returns.
     */
    boolean responded;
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
        rootView = inflater.inflate(R.layout.promo_request, container, false);
        ViewTools.runOnNextFrame(rootView, (Callable) this);
        return rootView;
    }

    @Override
    public void onCreate (Bundle savedInstanceState)
    {
        titles = getResources().getStringArray(R.array.promo_review_titles);
        bodies = getResources().getStringArray(R.array.promo_review_bodies);
        buttonLabels = getResources().getStringArray(R.array.promo_review_buttons);
        // Defaults to false on a fresh start, so only a restored instance can skip straight past
        // the request.
        responded = (savedInstanceState != null) && savedInstanceState.getBoolean("RESPONDED");

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState (Bundle outState)
    {
        outState.putBoolean("RESPONDED", responded);
        super.onSaveInstanceState(outState);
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
        scale = Math.min(width / 1150f, height / 750f);
        offsetX = (width - 1150f * scale) * 0.5f;
        offsetY = (height - 750f * scale) * 0.5f;

        setupViews();
        return NextFrame.SKIP;
    }

    /**
     * Reads the review address from the stored preferences while attached; when detached, it
     * parses a fixed fallback address instead.
     */
    final Uri getReviewUri ()
    {
        return Uri.parse((getActivity() != null) ?
            Promo.getReviewUrl(SettingsUtils.getPreferences(getActivity())) :
            "https://www.amazon.com/review/create-review?ie=UTF8&asin=B00GOJWQ08#"
            );
    }

    @Override
    public void onResume ()
    {
        super.onResume();

        // This runs on the resume after the user comes back from the review page, because the
        // click sets responded before leaving.
        if (responded && getActivity() != null)
        {
            getActivity().finish();
            Intent intent = VisualizationInfoActivity.createIntent(getActivity(), R.layout.promo_response_slides);
            startActivity(intent);
        }
    }

    @Override
    protected boolean setupViews ()
    {
        int lang = Promo.getLanguageIndex(getResources().getConfiguration().locale.getLanguage());
        boolean altLang = (lang == 4); // Using sans serif fonts for this language.
        Typeface font = altLang ? Typeface.create("sans-serif", Typeface.NORMAL) : null;

        float titleTextSize = scaleValue(44f);

        TextView t = (TextView) rootView.findViewById(R.id.titleText);
        t.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
        t.setText(titles[lang]);

        if (altLang)
        {
            t.setTypeface(font);
        }

        t = (TextView) rootView.findViewById(R.id.mainText);
        t.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleValue(30f));
        t.setText(bodies[lang]);

        Button button = (Button) rootView.findViewById(R.id.button);
        // Labels are upper-cased here rather than in the resources.
        button.setText(buttonLabels[lang].toUpperCase());

        View v = rootView.findViewById(R.id.touchArea);
        // The touch area gets a scaled fixed size of 182 by 70 canvas units and the same listener
        // as the button, so either one triggers the review.
        v.setLayoutParams(new LinearLayout.LayoutParams((int) scaleValue(182f), (int) scaleValue(70f)));

        OnClickListener listener = new OnClickListener()
        {
            @Override
            public void onClick (View v)
            {
                Intent intent = new Intent(Intent.ACTION_VIEW, getReviewUri());
                startActivity(intent);
                // Set right after starting the view intent, so the resume that follows the return
                // triggers the hand-off.
                responded = true;

                FragmentActivity activity = getActivity();
                if (activity != null)
                {
                    SharedPreferences sp = SettingsUtils.getPreferences(activity);
                    // The click is stored and reported only while attached; the analytics event
                    // carries the promo label and the interval Promo derives from the preferences.
                    Promo.setReviewClicked(sp);

                    long interval = Promo.getInterval(sp);
                    EasyTracker.getInstance(activity).send(MapBuilder.createEvent("Promo", "amazon_review_click_3", Promo.getLabel(sp), interval).build());
                }
            }
        };

        button.setOnClickListener(listener);
        v.setOnClickListener(listener);

        return true;
    }
}
