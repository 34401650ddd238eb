/*
 * Holds typed references to the views of a registration form and exposes a `RegisterViewModel`
 * variable. `mapBindings` walks the inflated hierarchy once and fills an array slot for each view.
 * The constructor then copies each slot into a field and calls `invalidateAll`, which sets one
 * dirty bit and schedules a rebind. `executeBindings` only takes and clears the dirty word, so the
 * views are read and written through the public fields.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import eu.eldenia.registration.R;
import eu.eldenia.registration.ui.model.RegisterViewModel;

public class ActivityRegisterBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps a layout view id to its slot in the bindings array. Slots 0 and 1 are not in this map,
     * yet the constructor reads them and clears their tags.
     */
    private static final SparseIntArray sViewsWithIds;
    public final ImageView backgroundImageView;
    public final ImageButton closeBtn;
    public final EditText registrationEmail;
    public final EditText registrationFullName;
    public final EditText registrationPassword;
    public final EditText registrationPasswordConfirm;
    public final Button registrationRegisterBtn;
    public final ScrollView registrationScrollview;
    public final LinearLayout registrationUserDetailsLayout;
    private RegisterViewModel mLoginModel;
    /**
     * Dirty bit field guarded by `this`. `invalidateAll` writes 0x2 and `executeBindings` resets
     * it to 0, and zero means nothing is pending.
     */
    private long mDirtyFlags;
    private final RelativeLayout rootLayout;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.background_image_view, 2);
        sViewsWithIds.put(R.id.registration_scrollview, 3);
        sViewsWithIds.put(com.lanreren.deeper.R.id.registrationFullName, 4);
        sViewsWithIds.put(com.lanreren.deeper.R.id.registrationEmail, 5);
        sViewsWithIds.put(com.lanreren.deeper.R.id.registrationPassword, 6);
        sViewsWithIds.put(com.lanreren.deeper.R.id.registrationPasswordConfirm, 7);
        sViewsWithIds.put(R.id.registration_register_btn, 8);
        sViewsWithIds.put(com.lanreren.deeper.R.id.close_btn, 9);
    }

    public ActivityRegisterBinding(final DataBindingComponent bindingComponent, final View root) {
        super(bindingComponent, root, 0);
        this.mDirtyFlags = -1L;
        // The array length 10 must exceed the highest slot index used below, which is 9 for the
        // close button.
        final Object[] bindings = mapBindings(bindingComponent, root, 10, ActivityRegisterBinding.sIncludes, ActivityRegisterBinding.sViewsWithIds);
        this.backgroundImageView = (ImageView) bindings[2];
        this.closeBtn = (ImageButton) bindings[9];
        this.rootLayout = (RelativeLayout) bindings[0];
        // Clears the tag the root carried, so that tag is free once its view has been located.
        this.rootLayout.setTag((Object) null);
        this.registrationEmail = (EditText) bindings[5];
        this.registrationFullName = (EditText) bindings[4];
        this.registrationPassword = (EditText) bindings[6];
        this.registrationPasswordConfirm = (EditText) bindings[7];
        this.registrationRegisterBtn = (Button) bindings[8];
        this.registrationScrollview = (ScrollView) bindings[3];
        this.registrationUserDetailsLayout = (LinearLayout) bindings[1];
        this.registrationUserDetailsLayout.setTag((Object) null);
        this.setRootTag(root);
        // Runs after every field is assigned, so the scheduled rebind never sees an unset view.
        this.invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs, so any bits set earlier are replaced by 0x2.
            this.mDirtyFlags = 2L;
        }
        this.requestRebind();
    }

    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.mDirtyFlags != 0L;
        }
    }

    /**
     * Only stores the model. It sets no dirty bit and requests no rebind.
     */
    public void setLoginModel(final RegisterViewModel LoginModel) {
        this.mLoginModel = LoginModel;
    }

    /**
     * The constructor passed 0 observed objects to the superclass, so no field change is ever
     * tracked here.
     */
    protected boolean onFieldChange(final int localFieldId, final Object object, final int fieldId) {
        return false;
    }

    protected void executeBindings() {
        // Takes the flags and clears them under one lock, so a bit set concurrently is not lost
        // between read and reset.
        synchronized (this) {
            final long dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
    }

    public RegisterViewModel getLoginModel() {
        return mLoginModel;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Claims only the `loginModel` id and returns false for any other. A value of another type
        // fails at the cast with a `ClassCastException`.
        if (eu.eldenia.registration.BR.loginModel == variableId) {
            setLoginModel((RegisterViewModel) variable);
            return true;
        }
        return false;
    }
}
