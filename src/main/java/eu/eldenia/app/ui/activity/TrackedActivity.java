/*
 * Base activity that exposes the analytics tracker from the shared services object; its onCreate
 * only delegates.
 */
package eu.eldenia.app.ui.activity;

import android.os.Bundle;

import eu.eldenia.data.service.analytics.GaTracker;

public abstract class TrackedActivity extends WrapperActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public GaTracker getGaTracker() {
        return services.getGaTracker();
    }
}
