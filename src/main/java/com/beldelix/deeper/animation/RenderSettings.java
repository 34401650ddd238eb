/*
 * Holds one flag; Painter sets it from the fish-depth option each frame and shares it with
 * DetectedFishes.
 */
package com.beldelix.deeper.animation;

public class RenderSettings {

    private boolean enabled;

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
