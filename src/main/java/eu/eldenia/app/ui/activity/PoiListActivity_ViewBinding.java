/*
 * Connects PoiListActivity's two bound fields to views under the given root: the constructor looks
 * each one up by id and type and fails if it is missing, and unbind sets them back to null. A
 * second unbind throws IllegalStateException because the first clears target.
 */
package eu.eldenia.app.ui.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanreren.deeper.R;

public class PoiListActivity_ViewBinding implements Unbinder {
  private PoiListActivity target;

  public PoiListActivity_ViewBinding(PoiListActivity target, View source) {
    this.target = target;

    target.noLocationFirstLine = Utils.findRequiredViewAsType(source, R.id.no_location_first_line, "field 'noLocationFirstLine'", TextView.class);
    target.noLocationSecondLine = Utils.findRequiredViewAsType(source, R.id.no_location_second_line, "field 'noLocationSecondLine'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    PoiListActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.noLocationFirstLine = null;
    target.noLocationSecondLine = null;
  }
}
