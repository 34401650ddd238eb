/*
 * Wraps a layout holding a login button and a register button, looking up both buttons and the
 * root linear layout once by their slot in the binding array. The class has no variables to bind,
 * so its dirty-flag cycle only records that a rebind was requested and clears that record when
 * bindings run.
 */
package eu.eldenia.registration.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;

import eu.eldenia.registration.R;

public class MergeLoginRegisterButtonsBinding extends ViewDataBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps each view with an id to its slot in the binding array; slot 0 is the root, so the
     * buttons take slots 1 and 2.
     */
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        sViewsWithIds.put(R.id.login_login_btn, 1);
        sViewsWithIds.put(R.id.login_register_btn, 2);
    }
    // views
    public final android.widget.Button loginLoginBtn;
    public final android.widget.Button loginRegisterBtn;
    private final android.widget.LinearLayout mboundView0;

    public MergeLoginRegisterButtonsBinding(DataBindingComponent bindingComponent, View view) {
        super(bindingComponent, view, 0);
        final Object[] bindings = mapBindings(bindingComponent, view, 3, sIncludes, sViewsWithIds);
        this.loginLoginBtn = (android.widget.Button) bindings[1];
        this.loginRegisterBtn = (android.widget.Button) bindings[2];
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(view);
        // Sets bit 0x1 so the first binding pass runs.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Stays true from construction or invalidateAll until executeBindings clears the
            // flags.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }



    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Flags are copied and reset under the lock so a request arriving during this pass is
            // kept for the next one; no views are updated here.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // There are no variables, so every id is rejected with false.
        return false;
    }
}
