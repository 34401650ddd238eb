/*
 * Connects SessionReviewActivity's view fields to views in its layout by id and disconnects them
 * again. The constructor looks up each view under source by id, checks its type and assigns it to
 * the matching field of the target. unbind sets the same fields to null and drops the target, so a
 * second call throws.
 */
package eu.eldenia.app.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanreren.deeper.R;

import eu.eldenia.app.map.view.DeeperMapView;
import eu.eldenia.app.map.view.MapScaleBarView;
import eu.eldenia.app.ui.view.KeyboardAwareEditText;
import eu.eldenia.app.ui.view.SplitView;
import eu.eldenia.app.ui.view.VerticalSeekBar;
import eu.eldenia.data.animation.SceneView;

public class SessionReviewActivity_ViewBinding implements Unbinder {
    private SessionReviewActivity target;

    public SessionReviewActivity_ViewBinding(SessionReviewActivity target, View source) {
        this.target = target;

        // findRequired lookups fail with the quoted field name when a view is missing from the
        // layout or has another type.
        target.splitView = Utils.findRequiredViewAsType(source, R.id.split_view, "field 'splitView'", SplitView.class);
        target.mapView = Utils.findRequiredViewAsType(source, R.id.map_view, "field 'mapView'", DeeperMapView.class);
        target.mapScaleBarView = Utils.findRequiredViewAsType(source, R.id.trip_review_map_scalebar, "field 'mapScaleBarView'", MapScaleBarView.class);
        target.titleView = Utils.findRequiredViewAsType(source, R.id.title_view, "field 'titleView'", KeyboardAwareEditText.class);
        target.sceneView = Utils.findRequiredViewAsType(source, R.id.history_view, "field 'sceneView'", SceneView.class);
        target.seekBarView = Utils.findRequiredViewAsType(source, R.id.history_seekbar, "field 'seekBarView'", SeekBar.class);
        target.playStopAnimationView = Utils.findRequiredViewAsType(source, R.id.trip_review_play_stop_view, "field 'playStopAnimationView'", ImageView.class);
        target.animationSpeedSeekBar = Utils.findRequiredViewAsType(source, R.id.trip_review_animation_seekbar, "field 'animationSpeedSeekBar'", VerticalSeekBar.class);
        target.sessionReviewProgressBar = Utils.findRequiredViewAsType(source, R.id.sessionReviewProgressBar, "field 'sessionReviewProgressBar'", ProgressBar.class);
        // backgroundView is declared as a plain View, so it is looked up without a type check.
        target.backgroundView = Utils.findRequiredView(source, R.id.backgroundView, "field 'backgroundView'");
        target.mapContainer = Utils.findRequiredViewAsType(source, R.id.map_container, "field 'mapContainer'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
        SessionReviewActivity target = this.target;
        // A null target means unbind already ran; a second unbind throws instead of silently doing
        // nothing.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        // The target is dropped before its fields are cleared, so later calls see this binding as
        // already cleared.
        this.target = null;

        target.splitView = null;
        target.mapView = null;
        target.mapScaleBarView = null;
        target.titleView = null;
        target.sceneView = null;
        target.seekBarView = null;
        target.playStopAnimationView = null;
        target.animationSpeedSeekBar = null;
        target.sessionReviewProgressBar = null;
        target.backgroundView = null;
        target.mapContainer = null;
    }
}
