/*
 * Binds a login layout whose bottom section holds the included no-account layout, and exposes the
 * mapped views as fields. On full invalidation the included layout is set to login mode by passing
 * false to setIsRegister. Bit 0x4 records that invalidation and bit 0x1 a change reported by the
 * included layout. executeBindings clears both bits under the lock and always runs the included
 * binding afterwards.
 */
package eu.eldenia.registration.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.constraint.ConstraintLayout;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import eu.eldenia.registration.R;

public class ActivityLoginNewBinding extends ViewDataBinding {
    private static final IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    public final LinearLayout bottomLayout;
    public final DontHaveAccountLayoutBinding dontHaveAccLayout;
    public final LinearLayout linearLayout;
    public final TextView loginTextView;
    public final Button loginWithEmailBtn;
    private final LinearLayout rootLayout;
    private long mDirtyFlags = -1L;
    public final ConstraintLayout parent;
    public final View socialLayout;

    static {
        // Eight slots: the include at slot 4 sits inside bottomLayout at slot 2.
        sIncludes = new IncludedLayouts(8);
        sIncludes.setIncludes(2, new String[]{"dont_have_account_layout"}, new int[]{4},
                new int[]{R.layout.dont_have_account_layout});
        // Slots 3, 5, 6 and 7 are found by view id.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.social_layout, 3);
        sViewsWithIds.put(R.id.parent, 5);
        sViewsWithIds.put(R.id.loginTextView, 6);
        sViewsWithIds.put(R.id.loginWithEmailBtn, 7);
    }

    public ActivityLoginNewBinding(DataBindingComponent bindingComponent, View root) {
        // One observed local field, index 0, which onFieldChange routes to the included layout.
        super(bindingComponent, root, 1);
        Object[] bindings = mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds);
        this.bottomLayout = (LinearLayout) bindings[2];
        this.bottomLayout.setTag(null);
        this.dontHaveAccLayout = (DontHaveAccountLayoutBinding) bindings[4];
        setContainedBinding(this.dontHaveAccLayout);
        this.linearLayout = (LinearLayout) bindings[1];
        this.linearLayout.setTag(null);
        this.loginTextView = (TextView) bindings[6];
        this.loginWithEmailBtn = (Button) bindings[7];
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.parent = (ConstraintLayout) bindings[5];
        this.socialLayout = (View) bindings[3];
        setRootTag(root);
        // Must run after the fields are set, because it calls into the included binding.
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Full invalidation is bit 0x4, and it replaces any pending bits.
            mDirtyFlags = 4;
        }
        dontHaveAccLayout.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (dontHaveAccLayout.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeDontHaveAccLayout((DontHaveAccountLayoutBinding) object, fieldId);
        }
        return false;
    }

    private boolean onChangeDontHaveAccLayout(DontHaveAccountLayoutBinding DontHaveAccLayout, int fieldId) {
        // Only field id 0 sets bit 0x1, and returning true lets the base class schedule a rebind.
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Snapshot and clear under the lock, so bits set while binding survive for the next
            // pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }

        // Only full invalidation sets isRegister to false. After a 0x1 change alone, the included
        // binding just re-executes.
        if ((dirtyFlags & 0x4L) != 0) {
            this.dontHaveAccLayout.setIsRegister(false);
        }
        executeBindingsOn(dontHaveAccLayout);
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // No variables are accepted: every id returns false.
        return false;
    }
}
