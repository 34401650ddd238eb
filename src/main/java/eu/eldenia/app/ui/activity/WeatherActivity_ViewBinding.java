/*
 * Binds WeatherActivity's progressBar to the view with id loadingBar, failing if it is missing or
 * not a ProgressBar; unbind clears the field once and throws if called again.
 */
package eu.eldenia.app.ui.activity;

import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanreren.deeper.R;

public class WeatherActivity_ViewBinding implements Unbinder {
    private WeatherActivity target;

    public WeatherActivity_ViewBinding(WeatherActivity target, View source) {
        this.target = target;

        target.progressBar = Utils.findRequiredViewAsType(source, R.id.loadingBar, "field 'progressBar'", ProgressBar.class);
    }

    @Override
    public void unbind() {
        WeatherActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Cleared first so a repeat unbind throws instead of touching the activity.
        this.target = null;

        target.progressBar = null;
    }
}
