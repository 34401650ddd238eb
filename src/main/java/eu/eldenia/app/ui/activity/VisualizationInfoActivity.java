/*
 * Shows whichever layout the caller passes in the layout extra, and closes with a fade when the
 * close button or back is pressed.
 */
package eu.eldenia.app.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lanreren.deeper.R;

/**
 * Visualization explanation activity
 */
public class VisualizationInfoActivity extends TrackedActivity {

    public static Intent createIntent(Context context, int layoutId) {
        Intent intent = new Intent(context, VisualizationInfoActivity.class);
        intent.putExtra("layout", layoutId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Falls back to 0 when the extra is missing.
        setContentView(getIntent().getIntExtra("layout", 0));

        findViewById(R.id.slideshow_close).setOnClickListener(this::onCloseClicked);
    }

    private void onCloseClicked(View view) {
        finish();
        // Called after finish so the fade applies to this exit.
        overridePendingTransition(android.R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applied after the default back handling has finished the activity.
        overridePendingTransition(android.R.anim.fade_in, R.anim.fade_out);
    }
}
