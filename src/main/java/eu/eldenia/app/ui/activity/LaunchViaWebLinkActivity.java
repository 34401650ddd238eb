/*
 * Reuses MainDeeperActivity unchanged under a separate activity class.
 */
package eu.eldenia.app.ui.activity;

public class LaunchViaWebLinkActivity extends MainDeeperActivity {
}
