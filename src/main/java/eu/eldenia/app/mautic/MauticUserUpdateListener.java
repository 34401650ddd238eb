/*
 * Callback told, through one boolean, whether a user update succeeded.
 */
package eu.eldenia.app.mautic;

public interface MauticUserUpdateListener
{
    void onResultReceived(boolean success);
}
