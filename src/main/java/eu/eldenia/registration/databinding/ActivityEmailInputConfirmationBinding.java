/*
 * Binds the email confirmation layout, where two string variables drive the user name text and a
 * circular avatar loaded from the network, and the other views are exposed for direct use. The
 * dirty bits are 0x1 for the user name, 0x2 for the image URL and 0x8 for full invalidation. Each
 * setter stores its value, sets its bit and requests a rebind. executeBindings then updates only
 * the views whose own bit or the invalidation bit is set. The view model is stored and returned
 * but not read while binding.
 */
package eu.eldenia.registration.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.design.widget.TextInputEditText;
import android.support.v7.widget.AppCompatImageView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import eu.eldenia.registration.R;
import eu.eldenia.registration.ui.model.EmailInputConfirmationViewModel;
import eu.eldenia.registration.ui.view.CustomTextInputLayout;
import eu.eldenia.registration.util.BindingAdapters;

public class ActivityEmailInputConfirmationBinding extends ViewDataBinding {
    private static final IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    public final AppCompatImageView appCompatImageView3;
    public final Button button2;
    public final TextView emailAddressLabel;
    public final TextInputEditText emailEditText;
    public final CustomTextInputLayout emailEditTextInputLayout;
    public final LinearLayout linearLayout2;
    public final TextView textView;
    public final TextView textView3;
    public final View view;
    private final ScrollView rootScrollView;
    private final TextView userNameTextView;
    private EmailInputConfirmationViewModel mViewModel;
    private String mUserName;
    private String mImageUrl;
    private long mDirtyFlags = -1L;

    static {
        // There are no included layouts. The eleven slots are the root and two tagged views plus
        // eight views found by id.
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.view, 3);
        sViewsWithIds.put(R.id.textView, 4);
        sViewsWithIds.put(R.id.textView3, 5);
        sViewsWithIds.put(R.id.linearLayout2, 6);
        sViewsWithIds.put(R.id.emailAddressLabel, 7);
        sViewsWithIds.put(com.lanreren.deeper.R.id.emailEditTextInputLayout, 8);
        sViewsWithIds.put(com.lanreren.deeper.R.id.emailEditText, 9);
        sViewsWithIds.put(R.id.button2, 10);
    }

    public ActivityEmailInputConfirmationBinding(DataBindingComponent bindingComponent, View root) {
        // No observable fields are tracked, which is why onFieldChange always returns false.
        super(bindingComponent, root, 0);
        Object[] bindings = mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds);
        this.appCompatImageView3 = (AppCompatImageView) bindings[1];
        this.appCompatImageView3.setTag(null);
        this.button2 = (Button) bindings[10];
        this.emailAddressLabel = (TextView) bindings[7];
        this.emailEditText = (TextInputEditText) bindings[9];
        this.emailEditTextInputLayout = (CustomTextInputLayout) bindings[8];
        this.linearLayout2 = (LinearLayout) bindings[6];
        this.rootScrollView = (ScrollView) bindings[0];
        this.rootScrollView.setTag(null);
        this.userNameTextView = (TextView) bindings[2];
        this.userNameTextView.setTag(null);
        this.textView = (TextView) bindings[4];
        this.textView3 = (TextView) bindings[5];
        this.view = (View) bindings[3];
        setRootTag(root);
        // Sets bit 0x8, so the first pass fills both the avatar and the name.
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 8;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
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

    public void setUserName(String UserName) {
        this.mUserName = UserName;
        synchronized (this) {
            // Bit 0x1 limits the next pass to the name text, unless a full invalidation is also
            // pending.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(9);
        super.requestRebind();
    }

    public void setImageUrl(String ImageUrl) {
        this.mImageUrl = ImageUrl;
        synchronized (this) {
            // Bit 0x2 reloads the image on the next pass; there is no equality check, so setting
            // the same URL again still reloads it.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    /**
     * Stores the view model without marking anything dirty or requesting a rebind, so no view
     * changes.
     */
    public void setViewModel(EmailInputConfirmationViewModel ViewModel) {
        this.mViewModel = ViewModel;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Snapshot and reset under the lock, so setter calls during this pass leave their bits
            // for the next one.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        String userName = mUserName;
        String imageUrl = mImageUrl;

        // 0xa is 0x2 plus 0x8. For example, after setImageUrl alone the flags are 0x2, and 0x2 &
        // 0xa is nonzero, so the avatar loads. 0x2 & 0x9 is 0, so the name is left alone.
        if ((dirtyFlags & 0xaL) != 0) {
            BindingAdapters.loadCircleImageFromNetwork(this.appCompatImageView3, imageUrl);
        }
        // 0x9 is the name bit 0x1 plus the invalidation bit 0x8.
        if ((dirtyFlags & 0x9L) != 0) {
            TextViewBindingAdapter.setText(this.userNameTextView, userName);
        }
    }

    public EmailInputConfirmationViewModel getViewModel() {
        return mViewModel;
    }

    public String getUserName() {
        return mUserName;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Dispatches by variable id, and a value of the wrong type fails the cast with a
        // ClassCastException.
        if (eu.eldenia.registration.BR.userName == variableId) {
            setUserName((String) variable);
            return true;
        }
        if (eu.eldenia.registration.BR.imageUrl == variableId) {
            setImageUrl((String) variable);
            return true;
        }
        if (eu.eldenia.registration.BR.viewModel == variableId) {
            setViewModel((EmailInputConfirmationViewModel) variable);
            return true;
        }
        // Unknown ids return false, telling the caller the variable was not set.
        return false;
    }
}
