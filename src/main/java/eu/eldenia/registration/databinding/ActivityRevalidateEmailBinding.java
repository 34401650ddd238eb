/*
 * Binds an email revalidation screen with a background image, an email field, a send button and a
 * repeat-registration button. It also holds a `RevalidateEmailViewModel` variable. The constructor
 * resolves the views from their slots via `mapBindings` and calls `invalidateAll`. The dirty word
 * only ever holds 0x2 or 0, and `executeBindings` clears it without touching any view.
 */
package eu.eldenia.registration.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import eu.eldenia.registration.R;
import eu.eldenia.registration.ui.model.RevalidateEmailViewModel;

public class ActivityRevalidateEmailBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps view ids to slots 1 through 4. Slot 0 is the root layout, located by tag.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    public final ImageView backgroundImageView;
    public final EditText revalidateEmail;
    public final Button revalidateRepeatRegistrationBtn;
    public final Button revalidateSendBtn;
    private RevalidateEmailViewModel mRevalidateEmailViewModel;
    /**
     * Guarded by `this`. Starts at -1, is set to 0x2 by `invalidateAll` and reset to 0 by
     * `executeBindings`.
     */
    private long mDirtyFlags;
    private final RelativeLayout rootLayout;

    static {
        sViewsWithIds.put(R.id.background_image_view, 1);
        sViewsWithIds.put(com.lanreren.deeper.R.id.revalidateEmail, 2);
        sViewsWithIds.put(R.id.revalidate_send_btn, 3);
        sViewsWithIds.put(R.id.revalidate_repeat_registration_btn, 4);
    }

    public ActivityRevalidateEmailBinding(final DataBindingComponent bindingComponent, final View root) {
        super(bindingComponent, root, 0);
        this.mDirtyFlags = -1L;
        // Length 5 leaves room for slot 0 and the four mapped slots.
        final Object[] bindings = mapBindings(bindingComponent, root, 5, ActivityRevalidateEmailBinding.sIncludes, ActivityRevalidateEmailBinding.sViewsWithIds);
        this.backgroundImageView = (ImageView) bindings[1];
        this.rootLayout = (RelativeLayout) bindings[0];
        // Clears the root's tag once the view has been located.
        this.rootLayout.setTag((Object) null);
        this.revalidateEmail = (EditText) bindings[2];
        this.revalidateRepeatRegistrationBtn = (Button) bindings[4];
        this.revalidateSendBtn = (Button) bindings[3];
        this.setRootTag(root);
        // Runs after all fields are assigned so the first rebind finds every view in place.
        this.invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 2L;
        }
        this.requestRebind();
    }

    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.mDirtyFlags != 0L;
        }
    }

    public void setRevalidateEmailViewModel(final RevalidateEmailViewModel RevalidateEmailViewModel) {
        // Only stores the model. No dirty bit is set and no rebind is requested.
        this.mRevalidateEmailViewModel = RevalidateEmailViewModel;
    }

    protected boolean onFieldChange(final int localFieldId, final Object object, final int fieldId) {
        // The constructor passed 0 observed objects, so there is nothing to react to.
        return false;
    }

    protected void executeBindings() {
        // Reads and resets the flags under the same lock used by `invalidateAll` and
        // `hasPendingBindings`.
        synchronized (this) {
            final long dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Returns true only for the `revalidateEmailViewModel` id. A value of the wrong type fails
        // at the cast.
        if (eu.eldenia.registration.BR.revalidateEmailViewModel == variableId) {
            setRevalidateEmailViewModel((RevalidateEmailViewModel) variable);
            return true;
        }
        return false;
    }
}
