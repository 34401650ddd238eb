/*
 * Gives the DeeperPermissionService base both location permissions as one list, along with the
 * icon, title, rationale and denied-message resource ids, built from a weak reference to the
 * activity. The icon and title stay fixed for each instance. The two message ids default to the
 * location strings and can be replaced through the setters, which affect only this instance.
 */
package eu.eldenia.app.service;

import android.Manifest;
import android.app.Activity;

import com.lanreren.deeper.R;

import eu.eldenia.app.DeeperPermissionService;

import java.lang.ref.WeakReference;
import java.util.List;

import kotlin.collections.CollectionsKt;

/**
 * Permission service for checking location permissions and their relevant view properties.
 */
public final class LocationPermissionService extends DeeperPermissionService {

    private int iconRes = 2131231024;
    private int titleRes = R.string.permission_location_title;
    private int messageRes = R.string.permission_location_message;
    private int messageMustRes = R.string.permission_location_message_must;

    public LocationPermissionService(WeakReference<Activity> mainActRef) {
        super(mainActRef);
    }

    @Override
    public List<String> getPermissions() {
        // Both permissions come back together in one list, coarse first, then fine.
        return CollectionsKt.listOf(new String[]{
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION
        });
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
        // A replaced rationale id stays in effect for this instance; no call puts the default
        // string back.
        messageRes = res;
    }

    @Override
    public int getRationaleMessage() {
        return messageRes;
    }

    @Override
    public void setDeniedMessage(int res) {
        // Like the rationale setter, this overrides the denied-message id until it is set again.
        messageMustRes = res;
    }

    @Override
    public int getDeniedMessage() {
        return messageMustRes;
    }
}
