/*
 * Shows a single `TextView` whose caption comes from the `textResId` observable field of a
 * `SlideShowViewModel`. The text view is also the root, at slot 0. Dirty bits: 0x1 means the
 * observed field changed and 0x4 means full invalidation, and any bit in mask 0x7 triggers a
 * refresh. `executeBindings` re-subscribes observed slot 0 to whatever field it reads and writes
 * the text only for a nonzero id. `setVariable` accepts no variable, so the model field is only
 * read here.
 */
package eu.eldenia.registration.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ObservableField;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import eu.eldenia.registration.ui.model.SlideShowViewModel;

public class FragmentSlideShowNewBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * No id map. The only view is found by its tag at slot 0.
     */
    private static final SparseIntArray sViewsWithIds = null;
    public final TextView slideShowFragmentText;
    private SlideShowViewModel mSlideShowViewModel;
    private long mDirtyFlags;

    public FragmentSlideShowNewBinding(final DataBindingComponent bindingComponent, final View root) {
        // One observed-object slot, local field 0, for the text id field.
        super(bindingComponent, root, 1);
        this.mDirtyFlags = -1L;
        final Object[] bindings = mapBindings(bindingComponent, root, 1, FragmentSlideShowNewBinding.sIncludes, FragmentSlideShowNewBinding.sViewsWithIds);
        this.slideShowFragmentText = (TextView) bindings[0];
        this.slideShowFragmentText.setTag((Object) null);
        this.setRootTag(root);
        this.invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Assigns the full-invalidation bit, which falls inside the 0x7 mask used in
            // `executeBindings`.
            this.mDirtyFlags = 4L;
        }
        this.requestRebind();
    }

    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.mDirtyFlags != 0L;
        }
    }

    protected boolean onFieldChange(final int localFieldId, final Object object, final int fieldId) {
        // Local field 0 is the text id field registered in `executeBindings`. Other ids are not
        // observed.
        switch (localFieldId) {
            case 0: {
                return this.onChangeSlideShowViewModelTextResId((ObservableField<Integer>) object, fieldId);
            }
            default: {
                return false;
            }
        }
    }

    private boolean onChangeSlideShowViewModelTextResId(final ObservableField<Integer> SlideShowViewModelTextResId, final int fieldId) {
        switch (fieldId) {
            // Field id 0 is a whole-object change, marking bit 0x1 so the caption is re-read.
            case 0: {
                synchronized (this) {
                    this.mDirtyFlags |= 0x1L;
                }
                return true;
            }
            default: {
                return false;
            }
        }
    }

    protected void executeBindings() {
        final long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
        final SlideShowViewModel slideShowViewModel = this.mSlideShowViewModel;
        int slideShowViewModelTextResId = 0;
        if ((dirtyFlags & 0x7L) != 0x0L) {
            ObservableField<Integer> slideShowViewModelGetTextResId = null;
            // With no model the field stays null, the slot is cleared and the id becomes 0.
            if (slideShowViewModel != null) {
                slideShowViewModelGetTextResId = slideShowViewModel.getTextResId();
            }
            // Moves the slot 0 listener to the current field, or clears it when the field is null.
            this.updateRegistration(0, slideShowViewModelGetTextResId);
            Integer textResConnected = null;
            if (slideShowViewModelGetTextResId != null) {
                textResConnected = slideShowViewModelGetTextResId.get();
            }
            // A null model or a field holding null both become 0 here.
            slideShowViewModelTextResId = ViewDataBinding.safeUnbox(textResConnected);
        }
        // Skips a zero id, so the current text stays. For example, a field holding null unboxes to
        // 0 and leaves the caption unchanged.
        if ((dirtyFlags & 0x7L) != 0x0L && slideShowViewModelTextResId != 0) {
            this.slideShowFragmentText.setText(slideShowViewModelTextResId);
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }
}
