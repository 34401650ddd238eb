/*
 * Wires a list row's view holder to the views in its inflated layout and routes taps on the delete
 * icon to the holder's onClick; unbind undoes every binding so the row can be released.
 */
package eu.eldenia.app.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanreren.deeper.R;

public class PoiListRecyclerViewAdapter$LocationItemViewHolder_ViewBinding implements Unbinder {
  private PoiListRecyclerViewAdapter.LocationItemViewHolder target;

  private View delIconView;

  public PoiListRecyclerViewAdapter$LocationItemViewHolder_ViewBinding(
      final PoiListRecyclerViewAdapter.LocationItemViewHolder target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is absent or the view is not of the given class; the
    // quoted text is used in that error.
    target.locationType = Utils.findRequiredViewAsType(source, R.id.title, "field 'locationType'", TextView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.address, "field 'title'", TextView.class);
    target.icon = Utils.findRequiredViewAsType(source, R.id.icon, "field 'icon'", ImageView.class);
    target.divider = Utils.findRequiredView(source, R.id.divider, "field 'divider'");
    view = Utils.findRequiredView(source, R.id.del_icon, "method 'onClick'");
    delIconView = view;
    // DebouncingOnClickListener drops a repeat tap that arrives before the previous one has been
    // handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
  }

  @Override
  public void unbind() {
    PoiListRecyclerViewAdapter.LocationItemViewHolder target = this.target;
    // Unbind works only once; target is nulled next, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.locationType = null;
    target.title = null;
    target.icon = null;
    target.divider = null;

    // Clearing the listener releases the anonymous listener, which holds a reference to target.
    delIconView.setOnClickListener(null);
    delIconView = null;
  }
}
