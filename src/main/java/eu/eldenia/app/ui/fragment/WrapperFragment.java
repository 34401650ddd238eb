/*
 * Base fragment that caches two application-wide values on attach and offers a helper that resizes
 * a panel by LinearLayout weight.
 */
package eu.eldenia.app.ui.fragment;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import eu.eldenia.app.DeeperApplication;
import eu.eldenia.data.sql.DeeperDatabase;

public class WrapperFragment extends Fragment {

    protected DeeperDatabase database;

    protected boolean appEnabled;

    @Override
    public void onAttach(Activity activity) {
        // Both reads cast getApplicationContext() to the application class and run before
        // super.onAttach.
        appEnabled = ((DeeperApplication) activity.getApplicationContext()).isTablet();
        database = ((DeeperApplication) activity.getApplicationContext()).getDatabase();
        super.onAttach(activity);
    }

    /**
     * Gives a LinearLayout full width, zero height and weight 9 or 7.7 and returns 0; any other
     * ViewGroup is left untouched and gets -1.
     */
    protected int setPanelWeight(ViewGroup layout, boolean resetTo9) {
        if (layout instanceof LinearLayout) {
            if (resetTo9) {
                layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 9f));
            } else {
                layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 7.7f));
            }
            return 0;
        }
        return -1;
    }
}
