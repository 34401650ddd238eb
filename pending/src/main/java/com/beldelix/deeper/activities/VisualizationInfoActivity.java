/*
 * Shows a layout whose resource id arrives through createIntent, and closes with a fade-in and
 * slide-down transition from either its close button or the back key. The layout it shows must
 * contain a view with the id close, because onCreate attaches the click listener there.
 */
package com.beldelix.deeper.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/** Delivers content to introduce a particular visualization layout. */
public class VisualizationInfoActivity extends TrackedActivity {

    public static Intent createIntent(Context context, int resource) {
        Intent intent = new Intent(context, VisualizationInfoActivity.class);
        intent.putExtra("layout", resource);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without the layout extra the id falls back to 0.
        setContentView(getIntent().getIntExtra("layout", 0));

        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // The transition is set right after finish() so it applies to this activity's
                // exit.
                overridePendingTransition(android.R.anim.fade_in, R.anim.slide_out_down);
            }
        });
    }

    @Override public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(android.R.anim.fade_in, R.anim.slide_out_down);
    }
}
