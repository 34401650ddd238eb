/*
 * Binds a photo holder of LogImgsAdapter to its item view. The constructor resolves the image, the
 * remove icon and the no-photo label into the holder's fields, and sends debounced image taps to
 * onNoteClick. Unbind clears those fields and the listener, and may run only once.
 */
package eu.eldenia.app.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanreren.deeper.R;

public class LogImgsAdapter$LogImgViewHolder_ViewBinding implements Unbinder {

    private LogImgsAdapter.LogImgViewHolder target;

    /**
     * Kept so unbind can remove the listener from the same view it was set on.
     */
    private View noteImgView;

    public LogImgsAdapter$LogImgViewHolder_ViewBinding(final LogImgsAdapter.LogImgViewHolder target, View source) {
        this.target = target;

        View view;
        // Throws with this description if the layout has no such id, so a missing view fails at
        // bind time rather than on first use.
        view = Utils.findRequiredView(source, R.id.note_img, "field 'noteImg' and method 'onNoteClick'");
        target.noteImg = Utils.castView(view, R.id.note_img, "field 'noteImg'", ImageView.class);
        noteImgView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onNoteClick();
            }
        });
        target.removeIcon = Utils.findRequiredViewAsType(source, R.id.removeIcon, "field 'removeIcon'", ImageView.class);
        target.noPhotoLabel = Utils.findRequiredViewAsType(source, R.id.noPhotoLabel, "field 'noPhotoLabel'", TextView.class);
    }

    @Override
    public void unbind() {
        LogImgsAdapter.LogImgViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.noteImg = null;
        target.removeIcon = null;
        target.noPhotoLabel = null;

        noteImgView.setOnClickListener(null);
        noteImgView = null;
    }
}
