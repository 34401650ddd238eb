/* Stand-in for Crashlytics Answers' LevelEndEvent (not served): a level (here: a sonar mode) ends with a score. */
package com.crashlytics.android.answers;

public class LevelEndEvent {
    String levelName;
    Number score;

    public LevelEndEvent putLevelName(String levelName) {
        this.levelName = levelName;
        return this;
    }

    public LevelEndEvent putScore(Number score) {
        this.score = score;
        return this;
    }
}
