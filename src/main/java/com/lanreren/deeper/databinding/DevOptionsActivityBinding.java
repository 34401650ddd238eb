/*
 * Connects the developer-options screen to its view model in both directions. The constructor
 * pulls 24 views out of the inflated layout and creates six click callbacks, all routed through
 * _internalCallbackOnClick, which calls a toggle or reset method on the view model. The view
 * model's observables are watched as local fields 0 to 5, and a change sets a bit in mDirtyFlags
 * and requests a rebind. executeBindings later reads and clears those bits and copies only the
 * affected values into the check boxes, the level text and the host spinner. Spinner selections
 * flow back into the host observable through hostSelectionListener.
 */
package com.lanreren.deeper.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.InverseBindingListener;
import android.databinding.ObservableField;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.AbsSpinnerBindingAdapter;
import android.databinding.adapters.AdapterViewBindingAdapter;
import android.databinding.adapters.CompoundButtonBindingAdapter;
import android.databinding.adapters.TextViewBindingAdapter;
import android.databinding.generated.callback.OnClickListener;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lanreren.deeper.R;

import eu.eldenia.app.ui.model.DevOptionsActivityViewModel;
import eu.eldenia.app.ui.model.VarunaHostObservable;

/**
 * Implements the callback listener interface, so every click callback created in the constructor
 * reports back to this binding with its numeric id.
 */
public class DevOptionsActivityBinding extends ViewDataBinding implements OnClickListener.Listener {

    /**
     * No included sub-layouts are passed to mapBindings.
     */
    private static final ViewDataBinding.IncludedLayouts includedLayouts = null;

    /**
     * Maps views without binding expressions by resource id to slots 13 to 23 of the array built
     * by mapBindings. Slots 0 to 12 hold the views that carry bindings, and the constructor clears
     * their tags.
     */
    private static final SparseIntArray viewIdToIndex = new SparseIntArray();

    static {
        viewIdToIndex.put(R.id.textView, 13);
        viewIdToIndex.put(R.id.showGpsAccuracyTextView, 14);
        viewIdToIndex.put(R.id.showSignalStrengthTextView, 15);
        viewIdToIndex.put(R.id.connectOnStartTextView, 16);
        viewIdToIndex.put(R.id.couchbaseDebugFieldTextView, 17);
        viewIdToIndex.put(R.id.couchbaseDebugField2, 18);
        viewIdToIndex.put(R.id.staticUploadTextView, 19);
        viewIdToIndex.put(R.id.useDevVarunaHostLayout, 20);
        viewIdToIndex.put(R.id.backendHostTextView, 21);
        viewIdToIndex.put(R.id.devLoggingTextView, 22);
        viewIdToIndex.put(R.id.devLoggingCheckBox, 23);
    }

    // views
    public final Spinner hostSpinner;

    public final TextView backendHostTextView;

    public final RelativeLayout connectOnStartLayout;

    public final TextView connectOnStartTextView;

    public final CheckBox connectOnStartCheckBox;

    public final RelativeLayout gpsAccuracyLayout;

    public final RelativeLayout couchbaseDebugLayout;

    public final TextView couchbaseDebugFieldTextView;

    public final CheckBox couchbaseDebugCheckBox;

    public final RelativeLayout signalStrengthLayout;

    public final CheckBox devLoggingCheckBox;

    public final TextView devLoggingTextView;

    private final ScrollView rootScrollView;

    private final Button actionButton;

    private final TextView uploadIntervalTextView;

    public final RelativeLayout autoConnectLayout;

    public final TextView showGpsAccuracyTextView;

    public final CheckBox gpsAccuracyCheckBox;

    public final RelativeLayout staticUploadLayout;

    public final TextView showSignalStrengthTextView;

    public final CheckBox signalStrengthCheckBox;

    public final TextView staticUploadTextView;

    public final TextView textView;

    public final RelativeLayout useDevVarunaHostLayout;

    // variables
    private DevOptionsActivityViewModel viewModel;

    // listeners
    private final View.OnClickListener buttonClickListener;

    private final View.OnClickListener gpsClickListener;

    private final View.OnClickListener hostClickListener;

    private final View.OnClickListener signalClickListener;

    private final View.OnClickListener autoClickListener;

    private final View.OnClickListener uploadClickListener;

