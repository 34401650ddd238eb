/*
 * Connects each view field of a session list row holder to its view in the row, looking each one
 * up by id under the given source view. It clears those fields again on unbind. The constructor
 * must run before the holder's fields are read. Unbind works once; a second call throws.
 */
package eu.eldenia.app.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanreren.deeper.R;

public class SessionsListAdapter$SessionsListViewHolder_ViewBinding implements Unbinder {
  /**
   * The holder whose fields are filled; it is set to null by unbind, and that null is how a
   * repeated unbind is detected.
   */
  private SessionsListAdapter.SessionsListViewHolder target;

  public SessionsListAdapter$SessionsListViewHolder_ViewBinding(SessionsListAdapter.SessionsListViewHolder target,
      View source) {
    this.target = target;

    // Each required lookup throws if no view with that id exists under source, naming the field in
    // its message, so a layout missing an id fails here rather than later.
    target.thumbnail = Utils.findRequiredViewAsType(source, R.id.trip_thumbnail, "field 'thumbnail'", ImageView.class);
    target.titleView = Utils.findRequiredViewAsType(source, R.id.trip_title, "field 'titleView'", TextView.class);
    target.date = Utils.findRequiredViewAsType(source, R.id.trip_date, "field 'date'", TextView.class);
    target.duration = Utils.findRequiredViewAsType(source, R.id.trip_duration, "field 'duration'", TextView.class);
    target.size = Utils.findRequiredViewAsType(source, R.id.trip_size, "field 'size'", TextView.class);
    // The container is bound as a plain View, so no type check is made for it.
    target.container = Utils.findRequiredView(source, R.id.container, "field 'container'");
    target.sonarModeView = Utils.findRequiredViewAsType(source, R.id.trip_mode, "field 'sonarModeView'", TextView.class);
    target.uploadStatus = Utils.findRequiredViewAsType(source, R.id.trip_upload_status, "field 'uploadStatus'", ImageView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.trip_progress_bar, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    SessionsListAdapter.SessionsListViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The holder reference is dropped before its fields are cleared. Any later unbind then hits
    // the check above instead of clearing the fields twice.
    this.target = null;

    target.thumbnail = null;
    target.titleView = null;
    target.date = null;
    target.duration = null;
    target.size = null;
    target.container = null;
    target.sonarModeView = null;
    target.uploadStatus = null;
    target.progressBar = null;
  }
}
