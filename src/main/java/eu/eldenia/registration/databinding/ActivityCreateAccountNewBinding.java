/*
 * Binds the create-account layout by mapping eight views into fields, two of them included
 * layouts, and sets both included layouts to register mode. One dirty-flag word records pending
 * work: 0x4 means full invalidation and 0x1 means the included no-account layout reported a
 * change. executeBindings takes and clears the flags under the lock. It pushes the register flag
 * only after full invalidation, then always runs both included bindings so their own changes
 * apply.
 */
package eu.eldenia.registration.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.constraint.ConstraintLayout;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import eu.eldenia.registration.R;

public class ActivityCreateAccountNewBinding extends ViewDataBinding {
    private static final IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    public final LinearLayout bottomLayout;
    public final DontHaveAccountLayoutBinding dontHaveAccLayout;
    public final View emailConfirmationDialog;
    public final TextView loginTextView;
    public final LinearLayout registerLayout;
    public final LinearLayout rootLayout;
    public final ConstraintLayout parent;
    private final NativeLoginAndRegisterLayoutBinding nativeLoginAndRegisterLayout;
    private long mDirtyFlags = -1L;

    static {
        // Eight slots: the include at slot 6 sits inside bottomLayout at slot 3, and the include
        // at slot 5 sits inside registerLayout at slot 2.
        sIncludes = new IncludedLayouts(8);
        sIncludes.setIncludes(3, new String[]{"dont_have_account_layout"}, new int[]{6},
                new int[]{R.layout.dont_have_account_layout});
        sIncludes.setIncludes(2, new String[]{"native_login_and_register_layout"}, new int[]{5},
                new int[]{R.layout.native_login_and_register_layout});
        // Slots 4 and 7 are found by view id rather than by binding tag.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(com.lanreren.deeper.R.id.emailConfirmationDialog, 4);
        sViewsWithIds.put(R.id.loginTextView, 7);
    }

    public ActivityCreateAccountNewBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 1);
        // Slot order here must match the static include and id tables above.
        Object[] bindings = mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds);
        this.bottomLayout = (LinearLayout) bindings[3];
        this.bottomLayout.setTag(null);
        this.dontHaveAccLayout = (DontHaveAccountLayoutBinding) bindings[6];
        // Marks the included binding as contained, so its rebind requests go through this binding.
        setContainedBinding(this.dontHaveAccLayout);
        this.emailConfirmationDialog = (View) bindings[4];
        this.loginTextView = (TextView) bindings[7];
        this.nativeLoginAndRegisterLayout = (NativeLoginAndRegisterLayoutBinding) bindings[5];
        setContainedBinding(this.nativeLoginAndRegisterLayout);
        this.parent = (ConstraintLayout) bindings[1];
        this.parent.setTag(null);
        this.registerLayout = (LinearLayout) bindings[2];
        this.registerLayout.setTag(null);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Must run after every field is assigned, because it dereferences both included bindings.
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Overwrites any other pending bits with the full-invalidation bit.
            mDirtyFlags = 4;
        }
        nativeLoginAndRegisterLayout.invalidateAll();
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
        // Work pending in either included layout also counts as pending here.
        if (nativeLoginAndRegisterLayout.hasPendingBindings()) {
            return true;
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

        // Only full invalidation pushes isRegister. A 0x1 change alone just re-runs the included
        // bindings below.
        if ((dirtyFlags & 0x4L) != 0) {
            this.dontHaveAccLayout.setIsRegister(true);
            this.nativeLoginAndRegisterLayout.setIsRegister(true);
        }
        executeBindingsOn(nativeLoginAndRegisterLayout);
        executeBindingsOn(dontHaveAccLayout);
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Accepts no variables: every id returns false.
        return false;
    }
}
