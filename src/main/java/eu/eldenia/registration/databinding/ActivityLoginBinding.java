/*
 * Binds the login layout by mapping nine views into fields, one of them the included
 * login/register buttons layout. No variable drives any view: the login model is only stored and
 * returned. Each binding pass clears the dirty flags and runs the included buttons binding. Bit
 * 0x2, set by invalidateAll, is the only bit this binding sets itself.
 */
package eu.eldenia.registration.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import eu.eldenia.registration.R;
import eu.eldenia.registration.ui.model.LoginViewModel;

public class ActivityLoginBinding extends ViewDataBinding {
    private static final IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    public final ImageView backgroundImageView;
    public final ImageButton closeBtn;
    public final TextView forgotPassword;
    public final EditText loginEmail;
    public final EditText loginPassword;
    public final ScrollView registrationScrollview;
    private final LinearLayout loginContainer;
    private final RelativeLayout rootRelativeLayout;
    private final MergeLoginRegisterButtonsBinding mergeLoginRegisterButtons;
    private LoginViewModel mLoginModel;
    private long mDirtyFlags = -1L;

    static {
        // Nine slots: the buttons include at slot 2 sits inside loginContainer at slot 1.
        sIncludes = new IncludedLayouts(9);
        sIncludes.setIncludes(1, new String[]{"merge_login_register_buttons"}, new int[]{2},
                new int[]{R.layout.merge_login_register_buttons});
        // Slots 3 to 8 are found by view id, and slots 0 and 1 by binding tag.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.background_image_view, 3);
        sViewsWithIds.put(R.id.registration_scrollview, 4);
        sViewsWithIds.put(com.lanreren.deeper.R.id.loginEmail, 5);
        sViewsWithIds.put(com.lanreren.deeper.R.id.loginPassword, 6);
        sViewsWithIds.put(com.lanreren.deeper.R.id.forgotPassword, 7);
        sViewsWithIds.put(com.lanreren.deeper.R.id.close_btn, 8);
    }

    public ActivityLoginBinding(DataBindingComponent bindingComponent, View root) {
        // Zero observed local fields, which matches onFieldChange always returning false.
        super(bindingComponent, root, 0);
        Object[] bindings = mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds);
        this.backgroundImageView = (ImageView) bindings[3];
        this.closeBtn = (ImageButton) bindings[8];
        this.forgotPassword = (TextView) bindings[7];
        this.loginEmail = (EditText) bindings[5];
        this.loginPassword = (EditText) bindings[6];
        this.rootRelativeLayout = (RelativeLayout) bindings[0];
        this.rootRelativeLayout.setTag(null);
        this.loginContainer = (LinearLayout) bindings[1];
        this.loginContainer.setTag(null);
        this.mergeLoginRegisterButtons = (MergeLoginRegisterButtonsBinding) bindings[2];
        // Marks the buttons binding as contained, so its rebind requests go through this binding.
        setContainedBinding(this.mergeLoginRegisterButtons);
        this.registrationScrollview = (ScrollView) bindings[4];
        setRootTag(root);
        // Must follow the field assignments, since it calls invalidateAll on the buttons binding.
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Bit 0x2 marks full invalidation and overwrites any other pending bits.
            mDirtyFlags = 2;
        }
        mergeLoginRegisterButtons.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the included buttons layout also counts as pending here.
        if (mergeLoginRegisterButtons.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    public void setLoginModel(LoginViewModel LoginModel) {
        // Only stores the model; no bit is set and no rebind is requested.
        this.mLoginModel = LoginModel;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Read and clear under the lock so bits set during the pass survive; the snapshot
            // itself is not consulted.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Runs on every pass, so the buttons layout applies its own pending changes.
        executeBindingsOn(mergeLoginRegisterButtons);
    }

    public LoginViewModel getLoginModel() {
        return mLoginModel;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Only loginModel is accepted, and a value of the wrong type fails the cast.
        if (eu.eldenia.registration.BR.loginModel == variableId) {
            setLoginModel((LoginViewModel) variable);
            return true;
        }
        return false;
    }
}
