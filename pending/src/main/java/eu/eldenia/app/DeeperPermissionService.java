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
    public int getOkText(){
        return okButtonText;
    }

    @Override
    public int getSettingsText(){
        return settingsButtonText;
    }
    @Override
    public int getCancelText(){
        return cancelButtonText;
    }
}