    /**
     * Writes the spinner position back into the host observable when the user picks an item.
     * Nothing is stored while the view model or its host observable is null. It is attached to the
     * spinner during the full-refresh pass of executeBindings.
     */
    private InverseBindingListener hostSelectionListener = new InverseBindingListener() {

        @Override
        public void onChange() {
            int hostSelectionIndex = hostSpinner.getSelectedItemPosition();
            VarunaHostObservable viewModelVarunaHost = null;
            DevOptionsActivityViewModel viewModel = DevOptionsActivityBinding.this.viewModel;
            boolean viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {
                viewModelVarunaHost = viewModel.getVarunaHost();
                boolean viewModelVarunaHostJavaLangObjectNull = (viewModelVarunaHost) != (null);
                if (viewModelVarunaHostJavaLangObjectNull) {
                    viewModelVarunaHost.setSelectedIndex(hostSelectionIndex);
                }
            }
        }
    };

    // Bit set of bindings that need to be re-executed
    private long mDirtyFlags = -1L;

    public DevOptionsActivityBinding(DataBindingComponent bindingComponent, View root) {
        // 6 is the number of observable slots, matching the local field ids 0 to 5 used by
        // updateRegistration and onFieldChange.
        super(bindingComponent, root, 6);
        // 24 is the size of the view array. Each cast below relies on the layout placing that view
        // type at that slot.
        final Object[] bindings = mapBindings(bindingComponent, root, 24, includedLayouts, viewIdToIndex);
        this.hostSpinner = (Spinner) bindings[11];
        this.hostSpinner.setTag(null);
        this.backendHostTextView = (TextView) bindings[21];
        this.connectOnStartLayout = (RelativeLayout) bindings[5];
        this.connectOnStartLayout.setTag(null);
        this.connectOnStartTextView = (TextView) bindings[16];
        this.connectOnStartCheckBox = (CheckBox) bindings[6];
        this.connectOnStartCheckBox.setTag(null);
        this.gpsAccuracyLayout = (RelativeLayout) bindings[7];
        this.gpsAccuracyLayout.setTag(null);
        this.couchbaseDebugLayout = (RelativeLayout) bindings[18];
        this.couchbaseDebugFieldTextView = (TextView) bindings[17];
        this.couchbaseDebugCheckBox = (CheckBox) bindings[8];
        this.couchbaseDebugCheckBox.setTag(null);
        this.signalStrengthLayout = (RelativeLayout) bindings[12];
        this.signalStrengthLayout.setTag(null);
        this.devLoggingCheckBox = (CheckBox) bindings[23];
        this.devLoggingTextView = (TextView) bindings[22];
        this.rootScrollView = (ScrollView) bindings[0];
        this.rootScrollView.setTag(null);
        this.actionButton = (Button) bindings[10];
        this.actionButton.setTag(null);
        this.uploadIntervalTextView = (TextView) bindings[9];
        this.uploadIntervalTextView.setTag(null);
        this.autoConnectLayout = (RelativeLayout) bindings[1];
        this.autoConnectLayout.setTag(null);
        this.showGpsAccuracyTextView = (TextView) bindings[14];
        this.gpsAccuracyCheckBox = (CheckBox) bindings[2];
        this.gpsAccuracyCheckBox.setTag(null);
        this.staticUploadLayout = (RelativeLayout) bindings[3];
        this.staticUploadLayout.setTag(null);
        this.showSignalStrengthTextView = (TextView) bindings[15];
        this.signalStrengthCheckBox = (CheckBox) bindings[4];
        this.signalStrengthCheckBox.setTag(null);
        this.staticUploadTextView = (TextView) bindings[19];
        this.textView = (TextView) bindings[13];
        this.useDevVarunaHostLayout = (RelativeLayout) bindings[20];
        // Tags the root view so the binding can be found again from it.
        setRootTag(root);
        // listeners
        buttonClickListener = new OnClickListener(this, 5);
        gpsClickListener = new OnClickListener(this, 4);
        hostClickListener = new OnClickListener(this, 3);
        signalClickListener = new OnClickListener(this, 2);
        autoClickListener = new OnClickListener(this, 1);
        uploadClickListener = new OnClickListener(this, 6);
        // Schedules the first full binding pass, which also attaches these listeners.
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Overwrites any pending bits with the full-refresh bit. Every mask in executeBindings
            // contains 0x100, so the next pass re-reads every value and re-attaches the listeners.
            mDirtyFlags = 0x100L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any set bit means a rebind is still pending, including one left by a change that
            // arrived during a pass.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public void setViewModel(DevOptionsActivityViewModel viewModel) {
        // The model is stored before the bit is set, so the scheduled pass reads the new one. Bit
        // 0x40 is in every value mask, so all values are re-read and the registrations move to the
        // new model's observables.
        this.viewModel = viewModel;
        synchronized (this) {
            mDirtyFlags |= 0x40L;
        }
        // 10 is the same variable id that setVariable accepts.
        notifyPropertyChanged(10);
        super.requestRebind();
    }

