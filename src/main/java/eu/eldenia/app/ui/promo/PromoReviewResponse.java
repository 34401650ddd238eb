/*
 * Shows a localized thank-you page where the user confirms an email address, then closes the host
 * activity. onCreate loads three string arrays indexed by Promo's language index. Once the view
 * has a size, fitToScreen sets a contain scale for a 1150 by 750 canvas. applyTextLayout then
 * sizes the heart image, fills in the texts, prefills the email from the signed-in user and wires
 * the send button to sendFeedback.
 */
package eu.eldenia.app.ui.promo;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lanreren.deeper.R;

import eu.eldenia.app.integration.UserManager;
import eu.eldenia.app.integration.UserManagerRef;
import eu.eldenia.app.util.Promo;
import eu.eldenia.common.utils.adapter.ViewTools;
import eu.eldenia.common.utils.adapter.ViewTools.NextFrame;

import java.util.concurrent.Callable;

public class PromoReviewResponse extends SlideshowPageFragment implements Callable {
    private String[] gratitudeTexts;
    private String[] contactTexts;
    private String[] sendButtonTexts;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(2131493021, container, false);
        ViewTools.runOnNextFrame(rootView, this);
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        gratitudeTexts = getResources().getStringArray(2130903045);
        contactTexts = getResources().getStringArray(2130903044);
        sendButtonTexts = getResources().getStringArray(2130903049);

        super.onCreate(savedInstanceState);
    }

    @Override
    public Object call() throws Exception {
        return fitToScreen();
    }

    public NextFrame fitToScreen() {
        width = rootView.getWidth();
        height = rootView.getHeight();

        if (height > width) {
            float tmp = height;
            height = width;
            width = tmp;
        }

        // This uses the same contain fit and canvas as the request page, so both pages scale
        // alike.
        scale = Math.min(width / 1150.0f, height / 750.0f);
        offsetX = (width - scale * 1150) * 0.5f;
        offsetY = (height - scale * 750) * 0.5f;

        applyTextLayout();

        return NextFrame.SKIP;
    }

    @Override
    protected boolean applyTextLayout() {
        final int lang = Promo.getLanguageIndex(getResources().getConfiguration().locale.getLanguage());
        final boolean isCjk = lang == 4;

        Typeface roboto = null;
        if (isCjk) {
            roboto = Typeface.create("sans-serif", Typeface.NORMAL);
        }

        final float titleSize = scaleValue(44);
        final float offerSize = scaleValue(30);

        View heart = rootView.findViewById(R.id.amazon_promo_heart1);
        // The heart is 272 canvas units square and centred through FrameLayout params, which only
        // apply inside a FrameLayout parent.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int)scaleValue(272), (int)scaleValue(272));
        params.gravity = Gravity.CENTER;
        heart.setLayoutParams(params);

        TextView view = (TextView) rootView.findViewById(R.id.amazon_promo_gratitude);
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
        view.setText(gratitudeTexts[lang]);
        if (isCjk) {
            view.setTypeface(roboto);
        }

        final TextView mail = (TextView) rootView.findViewById(R.id.amazon_promo_email);
        mail.setTextSize(TypedValue.COMPLEX_UNIT_PX, offerSize);

        // The fragment must be attached and its Application must implement UserManagerRef, or this
        // line throws.
        UserManager userManager = ((UserManagerRef) getActivity().getApplication()).getUserManager();
        // When there is no user, setText(null) leaves the field empty so the user can type an
        // address.
        mail.setText(userManager.getUser() != null ? userManager.getUser().getEmail() : null);

        view = (TextView) rootView.findViewById(R.id.amazon_promo_contact);
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, offerSize);
        view.setText(contactTexts[lang]);

        // The send control is a Button held in the TextView variable, and its text size is left to
        // the layout.
        view = (Button) rootView.findViewById(R.id.amazon_promo_send);
        view.setText(sendButtonTexts[lang]);
        view.setOnClickListener(v -> sendFeedback(mail, v));

        return true;
    }

    private void sendFeedback(TextView mail, View v) {
        // Whatever the field holds at tap time is saved, including an empty string, before the
        // host activity is closed if the fragment is still attached.
        Promo.saveEmail(v.getContext(), mail.getText().toString());
        Activity activity = getActivity();

        if (activity != null) {
            activity.finish();
        }
    }
}
