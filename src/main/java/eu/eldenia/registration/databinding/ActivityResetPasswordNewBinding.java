/*
 * Binds a reset-password screen that embeds a nested `DontHaveAccountLayoutBinding` for its
 * account prompt row. The nested binding occupies slot 2 and sits inside `bottomLayout` at slot 1.
 * It is the only observed object, at local field 0. Two dirty bits are used: 0x4 marks a full
 * invalidation and 0x1 marks a change reported by the nested binding. On a full invalidation
 * `executeBindings` sets the nested binding's `isRegister` to false, then on every pass runs the
 * nested binding's pending work, so both refresh together.
 */
package eu.eldenia.registration.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.TextInputEditText;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import eu.eldenia.registration.R;
import eu.eldenia.registration.ui.view.CustomTextInputLayout;

public class ActivityResetPasswordNewBinding extends ViewDataBinding {
    /**
     * Sized 10 to match the bindings array length passed to `mapBindings`.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = new ViewDataBinding.IncludedLayouts(10);
    private static final SparseIntArray sViewsWithIds;
    public final LinearLayout bottomLayout;
    public final DontHaveAccountLayoutBinding dontHaveAccLayout;
    public final TextView emailAddressLabel;
    public final LinearLayout linearLayout3;
    public final TextView loginTextView;
    public final ConstraintLayout parentLayout;
    public final TextInputEditText resetPassEmailEditText;
    public final CustomTextInputLayout resetPassEmailInputLayout;
    public final TextView textView7;
    private long mDirtyFlags;
    private final LinearLayout rootLayout;

    static {
        // Declares that the view at slot 1 contains one include of the `dont_have_account_layout`
        // layout. Its binding goes into slot 2.
        ActivityResetPasswordNewBinding.sIncludes.setIncludes(1, new String[]{"dont_have_account_layout"}, new int[]{2}, new int[]{R.layout.dont_have_account_layout});
        sViewsWithIds = new SparseIntArray();
        ActivityResetPasswordNewBinding.sViewsWithIds.put(R.id.parentLayout, 3);
        ActivityResetPasswordNewBinding.sViewsWithIds.put(R.id.loginTextView, 4);
        ActivityResetPasswordNewBinding.sViewsWithIds.put(R.id.textView7, 5);
        ActivityResetPasswordNewBinding.sViewsWithIds.put(R.id.linearLayout3, 6);
        ActivityResetPasswordNewBinding.sViewsWithIds.put(R.id.emailAddressLabel, 7);
        ActivityResetPasswordNewBinding.sViewsWithIds.put(R.id.resetPassEmailInputLayout, 8);
        ActivityResetPasswordNewBinding.sViewsWithIds.put(com.lanreren.deeper.R.id.resetPassEmailEditText, 9);
    }

    public ActivityResetPasswordNewBinding(final DataBindingComponent bindingComponent, final View root) {
        // The third argument 1 reserves one observed-object slot, used for the nested binding at
        // local field 0.
        super(bindingComponent, root, 1);
        this.mDirtyFlags = -1L;
        final Object[] bindings = mapBindings(bindingComponent, root, 10, ActivityResetPasswordNewBinding.sIncludes, ActivityResetPasswordNewBinding.sViewsWithIds);
        this.bottomLayout = (LinearLayout) bindings[1];
        this.bottomLayout.setTag((Object) null);
        this.dontHaveAccLayout = (DontHaveAccountLayoutBinding) bindings[2];
        // Registers the nested binding as a child of this one, so it is tied to this binding's
        // lifecycle.
        this.setContainedBinding(this.dontHaveAccLayout);
        this.emailAddressLabel = (TextView) bindings[7];
        this.linearLayout3 = (LinearLayout) bindings[6];
        this.loginTextView = (TextView) bindings[4];
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag((Object) null);
        this.parentLayout = (ConstraintLayout) bindings[3];
        this.resetPassEmailEditText = (TextInputEditText) bindings[9];
        this.resetPassEmailInputLayout = (CustomTextInputLayout) bindings[8];
        this.textView7 = (TextView) bindings[5];
        this.setRootTag(root);
        this.invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs, dropping any pending 0x1 bit, since a full pass covers that
            // case too.
            this.mDirtyFlags = 4L;
        }
        // Invalidates the nested binding as well, so its texts are recomputed along with this
        // layout.
        this.dontHaveAccLayout.invalidateAll();
        this.requestRebind();
    }

    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0L) {
                return true;
            }
        }
        // Pending work in the nested binding also counts, because `executeBindings` here is what
        // runs it.
        if (this.dontHaveAccLayout.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    protected boolean onFieldChange(final int localFieldId, final Object object, final int fieldId) {
        // Local field 0 is the nested binding. Any other id is not observed by this class.
        switch (localFieldId) {
            case 0: {
                return this.onChangeDontHaveAccLayout((DontHaveAccountLayoutBinding) object, fieldId);
            }
            default: {
                return false;
            }
        }
    }

    private boolean onChangeDontHaveAccLayout(final DontHaveAccountLayoutBinding DontHaveAccLayout, final int fieldId) {
        switch (fieldId) {
            // Field id 0 stands for a change to the whole object, which marks bit 0x1 and triggers
            // a rebind.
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
        long dirtyFlags = 0L;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
        // Only the full-invalidation bit resets `isRegister` to false. A change carrying just 0x1
        // leaves it alone.
        if ((dirtyFlags & 0x4L) != 0x0L) {
            this.dontHaveAccLayout.setIsRegister(false);
        }
        // Runs the nested binding's pending bindings now, so it is refreshed in the same pass even
        // when only bit 0x1 was set.
        ViewDataBinding.executeBindingsOn(this.dontHaveAccLayout);
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // The layout declares no variables, so every id is rejected.
        return false;
    }
}