    public DevOptionsActivityViewModel getViewModel() {
        return viewModel;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Any other variable id is refused, which tells the caller that this layout does not use
        // it.
        if (variableId != 10) {
            return false;
        }
        setViewModel((DevOptionsActivityViewModel) variable);
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot given to updateRegistration in executeBindings. Slot 0 is
        // optionFour, 1 optionOne, 2 optionLevel, 3 the host observable, 4 optionTwo and 5
        // optionThree. Returning true makes the base class schedule a rebind.
        switch (localFieldId) {
            case 0:
                return onConnectOnStartChanged((ObservableField<Boolean>) object, fieldId);
            case 1:
                return onCouchbaseDebugChanged((ObservableField<Boolean>) object, fieldId);
            case 2:
                return onUploadIntervalChanged((ObservableField<Integer>) object, fieldId);
            case 3:
                return onHostChanged((VarunaHostObservable) object, fieldId);
            case 4:
                return onGpsAccuracyChanged((ObservableField<Boolean>) object, fieldId);
            case 5:
                return onSignalStrengthChanged((ObservableField<Boolean>) object, fieldId);
        }
        return false;
    }
    private boolean onConnectOnStartChanged(ObservableField<Boolean> object, int fieldId) {
        // fieldId 0 means the whole observable changed. Other property ids are ignored for this
        // field.
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onCouchbaseDebugChanged(ObservableField<Boolean> object, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onUploadIntervalChanged(ObservableField<Integer> object, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onHostChanged(VarunaHostObservable object, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == 6) {
            synchronized (this) {
                mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }
    private boolean onGpsAccuracyChanged(ObservableField<Boolean> object, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onSignalStrengthChanged(ObservableField<Boolean> object, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // The bits are copied and cleared under the lock, so a change that arrives while views are
        // updated sets fresh bits and triggers another pass instead of being lost.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        DevOptionsActivityViewModel viewModel = this.viewModel;
        String[] hostObservableJavaLangObjectArrayNull = null;
        boolean viewModelOptionOneViewModelDevHostDisplayJavaLangObjectNull = false;
        Boolean optionOneViewModelDevHostDisplayOptionOneGet = null;
        Integer optionTextViewModelDevLevelDisplay = null;
        String optionTextViewModelDevLevelDisplayJavaLangObjectNull = null;
        boolean viewModelOptionTwoViewModelDevGpsAccuracyDisplayJavaLangObjectNull = false;
        Boolean optionTwoViewModelDevGpsAccuracyDisplayOptionTwoGet = null;
        int intValue = 0;
        boolean viewModelOptionThreeViewModelDevHandleBleErrorDisplayJavaLangObjectNull = false;
        Boolean optionThreeViewModelDevHandleBleErrorDisplayOptionThreeGet = null;
        int hostObservableGetSelectedIndex = 0;
        boolean viewModelOptionFourViewModelDevHostDisplayJavaLangObjectNull = false;
        Boolean optionFourViewModelDevHostDisplayOptionFourGet = null;

        // 0x1ff covers all nine bits, so nothing is read when no bit is set.
        if ((dirtyFlags & 0x1ffL) != 0) {


            // 0x141 combines full refresh, a replaced view model and a change to optionFour.
            // Example: toggling only optionFour gives dirtyFlags 0x1, and 0x1 & 0x141 is nonzero,
            // so this block runs while the other value blocks are skipped.
            if ((dirtyFlags & 0x141L) != 0) {
                    ObservableField<Boolean> optionFour = null;
                    if (viewModel != null) {
                        // read viewModel.optionFour
                        optionFour = viewModel.getOptionFour();
                    }
                    // Moves the change listener of slot 0 to the current observable, or drops it
                    // when the view model or the field is null.
                    updateRegistration(0, optionFour);


                    if (optionFour != null) {
                        // read viewModel.optionFour.get()
                        optionFourViewModelDevHostDisplayOptionFourGet = optionFour.get();
                    }

                // read ViewDataBinding.safeUnbox(viewModel.optionFour.get())
                viewModelOptionFourViewModelDevHostDisplayJavaLangObjectNull = ViewDataBinding.safeUnbox(optionFourViewModelDevHostDisplayOptionFourGet);
            }
            if ((dirtyFlags & 0x142L) != 0) {
                    ObservableField<Boolean> optionOne = null;
                    if (viewModel != null) {
                        // read viewModel.optionOne
                        optionOne = viewModel.getOptionOne();
                    }
                    updateRegistration(1, optionOne);


                    if (optionOne != null) {
                        // read viewModel.optionOne.get()
                        optionOneViewModelDevHostDisplayOptionOneGet = optionOne.get();
                    }

                // read ViewDataBinding.safeUnbox(viewModel.optionOne.get())
                viewModelOptionOneViewModelDevHostDisplayJavaLangObjectNull = ViewDataBinding.safeUnbox(optionOneViewModelDevHostDisplayOptionOneGet);
            }
            if ((dirtyFlags & 0x144L) != 0) {
                    ObservableField<Integer> optionLevel = null;
                    if (viewModel != null) {
                        // read viewModel.optionLevel
                        optionLevel = viewModel.getOptionLevel();
                    }
                    updateRegistration(2, optionLevel);


                    if (optionLevel != null) {
                        // read viewModel.optionLevel.get()
                        optionTextViewModelDevLevelDisplay = optionLevel.get();
                    }

                // read ViewDataBinding.safeUnbox(viewModel.optionLevel.get())
                intValue = ViewDataBinding.safeUnbox(optionTextViewModelDevLevelDisplay);


                // read Integer.toString(ViewDataBinding.safeUnbox(viewModel.optionLevel.get()))
                optionTextViewModelDevLevelDisplayJavaLangObjectNull = Integer.toString(intValue);
            }
            // 0x1c8 adds bit 0x80 to the host mask, because the selected index must be re-read
            // when only that property changes.
            if ((dirtyFlags & 0x1c8L) != 0) {
                    VarunaHostObservable varunaHost = null;
                    if (viewModel != null) {
                        // read viewModel.varunaHost
                        varunaHost = viewModel.getVarunaHost();
                    }
                    updateRegistration(3, varunaHost);


                    if (varunaHost != null) {
                        // read viewModel.varunaHost.selectedIndex
                        hostObservableGetSelectedIndex = varunaHost.getSelectedIndex();
                    }


                    // The host list is re-read only for a full refresh, a new view model or a
                    // whole-object change of the host observable. On a selection-only change it
                    // stays null, and setEntries below, gated by the same mask, does not run.
                    if ((dirtyFlags & 0x148L) != 0 && varunaHost != null) {
                        // read viewModel.varunaHost.hosts
                        hostObservableJavaLangObjectArrayNull = varunaHost.getHosts();
                    }
            }
            if ((dirtyFlags & 0x150L) != 0) {
                    ObservableField<Boolean> optionTwo = null;
                    if (viewModel != null) {
                        // read viewModel.optionTwo
                        optionTwo = viewModel.getOptionTwo();
                    }
                    updateRegistration(4, optionTwo);


                    if (optionTwo != null) {
                        // read viewModel.optionTwo.get()
                        optionTwoViewModelDevGpsAccuracyDisplayOptionTwoGet = optionTwo.get();
                    }

                // read ViewDataBinding.safeUnbox(viewModel.optionTwo.get())
                viewModelOptionTwoViewModelDevGpsAccuracyDisplayJavaLangObjectNull = ViewDataBinding.safeUnbox(optionTwoViewModelDevGpsAccuracyDisplayOptionTwoGet);
            }
            if ((dirtyFlags & 0x160L) != 0) {
                    ObservableField<Boolean> optionThree = null;
                    if (viewModel != null) {
                        // read viewModel.optionThree
                        optionThree = viewModel.getOptionThree();
                    }
                    updateRegistration(5, optionThree);


                    if (optionThree != null) {
                        // read viewModel.optionThree.get()
                        optionThreeViewModelDevHandleBleErrorDisplayOptionThreeGet = optionThree.get();
                    }

                // read ViewDataBinding.safeUnbox(viewModel.optionThree.get())
                viewModelOptionThreeViewModelDevHandleBleErrorDisplayJavaLangObjectNull = ViewDataBinding.safeUnbox(optionThreeViewModelDevHandleBleErrorDisplayOptionThreeGet);
            }
        }
        // Entries are applied before the selection, so the position is set against the current
        // list.
        if ((dirtyFlags & 0x148L) != 0) {
            AbsSpinnerBindingAdapter.setEntries(this.hostSpinner, hostObservableJavaLangObjectArrayNull);
        }
        if ((dirtyFlags & 0x1c8L) != 0) {
            AdapterViewBindingAdapter.setSelectedItemPosition(this.hostSpinner, hostObservableGetSelectedIndex);
        }
        if ((dirtyFlags & 0x100L) != 0) {
            // Only the reverse-binding listener is passed; the two item callbacks are null.
            AdapterViewBindingAdapter.setOnItemSelectedListener(this.hostSpinner, (AdapterViewBindingAdapter.OnItemSelected)null, (AdapterViewBindingAdapter.OnNothingSelected)null, hostSelectionListener);
            // Listeners are attached only on a full refresh. The connect-on-start layout gets id 3
            // (toggleOptionThree), the GPS accuracy layout id 4 (toggleOptionFour), the action
            // button id 5 (resetLevel) and the auto-connect layout id 1 (toggleOptionTwo).
            this.connectOnStartLayout.setOnClickListener(this.hostClickListener);
            this.gpsAccuracyLayout.setOnClickListener(this.gpsClickListener);
            // The signal-strength layout gets callback id 6, which calls toggleEnabled. The
            // static-upload layout below gets id 2, which calls toggleOptionOne.
            this.signalStrengthLayout.setOnClickListener(this.uploadClickListener);
            this.actionButton.setOnClickListener(this.buttonClickListener);
            this.autoConnectLayout.setOnClickListener(this.autoClickListener);
            this.staticUploadLayout.setOnClickListener(this.signalClickListener);
        }
        if ((dirtyFlags & 0x160L) != 0) {
            // The connect-on-start box shows optionThree, the value that callback id 3 on its
            // layout toggles.
            CompoundButtonBindingAdapter.setChecked(this.connectOnStartCheckBox, viewModelOptionThreeViewModelDevHandleBleErrorDisplayJavaLangObjectNull);
        }
        if ((dirtyFlags & 0x141L) != 0) {
            // The check box at slot 8 shows optionFour, the value that callback id 4 toggles.
            CompoundButtonBindingAdapter.setChecked(this.couchbaseDebugCheckBox, viewModelOptionFourViewModelDevHostDisplayJavaLangObjectNull);
        }
        if ((dirtyFlags & 0x144L) != 0) {
            // Shows the level as decimal text; for example, 3 becomes "3".
            TextViewBindingAdapter.setText(this.uploadIntervalTextView, optionTextViewModelDevLevelDisplayJavaLangObjectNull);
        }
        if ((dirtyFlags & 0x150L) != 0) {
            // The GPS accuracy box shows optionTwo, which callback id 1 from the auto-connect
            // layout toggles.
            CompoundButtonBindingAdapter.setChecked(this.gpsAccuracyCheckBox, viewModelOptionTwoViewModelDevGpsAccuracyDisplayJavaLangObjectNull);
        }
        if ((dirtyFlags & 0x142L) != 0) {
            // The signal-strength box shows optionOne, which callback id 2 from the static-upload
            // layout toggles.
            CompoundButtonBindingAdapter.setChecked(this.signalStrengthCheckBox, viewModelOptionOneViewModelDevHostDisplayJavaLangObjectNull);
        }
    }
    // Listener Stub Implementations
    @Override
    public final void _internalCallbackOnClick(int sourceId, View view) {
        // Clicks that arrive before a view model is set are ignored for every id.
        final boolean viewModelJavaLangObjectNull = viewModel != null;
        switch(sourceId) {
            case 1: {
                if (viewModelJavaLangObjectNull) {


                    viewModel.toggleOptionTwo();
                }
                break;
            }
            case 2: {
                if (viewModelJavaLangObjectNull) {


                    viewModel.toggleOptionOne();
                }
                break;
            }
            case 3: {
                if (viewModelJavaLangObjectNull) {


                    viewModel.toggleOptionThree();
                }
                break;
            }
            case 4: {
                if (viewModelJavaLangObjectNull) {


                    viewModel.toggleOptionFour();
                }
                break;
            }
            case 5: {
                if (viewModelJavaLangObjectNull) {


                    viewModel.resetLevel();
                }
                break;
            }
            case 6: {
                if (viewModelJavaLangObjectNull) {


                    viewModel.toggleEnabled();
                }
                break;
            }
        }
    }
}
