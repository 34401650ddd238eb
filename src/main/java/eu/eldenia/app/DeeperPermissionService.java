/*
 * Permission helper on top of DexterWrapper that supplies the OK, Settings and Cancel button
 * labels for rationale and denied dialogs and lets callers run an action behind a permission
 * request.
 */
package eu.eldenia.app;

import android.app.Activity;

import com.lanreren.deeper.R;

import eu.eldenia.common.service.DexterWrapper;

import java.lang.ref.WeakReference;

public abstract class DeeperPermissionService extends DexterWrapper {

    private int okButtonText = R.string.ok;
    private int settingsButtonText = R.string.settings;
    private int cancelButtonText = R.string.cancel;

    public DeeperPermissionService(WeakReference<Activity> activityRef) {
        super(activityRef);
    }

    @Override
    public int getRationalePositive(){
        return okButtonText;
    }

    @Override
    public int getDeniedPositive(){
        return settingsButtonText;
    }
    @Override
    public int getNegative(){
        return cancelButtonText;
    }

    /** Runs the action once the permissions are granted (asks for them first). */
    public void runWithPermission(Activity activity, Runnable action) {
        // Hands the same activity and action to the inherited requestPermissions.
        requestPermissions(activity, action);
    }
}
