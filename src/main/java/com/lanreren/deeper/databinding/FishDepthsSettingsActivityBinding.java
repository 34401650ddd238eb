/*
 * Binds a settings screen of four tappable rows and four checkboxes to a
 * FishDepthsSettingsActivityViewModel. Five observable fields, watched through listener slots 0 to
 * 4, drive the checked state of the four checkboxes and the visibility of one container.
 * setViewModel and the field-change handlers only set bits in mDirtyFlags; executeBindings later
 * clears those bits under the lock and applies just the matching views. Row taps come back through
 * _internalCallbackOnClick, which forwards each one to a model method and does nothing while no
 * model is set. Bit 0x20 marks a new model and 0x40 a full rebind.
 */
package com.lanreren.deeper.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ObservableField;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.CompoundButtonBindingAdapter;
import android.databinding.generated.callback.OnClickListener;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanreren.deeper.R;

import eu.eldenia.app.ui.model.FishDepthsSettingsActivityViewModel;

public class FishDepthsSettingsActivityBinding extends ViewDataBinding implements OnClickListener.Listener {

    private static final IncludedLayouts sIncludes = null;
    /**
     * Slots 10 to 14 hold labels that have ids but no bound expression; they are read once and
     * never written by executeBindings.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.fishDepthTextView, 10);
        sViewsWithIds.put(R.id.textViewMaster, 11);
        sViewsWithIds.put(R.id.textViewMasterOff, 12);
        sViewsWithIds.put(R.id.showFromSurfaceTextView, 13);
        sViewsWithIds.put(R.id.showFromBottomTextView, 14);
    }

    // views
    public final CheckBox bottomSwitch;
    public final RelativeLayout bottomRow;
    public final CheckBox surfaceSwitch;
    public final RelativeLayout surfaceRow;
    public final TextView fishDepthLabel;
    private final RelativeLayout rootRow;
    private final RelativeLayout showFromBottomRow;
    private final RelativeLayout showFromSurfaceRow;
    public final CheckBox masterSwitch;
    public final TextView showFromBottomLabel;
    public final RelativeLayout masterOffContainer;
    public final CheckBox masterOffSwitch;
    public final TextView showFromSurfaceLabel;
    public final TextView masterLabel;
    public final TextView masterOffLabel;
    // variables
    private FishDepthsSettingsActivityViewModel mViewModel;
    // listeners
    private final View.OnClickListener mCallback1;
    /**
     * Each listener routes a tap back into this binding with its own source id, which
     * _internalCallbackOnClick switches on.
     */
    private final View.OnClickListener mCallback2;
    private final View.OnClickListener mCallback3;
    private final View.OnClickListener mCallback4;

    // bits 0-4: observable fields, 0x20: view model, 0x40: full rebind
    private long mDirtyFlags = -1L;

