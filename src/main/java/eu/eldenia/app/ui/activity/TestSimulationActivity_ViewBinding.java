/*
 * Binds TestSimulationActivity's sonarView to the view with id testSceneView, failing if it is
 * missing or of another type; unbind clears the field once and throws if called again.
 */
package eu.eldenia.app.ui.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanreren.deeper.R;

import eu.eldenia.data.animation.SceneView;

public class TestSimulationActivity_ViewBinding implements Unbinder {
    private TestSimulationActivity target;

    public TestSimulationActivity_ViewBinding(TestSimulationActivity target, View source) {
        this.target = target;

        target.sonarView = Utils.findRequiredViewAsType(source, R.id.testSceneView, "field 'sonarView'", SceneView.class);
    }

    @Override
    public void unbind() {
        TestSimulationActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Cleared before the field so a second unbind hits the check above.
        this.target = null;

        target.sonarView = null;
    }
}
