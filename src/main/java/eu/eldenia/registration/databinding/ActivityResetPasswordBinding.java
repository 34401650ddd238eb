/*
 * Binds a reset-password screen with a background image, an email field, a send button and a close
 * button, and carries a `ResetPasswordViewModel` variable. The constructor finds the views through
 * `mapBindings`, assigns them from fixed slots and calls `invalidateAll` to schedule a first
 * rebind. The dirty word uses only bit 0x2, which `executeBindings` clears without writing to any
 * view.
 */
package eu.eldenia.registration.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import eu.eldenia.registration.R;
import eu.eldenia.registration.ui.model.ResetPasswordViewModel;

public class ActivityResetPasswordBinding extends ViewDataBinding {
    private static final IncludedLayouts sIncludes = null;
    /**
     * Maps view ids to slots 1 through 4. The root at slot 0 is found by its tag instead.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    public final ImageView backgroundImageView;
    public final ImageButton closeBtn;
    public final EditText resetPassEmailEditText;
    public final Button resetPassSendBtn;
    private ResetPasswordViewModel mResetPasswordModel;
    /**
     * Set to 0x2 by `invalidateAll` and reset to 0 by `executeBindings`. A nonzero value is what
     * `hasPendingBindings` reports.
     */
    private long mDirtyFlags;
    private final RelativeLayout rootLayout;

    static {
        sViewsWithIds.put(R.id.background_image_view, 1);
        sViewsWithIds.put(com.lanreren.deeper.R.id.resetPassEmailEditText, 2);
        sViewsWithIds.put(R.id.reset_pass_send_btn, 3);
        sViewsWithIds.put(com.lanreren.deeper.R.id.close_btn, 4);
    }

    public ActivityResetPasswordBinding(final DataBindingComponent bindingComponent, final View root) {
        super(bindingComponent, root, 0);
        this.mDirtyFlags = -1;
        // Array length 5 covers slots 0 to 4, one per view kept here.
        final Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.backgroundImageView = (ImageView) bindings[1];
        this.closeBtn = (ImageButton) bindings[4];
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag((Object) null);
        this.resetPassEmailEditText = (EditText) bindings[2];
        this.resetPassSendBtn = (Button) bindings[3];
        this.setRootTag(root);
        // Called last so the views exist before a rebind can run.
        this.invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 2;
        }
        this.requestRebind();
    }

    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.mDirtyFlags != 0;
        }
    }

    public void setResetPasswordModel(final ResetPasswordViewModel ResetPasswordModel) {
        // Stores the model without marking anything dirty.
        this.mResetPasswordModel = ResetPasswordModel;
    }

    protected boolean onFieldChange(final int localFieldId, final Object object, final int fieldId) {
        // No observed objects were registered (the constructor passed 0), so this always declines.
        return false;
    }

    protected void executeBindings() {
        synchronized (this) {
            final long dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Accepts only the `resetPasswordModel` id and returns false for others so the caller
        // knows the variable was not consumed.
        if (eu.eldenia.registration.BR.resetPasswordModel == variableId) {
            setResetPasswordModel((ResetPasswordViewModel) variable);
            return true;
        }
        return false;
    }
}
