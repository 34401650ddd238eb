/*
 * Gives the shared DeeperPermissionService base the camera permission and the resource ids for its
 * icon, title, rationale and denied message, built from a weak reference to the activity. The icon
 * and title ids stay fixed. The two message ids start at the camera strings and can be replaced at
 * runtime through the setters.
 */
package eu.eldenia.app.service;

import android.app.Activity;

import com.lanreren.deeper.R;

import eu.eldenia.app.DeeperPermissionService;

import java.lang.ref.WeakReference;
import java.util.List;

import kotlin.collections.CollectionsKt;

public final class CameraPermissionService extends DeeperPermissionService {

    private int iconRes = 2131231040;
    private int titleRes = R.string.permission_camera_title;
    private int messageRes = R.string.permission_camera_message;
    private int messageMustRes = R.string.permission_camera_message_must;

    public CameraPermissionService(WeakReference<Activity> mainActRef) {
        super(mainActRef);
    }

    @Override
    public List<String> getPermissions() {
        // Only the single camera permission is requested.
        return CollectionsKt.listOf("android.permission.CAMERA");
    }

    @Override
    public int getIcon() {
        return iconRes;
    }

    @Override
    public int getTitle() {
        return titleRes;
    }

    @Override
    public void setRationaleMessage(int res) {
        // Replaces the rationale id for later getRationaleMessage calls on this instance only;
        // nothing restores the default string.
        messageRes = res;
    }

    @Override
    public int getRationaleMessage() {
        return messageRes;
    }

    @Override
    public void setDeniedMessage(int res) {
        messageMustRes = res;
    }

    @Override
    public int getDeniedMessage() {
        return messageMustRes;
    }
}
