/*
 * Shows a localized request to write a review and leaves once the user has answered it. onCreate
 * loads three string arrays that are indexed by Promo's language index. Once the view has a size,
 * fitToScreen sets a contain scale for a 1150 by 750 canvas, and applyTextLayout fills in the
 * texts and wires the rate button and the logo to one click listener. That listener opens the
 * review page and sets responded, which survives recreation through onSaveInstanceState. The next
 * onResume then finishes the host activity and starts VisualizationInfoActivity.
 */
package eu.eldenia.app.ui.promo;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanreren.deeper.R;

import eu.eldenia.app.ui.activity.VisualizationInfoActivity;
import eu.eldenia.app.util.Promo;
import eu.eldenia.common.utils.adapter.ViewTools;
import eu.eldenia.common.utils.adapter.ViewTools.NextFrame;
import eu.eldenia.data.preferencies.SettingsUtils;
import eu.eldenia.data.service.analytics.GaEventBuilder;
import eu.eldenia.data.service.analytics.GaTracker;

import java.util.concurrent.Callable;

public class PromoReviewRequest extends SlideshowPageFragment implements Callable {
    /**
     * Each array needs an entry at the index getLanguageIndex returns for the current locale, or
     * applyTextLayout throws ArrayIndexOutOfBoundsException.
     */
    private String[] greetings;
    private String[] offers;

    private String[] rateButtonTexts;

    /**
     * Set by a tap on rate or on the logo, and read in onResume to move on from this page.
     */
    private boolean responded;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(2131493019, container, false);
        ViewTools.runOnNextFrame(rootView, this);
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // These load before any view exists, so they are ready when applyTextLayout runs on a
        // later frame.
        greetings = getResources().getStringArray(2130903046);
        offers = getResources().getStringArray(2130903047);
        rateButtonTexts = getResources().getStringArray(2130903048);

        responded = savedInstanceState != null && savedInstanceState.getBoolean("RESPONDED");

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("RESPONDED", responded);

        super.onSaveInstanceState(outState);
    }

    @Override
    public Object call() throws Exception {
        return fitToScreen();
    }

    public NextFrame fitToScreen() throws Exception {
        width = rootView.getWidth();
        height = rootView.getHeight();

        if (height > width) {
            float tmp = height;
            height = width;
            width = tmp;
        }

        scale = Math.min(width / 1150.0f, height / 750.0f);
        offsetX = (width - scale * 1150) * 0.5f;
        offsetY = (height - scale * 750) * 0.5f;

        applyTextLayout();

        return NextFrame.SKIP;
    }

    private Uri getReviewUri() {
        // Once the fragment is detached there is no Context to pass to Promo.getReviewUrl, so a
        // fixed review address is used instead.
        return Uri.parse(getActivity() != null ? Promo.getReviewUrl(getActivity()) : "https://www.amazon.com/review/create-review?ie=UTF8&asin=B00GOJWQ08#");
    }

    @Override
    public void onResume() {
        super.onResume();

        // This only fires after a click has set responded, so the first resume leaves the page in
        // place.
        if (responded && getActivity()!= null) {
            getActivity().finish();
            startActivity(VisualizationInfoActivity.createIntent(getActivity(), 2131493020));
        }
    }

    @Override
    protected boolean applyTextLayout() {
        final int lang = Promo.getLanguageIndex(getResources().getConfiguration().locale.getLanguage());
        // Index 4 is the case the code treats as CJK, and only then is the system sans-serif
        // typeface applied, on the greeting alone.
        final boolean isCjk = lang == 4;

        Typeface roboto = null;
        if (isCjk) {
            roboto = Typeface.create("sans-serif", Typeface.NORMAL);
        }

        final float titleSize = scaleValue(44);
        final float offerSize = scaleValue(30);

        TextView view = (TextView)rootView.findViewById(R.id.amazon_promo_greeting);
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
        view.setText(greetings[lang]);
        if (isCjk) {
            view.setTypeface(roboto);
        }

        view = (TextView)rootView.findViewById(R.id.amazon_promo_offer);
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, offerSize);
        view.setText(offers[lang]);

        Button rateButton = (Button)rootView.findViewById(R.id.amazon_promo_rate);
        rateButton.setText(rateButtonTexts[lang].toUpperCase());

        View logo = rootView.findViewById(R.id.amazon_promo_logo);
        // The logo is sized 182 by 70 canvas units with LinearLayout params, which only take
        // effect inside a LinearLayout parent.
        logo.setLayoutParams(new LinearLayout.LayoutParams((int)scaleValue(182), (int)scaleValue(70)));

        View.OnClickListener clicked = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW, getReviewUri());
                startActivity(intent);
                // This is set right after the viewer is launched, so that the next onResume
                // finishes this page.
                responded = true;

                FragmentActivity activity = getActivity();

                if (activity != null) {
                    final SharedPreferences prefs = SettingsUtils.instance.getPreferences(activity);
                    
                    Promo.markEngaged(prefs);

                    final long promoShown = Promo.getTimesShown(prefs);

                    // The event carries the category Promo, a fixed action label, the stored user
                    // country and the number of times the promo has been shown.
                    GaTracker.Companion.getInstance().send(GaEventBuilder.instance.buildEventBuilder("Promo", "amazon_review_click_3", Promo.getUserCountry(prefs), promoShown).build());
                }
            }
        };

        rateButton.setOnClickListener(clicked);
        logo.setOnClickListener(clicked);

        return true;
    }
}
