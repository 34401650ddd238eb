/* Stand-in for Crashlytics Answers (not served): logs the custom and level events the app reports (tag "Answers"). */
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {
    private static final Answers instance = new Answers();

    public static Answers getInstance() {
        return instance;
    }

    public void logCustom(CustomEvent event) {
        Log.i("Answers", "event " + event.name);
    }

    public void logLevelStart(LevelStartEvent event) {
        Log.i("Answers", "level start " + event.levelName);
    }

    public void logLevelEnd(LevelEndEvent event) {
        Log.i("Answers", "level end " + event.levelName + " score " + event.score);
    }
}
