package eu.eldenia.app.ui.dialog;

import android.app.Activity;

import eu.eldenia.registration.ui.TransparentProgressDialog;

import java.lang.ref.WeakReference;

/**
 * Very simple modal *content is loading* dialog.<br>
 * If the user cancels this dialog by pressing the android back button, the initiating {@link Activity}
 * will be finished.
 */
public class ContentLoadingDialog extends TransparentProgressDialog {

    /**
     * weak reference to the initiating {@link Activity} to avoid memory leaks
     */
    private WeakReference<Activity> activityRef;

    /**
     * constructor defines the initiating {@link Activity} for future reference
     *
     * @param context Context e.g. activity which instantiates the dialog
     */
    public ContentLoadingDialog(Activity context) {
        super(context, false);
        activityRef = new WeakReference<Activity>(context);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        //stop loading indicator
        this.dismiss();

        //make sure any initiating activity will finish, e.g. return to the activity that has been running before loading content
        Activity activity = activityRef.get();
        if (activity != null) {
            activity.finish();
        }
    }
}