    /**
     * Maps 15 slots of the inflated tree. The 5 passed to super is the number of observable slots
     * handled by onFieldChange. Views with bound values or click listeners have their tags
     * cleared, while the id-only labels at slots 10 to 14 keep theirs.
     */
    public FishDepthsSettingsActivityBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 5);
        final Object[] bindings = mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds);
        this.bottomSwitch = (CheckBox) bindings[4];
        this.bottomSwitch.setTag(null);
        this.bottomRow = (RelativeLayout) bindings[3];
        this.bottomRow.setTag(null);
        this.surfaceSwitch = (CheckBox) bindings[2];
        this.surfaceSwitch.setTag(null);
        this.surfaceRow = (RelativeLayout) bindings[1];
        this.surfaceRow.setTag(null);
        this.fishDepthLabel = (TextView) bindings[10];
        this.rootRow = (RelativeLayout) bindings[0];
        this.rootRow.setTag(null);
        this.showFromBottomRow = (RelativeLayout) bindings[6];
        this.showFromBottomRow.setTag(null);
        this.showFromSurfaceRow = (RelativeLayout) bindings[8];
        this.showFromSurfaceRow.setTag(null);
        this.masterSwitch = (CheckBox) bindings[9];
        this.masterSwitch.setTag(null);
        this.showFromBottomLabel = (TextView) bindings[14];
        this.masterOffContainer = (RelativeLayout) bindings[5];
        this.masterOffContainer.setTag(null);
        this.masterOffSwitch = (CheckBox) bindings[7];
        this.masterOffSwitch.setTag(null);
        this.showFromSurfaceLabel = (TextView) bindings[13];
        this.masterLabel = (TextView) bindings[11];
        this.masterOffLabel = (TextView) bindings[12];
        setRootTag(root);
        // listeners
        mCallback1 = new OnClickListener(this, 1);
        // The callbacks are created once and attached to the rows only in a full-rebind pass.
        mCallback2 = new OnClickListener(this, 2);
        mCallback3 = new OnClickListener(this, 3);
        mCallback4 = new OnClickListener(this, 4);
        // Sets bit 0x40, the only bit under which executeBindings attaches the click listeners, so
        // the first pass wires the rows and also fills every checkbox.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x40 is part of every mask in executeBindings, so overwriting the other bits loses
            // nothing.
            mDirtyFlags = 0x40L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any set bit means a binding pass is still due.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stores the model before raising bit 0x20. Since 0x20 is in every field mask, the next pass
     * re-reads and re-registers all five fields. The row listeners are not reattached, because
     * they depend on 0x40 alone; they read mViewModel at tap time, so they already act on the new
     * model.
     */
    public void setViewModel(FishDepthsSettingsActivityViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(10);
        super.requestRebind();
    }

    public FishDepthsSettingsActivityViewModel getViewModel() {
        return mViewModel;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Any id other than 10 returns false without touching the model; a value of the wrong type
        // throws ClassCastException from the cast.
        if (variableId != 10) {
            return false;
        }
        setViewModel((FishDepthsSettingsActivityViewModel) variable);
        return true;
    }

    /**
     * localFieldId is the updateRegistration slot: 0 visibility, 1 fourth, 2 primary, 3 secondary,
     * 4 tertiary. Each handler sets bit 0x1 up to 0x10 when the whole value changed (fieldId 0),
     * and unknown slots return false.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onLevelChanged((ObservableField<Integer>) object, fieldId);
            case 1 :
                return onFourthEnabledChanged((ObservableField<Boolean>) object, fieldId);
            case 2 :
                return onPrimaryEnabledChanged((ObservableField<Boolean>) object, fieldId);
            case 3 :
                return onSecondaryEnabledChanged((ObservableField<Boolean>) object, fieldId);
            case 4 :
                return onTertiaryEnabledChanged((ObservableField<Boolean>) object, fieldId);
        }
        return false;
    }
    /**
     * Slot 0 holds the model's visibility field; its bit 0x1 reaches only masterOffContainer.
     */
    private boolean onLevelChanged(ObservableField<Integer> ViewModelVisibility, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onFourthEnabledChanged(ObservableField<Boolean> ViewModelFourthEnabled, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onPrimaryEnabledChanged(ObservableField<Boolean> ViewModelPrimaryEnabled, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onSecondaryEnabledChanged(ObservableField<Boolean> ViewModelSecondaryEnabled, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onTertiaryEnabledChanged(ObservableField<Boolean> ViewModelTertiaryEnabled, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Takes and clears the flags under the lock, so view updates run outside it and any
        // changes reported meanwhile wait for the next pass.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int viewModelVisibilityGet = 0;
        boolean viewModelFourthEnabledGet = false;
        boolean viewModelSecondaryEnabledGet = false;
        boolean viewModelTertiaryEnabledGet = false;
        boolean viewModelPrimaryEnabledGet = false;
        ObservableField<Integer> viewModelVisibility = null;
        ObservableField<Boolean> viewModelSecondaryEnabled = null;
        eu.eldenia.app.ui.model.FishDepthsSettingsActivityViewModel viewModel = mViewModel;
        ObservableField<Boolean> viewModelTertiaryEnabled = null;
        ObservableField<Boolean> viewModelPrimaryEnabled = null;
        ObservableField<Boolean> viewModelFourthEnabled = null;

        // 0x7f covers all seven bits. Example: after setViewModel, dirtyFlags is 0x20. Every field
        // mask (0x61 to 0x70) contains 0x20, so all five fields are read and re-registered, while
        // 0x20 & 0x40 is zero and the click listeners are left alone.
        if ((dirtyFlags & 0x7fL) != 0) {

            if ((dirtyFlags & 0x61L) != 0) {

                    if (viewModel != null) {
                        viewModelVisibility = viewModel.getVisibility();
                    }
                    updateRegistration(0, viewModelVisibility);
                // safeUnbox turns a null Integer into 0. A missing model or unset field therefore
                // gives 0, which is View.VISIBLE, and the container is shown.
                viewModelVisibilityGet = ViewDataBinding.safeUnbox(viewModelVisibility != null ? viewModelVisibility.get() : null);
            }
            if ((dirtyFlags & 0x62L) != 0) {

                    if (viewModel != null) {
                        viewModelFourthEnabled = viewModel.getFourthEnabled();
                    }
                    updateRegistration(1, viewModelFourthEnabled);
                // A null Boolean unboxes to false, leaving the matching checkbox unchecked.
                viewModelFourthEnabledGet = ViewDataBinding.safeUnbox(viewModelFourthEnabled != null ? viewModelFourthEnabled.get() : null);
            }
            if ((dirtyFlags & 0x64L) != 0) {

                    if (viewModel != null) {
                        viewModelPrimaryEnabled = viewModel.getPrimaryEnabled();
                    }
                    updateRegistration(2, viewModelPrimaryEnabled);
                viewModelPrimaryEnabledGet = ViewDataBinding.safeUnbox(viewModelPrimaryEnabled != null ? viewModelPrimaryEnabled.get() : null);
            }
            if ((dirtyFlags & 0x68L) != 0) {

                    if (viewModel != null) {
                        viewModelSecondaryEnabled = viewModel.getSecondaryEnabled();
                    }
                    updateRegistration(3, viewModelSecondaryEnabled);
                viewModelSecondaryEnabledGet = ViewDataBinding.safeUnbox(viewModelSecondaryEnabled != null ? viewModelSecondaryEnabled.get() : null);
            }
            if ((dirtyFlags & 0x70L) != 0) {

                    if (viewModel != null) {
                        viewModelTertiaryEnabled = viewModel.getTertiaryEnabled();
                    }
                    updateRegistration(4, viewModelTertiaryEnabled);
                viewModelTertiaryEnabledGet = ViewDataBinding.safeUnbox(viewModelTertiaryEnabled != null ? viewModelTertiaryEnabled.get() : null);
            }
        }
        // Pairing applied here: bottomSwitch follows the secondary field, surfaceSwitch the
        // primary, masterOffSwitch the fourth and masterSwitch the tertiary.
        if ((dirtyFlags & 0x68L) != 0) {
            CompoundButtonBindingAdapter.setChecked(this.bottomSwitch, viewModelSecondaryEnabledGet);
        }
        // The listeners never change, so they are set only on a full rebind. surfaceRow gets
        // callback 1, bottomRow 2, showFromBottomRow 3 and showFromSurfaceRow 4.
        if ((dirtyFlags & 0x40L) != 0) {
            this.bottomRow.setOnClickListener(mCallback2);
            this.surfaceRow.setOnClickListener(mCallback1);
            this.showFromBottomRow.setOnClickListener(mCallback3);
            this.showFromSurfaceRow.setOnClickListener(mCallback4);
        }
        if ((dirtyFlags & 0x64L) != 0) {
            CompoundButtonBindingAdapter.setChecked(this.surfaceSwitch, viewModelPrimaryEnabledGet);
        }
        if ((dirtyFlags & 0x62L) != 0) {
            CompoundButtonBindingAdapter.setChecked(this.masterOffSwitch, viewModelFourthEnabledGet);
        }
        if ((dirtyFlags & 0x61L) != 0) {
            this.masterOffContainer.setVisibility(viewModelVisibilityGet);
        }
        if ((dirtyFlags & 0x70L) != 0) {
            CompoundButtonBindingAdapter.setChecked(this.masterSwitch, viewModelTertiaryEnabledGet);
        }
    }

    /**
     * Receives each row tap with the source id its listener was built with: 1 calls enable, 2
     * disable, 3 toggleFourth and 4 toggleTertiary. The model is read fresh at each tap, and a tap
     * while it is null is ignored. No checkbox is changed here; their state comes only from the
     * model's fields.
     */
    @Override
    public final void _internalCallbackOnClick(int sourceId, View view) {
        switch(sourceId) {
            case 1: {
                FishDepthsSettingsActivityViewModel viewModel = mViewModel;
                if (viewModel != null) {
                    viewModel.enable();
                }
                break;
            }
            case 2: {
                FishDepthsSettingsActivityViewModel viewModel = mViewModel;
                if (viewModel != null) {
                    viewModel.disable();
                }
                break;
            }
            case 3: {
                FishDepthsSettingsActivityViewModel viewModel = mViewModel;
                if (viewModel != null) {
                    viewModel.toggleFourth();
                }
                break;
            }
            case 4: {
                FishDepthsSettingsActivityViewModel viewModel = mViewModel;
                if (viewModel != null) {
                    viewModel.toggleTertiary();
                }
                break;
            }
            default:
                break;
        }
    }
}
