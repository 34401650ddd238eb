/*
 * Binds a small prompt row of two texts inside a clickable container and switches their wording on
 * one boolean, `isRegister`. The container is at slot 0 and the texts are at slots 1 and 2.
 * `setIsRegister` sets dirty bit 0x1 and `invalidateAll` sets 0x2. `executeBindings` reacts to
 * either bit, picks a string pair from resources and writes both texts. For example, true gives
 * `login` with `have_an_account`, while false gives `create_an_account` with
 * `dont_have_an_account`.
 */
package eu.eldenia.registration.databinding;

import android.content.res.Resources;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import eu.eldenia.registration.R;

public class DontHaveAccountLayoutBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * No id map, so all three views are found by their tags, one per slot from 0 to 2.
     */
    private static final SparseIntArray sViewsWithIds = null;
    public final LinearLayout createAccountButton;
    private final TextView actionTextView;
    private final TextView haveAccountTextView;
    /**
     * Starts false, so a first pass with no setter call shows the create-account wording.
     */
    private boolean mIsRegister;
    private long mDirtyFlags;

    public DontHaveAccountLayoutBinding(final DataBindingComponent bindingComponent, final View root) {
        super(bindingComponent, root, 0);
        this.mDirtyFlags = -1L;
        // Length 3 covers the container and both text views.
        final Object[] bindings = mapBindings(bindingComponent, root, 3, DontHaveAccountLayoutBinding.sIncludes, DontHaveAccountLayoutBinding.sViewsWithIds);
        this.createAccountButton = (LinearLayout) bindings[0];
        this.createAccountButton.setTag((Object) null);
        this.haveAccountTextView = (TextView) bindings[1];
        this.haveAccountTextView.setTag((Object) null);
        this.actionTextView = (TextView) bindings[2];
        this.actionTextView.setTag((Object) null);
        this.setRootTag(root);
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

    public void setIsRegister(final boolean IsRegister) {
        this.mIsRegister = IsRegister;
        synchronized (this) {
            // ORs the bit in so a pending full invalidation (0x2) is kept.
            this.mDirtyFlags |= 0x1L;
        }
        this.notifyPropertyChanged(2);
        // Schedules the rebind that applies the new wording.
        super.requestRebind();
    }

    protected boolean onFieldChange(final int localFieldId, final Object object, final int fieldId) {
        return false;
    }

    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
        final boolean registerBoolean = this.mIsRegister;
        String registerTitle = null;
        String registerDesc = null;
        // Mask 0x3 is true for either the setter bit or the full-invalidation bit. Otherwise both
        // strings stay null and nothing is written.
        if ((dirtyFlags & 0x3L) != 0x0L) {
            if ((dirtyFlags & 0x3L) != 0x0L) {
                if (registerBoolean) {
                    dirtyFlags |= 0x8L;
                    dirtyFlags |= 0x20L;
                } else {
                    dirtyFlags |= 0x4L;
                    dirtyFlags |= 0x10L;
                }
            }
            if (registerBoolean) {
                // Looks strings up through the view's own resources, so they follow the view's
                // configuration.
                registerTitle = this.actionTextView.getResources().getString(R.string.login);
            } else {
                registerTitle = this.actionTextView.getResources().getString(R.string.create_an_account);
            }
            if (registerBoolean) {
                registerDesc = this.haveAccountTextView.getResources().getString(R.string.have_an_account);
            } else {
                registerDesc = this.haveAccountTextView.getResources().getString(R.string.dont_have_an_account);
            }
        }
        // Uses the same mask as the computation above, so the text views are only written when the
        // strings were resolved.
        if ((dirtyFlags & 0x3L) != 0x0L) {
            TextViewBindingAdapter.setText(this.haveAccountTextView, registerDesc);
            TextViewBindingAdapter.setText(this.actionTextView, registerTitle);
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (eu.eldenia.registration.BR.isRegister == variableId) {
            // `safeUnbox` turns a null `Boolean` into false, which gives the create-account
            // wording.
            setIsRegister(safeUnbox((Boolean) variable));
            return true;
        }
        return false;
    }
}
