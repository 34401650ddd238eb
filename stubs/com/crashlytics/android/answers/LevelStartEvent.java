/* Stand-in for Crashlytics Answers' LevelStartEvent (not served): a level (here: a sonar mode) begins. */
package com.crashlytics.android.answers;

public class LevelStartEvent {
    String levelName;

    public LevelStartEvent putLevelName(String levelName) {
        this.levelName = levelName;
        return this;
    }
}
