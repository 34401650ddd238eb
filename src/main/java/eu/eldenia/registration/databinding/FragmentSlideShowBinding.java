/*
 * Shows one slide, an image and a caption, whose resource ids come from two
 * `ObservableField<Integer>` values on a `SlideShowViewModel`. Dirty bits: 0x1 text field changed,
 * 0x2 image field changed, 0x4 model replaced, 0x8 full invalidation. Text work uses mask 0xD
 * (0x1|0x4|0x8) and image work uses 0xE (0x2|0x4|0x8), so each observed field only refreshes its
 * own view. For example, an image-only change sets 0x2, and 0x2 & 0xD is 0, so the caption is
 * skipped. `executeBindings` also re-subscribes each field it reads, so replacing the model moves
 * the listeners to the new fields.
 */
package eu.eldenia.registration.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ObservableField;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import eu.eldenia.registration.ui.model.SlideShowViewModel;
import eu.eldenia.registration.util.BindingAdapters;

public class FragmentSlideShowBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * No id map. The root, image and text are found by tag at slots 0, 1 and 2.
     */
    private static final SparseIntArray sViewsWithIds = null;
    public final ImageView slideShowFragmentImage;
    public final TextView slideShowFragmentText;
    private SlideShowViewModel mSlideShowViewModel;
    private long mDirtyFlags;
    private final LinearLayout rootLayout;

    public FragmentSlideShowBinding(final DataBindingComponent bindingComponent, final View root) {
        // Reserves two observed-object slots: local field 0 for the text id field and 1 for the
        // image id field.
        super(bindingComponent, root, 2);
        this.mDirtyFlags = -1L;
        final Object[] bindings = mapBindings(bindingComponent, root, 3, FragmentSlideShowBinding.sIncludes, FragmentSlideShowBinding.sViewsWithIds);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag((Object) null);
        this.slideShowFragmentImage = (ImageView) bindings[1];
        this.slideShowFragmentImage.setTag((Object) null);
        this.slideShowFragmentText = (TextView) bindings[2];
        this.slideShowFragmentText.setTag((Object) null);
        this.setRootTag(root);
        this.invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Assigns the full-invalidation bit 0x8, which passes both the 0xD and 0xE masks so
            // both views are rebuilt.
            this.mDirtyFlags = 8L;
        }
        this.requestRebind();
    }

    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.mDirtyFlags != 0L;
        }
    }

    public void setSlideShowViewModel(final SlideShowViewModel SlideShowViewModel) {
        this.mSlideShowViewModel = SlideShowViewModel;
        synchronized (this) {
            // Bit 0x4 is in both masks, so a new model refreshes image and caption and
            // re-registers both fields.
            this.mDirtyFlags |= 0x4L;
        }
        this.notifyPropertyChanged(8);
        super.requestRebind();
    }

    protected boolean onFieldChange(final int localFieldId, final Object object, final int fieldId) {
        // Local field ids match the `updateRegistration` slots used in `executeBindings`: 0 is
        // text and 1 is image.
        switch (localFieldId) {
            case 0: {
                return this.onChangeSlideShowViewModelTextResId((ObservableField<Integer>) object, fieldId);
            }
            case 1: {
                return this.onChangeSlideShowViewModelImageResId((ObservableField<Integer>) object, fieldId);
            }
            default: {
                return false;
            }
        }
    }

    private boolean onChangeSlideShowViewModelTextResId(final ObservableField<Integer> SlideShowViewModelTextResId, final int fieldId) {
        switch (fieldId) {
            // Field id 0 is a whole-object change of the observable field, which marks only the
            // text bit.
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

    private boolean onChangeSlideShowViewModelImageResId(final ObservableField<Integer> SlideShowViewModelImageResId, final int fieldId) {
        switch (fieldId) {
            // Same rule for the image field, marking only bit 0x2 so the caption is left alone.
            case 0: {
                synchronized (this) {
                    this.mDirtyFlags |= 0x2L;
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
        int slideShowViewModelImageResId = 0;
        // 0xF is true for any of the four bits. With none set, both ids stay 0 and nothing below
        // runs.
        if ((dirtyFlags & 0xFL) != 0x0L) {
            if ((dirtyFlags & 0xDL) != 0x0L) {
                ObservableField<Integer> slideShowViewModelGetTextResId = null;
                // A null model leaves the field reference null, and the id then unboxes to 0.
                if (slideShowViewModel != null) {
                    slideShowViewModelGetTextResId = slideShowViewModel.getTextResId();
                }
                // Points observed slot 0 at the current text field, dropping the listener on any
                // previous one. Passing null just clears the slot.
                this.updateRegistration(0, slideShowViewModelGetTextResId);
                Integer textResConnected = null;
                if (slideShowViewModelGetTextResId != null) {
                    textResConnected = slideShowViewModelGetTextResId.get();
                }
                // `safeUnbox` maps a null `Integer`, from a missing model or an empty field, to 0.
                slideShowViewModelTextResId = ViewDataBinding.safeUnbox(textResConnected);
            }
            if ((dirtyFlags & 0xEL) != 0x0L) {
                ObservableField<Integer> slideShowViewModelGetImageResId = null;
                if (slideShowViewModel != null) {
                    slideShowViewModelGetImageResId = slideShowViewModel.getImageResId();
                }
                // Same re-subscription for slot 1, so image changes keep arriving after a model
                // swap.
                this.updateRegistration(1, slideShowViewModelGetImageResId);
                Integer textImageResId = null;
                if (slideShowViewModelGetImageResId != null) {
                    textImageResId = slideShowViewModelGetImageResId.get();
                }
                slideShowViewModelImageResId = ViewDataBinding.safeUnbox(textImageResId);
            }
        }
        // Writes the image only under its own mask, using the id computed above.
        if ((dirtyFlags & 0xEL) != 0x0L) {
            BindingAdapters.setImageViewResource(this.slideShowFragmentImage, slideShowViewModelImageResId);
        }
        if ((dirtyFlags & 0xDL) != 0x0L) {
            // The int overload of `setText` treats the value as a string resource id, not as text
            // to display.
            this.slideShowFragmentText.setText(slideShowViewModelTextResId);
        }
    }

    public SlideShowViewModel getSlideShowViewModel() {
        return mSlideShowViewModel;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (eu.eldenia.registration.BR.slideShowViewModel == variableId) {
            setSlideShowViewModel((SlideShowViewModel) variable);
            return true;
        }
        return false;
    }
}
