package eu.eldenia.app.ui.activity;

import android.database.DataSetObservable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import eu.eldenia.app.DeeperApplication;
import eu.eldenia.data.service.analytics.GaTracker;

/**
 * Base of the app's screens: hands them the application's services (device connection, data, analytics)
 * and shows toasts and fragments for them.
 */
public abstract class WrapperActivity extends AppCompatActivity {

    protected DeeperApplication app;
    protected DeeperApplication services;
    protected DeeperApplication dataServices;
    protected DeeperApplication deeperController;
    protected boolean tablet;
    /** Told when the notes change. */
    protected final DataSetObservable notesObserver = new DataSetObservable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        app = (DeeperApplication) getApplication();
        services = app;
        dataServices = app;
        deeperController = app;
        tablet = app.isTablet();
        super.onCreate(savedInstanceState);
    }

    public GaTracker getTracker() {
        return app.getGaTracker();
    }

    public void showToast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    public void showFragment(int containerId, Fragment fragment, boolean replace, boolean addToBackStack, String tag) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (replace) {
            transaction.replace(containerId, fragment, tag);
        } else {
            transaction.add(containerId, fragment, tag);
        }
        if (addToBackStack) {
            transaction.addToBackStack(tag);
        }
        transaction.commit();
    }
}
