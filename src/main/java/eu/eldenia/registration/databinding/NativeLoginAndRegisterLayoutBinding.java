/*
 * Binds the login-or-register form. It looks up the email and password fields, their labels and
 * input layouts, and a show-password image once, then keeps two untagged text views and the action
 * button in step with one boolean. setIsRegister, or setVariable with the isRegister id, stores
 * the flag, sets dirty bit 0x1 and requests a rebind. executeBindings later reads the flag, swaps
 * which text view is visible and sets the button label. Every access to the dirty flags is
 * synchronized on the binding, and views change only inside executeBindings.
 */
package eu.eldenia.registration.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.view.View;

import eu.eldenia.registration.R;

public class NativeLoginAndRegisterLayoutBinding extends ViewDataBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Views with ids go in slots 4 to 10; slots 0 to 3 are found through their binding tags, which
     * the constructor clears with setTag(null).
     */
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        sViewsWithIds.put(R.id.emailAddressLabel, 4);
        sViewsWithIds.put(com.lanreren.deeper.R.id.emailEditTextInputLayout, 5);
        sViewsWithIds.put(com.lanreren.deeper.R.id.emailEditText, 6);
        sViewsWithIds.put(R.id.passwordLabel, 7);
        sViewsWithIds.put(com.lanreren.deeper.R.id.passwordEditTextInputLayout, 8);
        sViewsWithIds.put(com.lanreren.deeper.R.id.passwordEditText, 9);
        sViewsWithIds.put(com.lanreren.deeper.R.id.showPassBtn, 10);
    }
    // views
    public final android.widget.TextView emailAddressLabel;
    public final android.support.design.widget.TextInputEditText emailEditText;
    public final eu.eldenia.registration.ui.view.CustomTextInputLayout emailEditTextInputLayout;
    private final android.widget.LinearLayout mboundView0;
    private final android.widget.TextView mboundView1;
    private final android.widget.TextView mboundView2;
    private final android.widget.Button mboundView3;
    public final android.support.design.widget.TextInputEditText passwordEditText;
    public final eu.eldenia.registration.ui.view.CustomTextInputLayout passwordEditTextInputLayout;
    public final android.widget.TextView passwordLabel;
    public final android.support.v7.widget.AppCompatImageView showPassBtn;
    // variables
    private boolean mIsRegister;

    public NativeLoginAndRegisterLayoutBinding(DataBindingComponent bindingComponent, View view) {
        super(bindingComponent, view, 0);
        // Eleven slots cover the root, the three tagged views and the seven views with ids.
        final Object[] bindings = mapBindings(bindingComponent, view, 11, sIncludes, sViewsWithIds);
        this.emailAddressLabel = (android.widget.TextView) bindings[4];
        this.emailEditText = (android.support.design.widget.TextInputEditText) bindings[6];
        this.emailEditTextInputLayout = (eu.eldenia.registration.ui.view.CustomTextInputLayout) bindings[5];
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.TextView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (android.widget.TextView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (android.widget.Button) bindings[3];
        this.mboundView3.setTag(null);
        this.passwordEditText = (android.support.design.widget.TextInputEditText) bindings[9];
        this.passwordEditTextInputLayout = (eu.eldenia.registration.ui.view.CustomTextInputLayout) bindings[8];
        this.passwordLabel = (android.widget.TextView) bindings[7];
        this.showPassBtn = (android.support.v7.widget.AppCompatImageView) bindings[10];
        setRootTag(view);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Bit 0x2 means rebind everything; the 0x3 mask in executeBindings matches either this
            // bit or the 0x1 bit from setIsRegister.
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public void setIsRegister(boolean IsRegister) {
        // The field is written before the dirty bit is set, so the pass triggered below reads the
        // new value.
        this.mIsRegister = IsRegister;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Tells observers of this binding that property id 2 changed before the view update is
        // scheduled.
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }



    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and clearing under the lock means a setIsRegister racing with this pass sets
            // a fresh bit and causes another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean isRegister = mIsRegister;
        java.lang.String mboundView3RegisterMboundView3LoginJavaLangStringRegisterAdd = null;
        int isRegisterViewGONEViewVISIBLE = 0;
        int isRegisterViewVISIBLEViewGONE = 0;

        if ((dirtyFlags & 0x3L) != 0) {
            if ((dirtyFlags & 0x3L) != 0) {
                if (isRegister) {
                        dirtyFlags |= 0x8L;
                        dirtyFlags |= 0x20L;
                        dirtyFlags |= 0x80L;
                }
                else {
                        dirtyFlags |= 0x4L;
                        dirtyFlags |= 0x10L;
                        dirtyFlags |= 0x40L;
                }
            }


                // Example: isRegister true makes mboundView1 VISIBLE, mboundView2 GONE and the
                // button text R.string.register; false reverses the visibility and uses
                // R.string.login.
                isRegisterViewGONEViewVISIBLE = ((isRegister) ? (View.GONE) : (View.VISIBLE));
            isRegisterViewVISIBLEViewGONE = ((isRegister) ? (View.VISIBLE) : (View.GONE));
            // Strings are read from the button's own resources, so they follow that view's
            // configuration.
            mboundView3RegisterMboundView3LoginJavaLangStringRegisterAdd = ((isRegister) ? (mboundView3.getResources().getString(R.string.register)) : (mboundView3.getResources().getString(R.string.login)));
        }
        // When neither bit 0x1 nor 0x2 is set, the three views are left untouched.
        if ((dirtyFlags & 0x3L) != 0) {
            this.mboundView1.setVisibility(isRegisterViewVISIBLEViewGONE);
            this.mboundView2.setVisibility(isRegisterViewGONEViewVISIBLE);
            TextViewBindingAdapter.setText(this.mboundView3, mboundView3RegisterMboundView3LoginJavaLangStringRegisterAdd);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Only the isRegister id is accepted; the value is cast to Boolean, and safeUnbox turns a
        // null into false.
        if (eu.eldenia.registration.BR.isRegister == variableId) {
            setIsRegister(safeUnbox((Boolean) variable));
            return true;
        }
        // Any other id returns false, so the caller knows the variable was not taken.
        return false;
    }
}
