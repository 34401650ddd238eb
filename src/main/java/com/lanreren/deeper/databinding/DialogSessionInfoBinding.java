/*
 * Keeps a dialog's scroll-view layout in step with a SessionInfoDialogViewModel. Seven views are
 * fed from plain getters, which are read only when the model is replaced. Seven observable fields
 * each drive one more view and are watched through listener slots 0 to 6. setViewModel,
 * invalidateAll and the field-change handlers never touch views: they only set bits in mDirtyFlags
 * and ask for a rebind. executeBindings later takes and clears those bits under the object lock
 * and updates only the views whose masks match. Bit 0x80 marks a new model and 0x100 a full
 * rebind, and both are part of every mask, so either one refreshes every bound view.
 */
package com.lanreren.deeper.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ObservableField;
import android.databinding.ObservableInt;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.ImageViewBindingAdapter;
import android.databinding.adapters.TextViewBindingAdapter;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lanreren.deeper.R;

import eu.eldenia.app.ui.model.SessionInfoDialogViewModel;

public class DialogSessionInfoBinding extends ViewDataBinding {

    private static final IncludedLayouts sIncludes = null;
    /**
     * Maps layout ids to slots 15 to 18 of the bindings array, for views that have an id but no
     * bound expression; executeBindings never writes to those views.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.imageViewDivider1, 15);
        sViewsWithIds.put(R.id.trip_validator_response_status_text, 16);
        sViewsWithIds.put(R.id.imageViewDivider2, 17);
        sViewsWithIds.put(R.id.imageViewDivider3, 18);
    }
    // views
    public final ImageView imageViewDivider1;
    public final ImageView imageViewDivider2;
    public final ImageView imageViewDivider3;
    private final ScrollView mboundView0;
    public final TextView nameText;
    public final TextView primaryText;
    public final TextView secondaryText;
    public final TextView statusText;
    public final ProgressBar progressBar;
    public final TextView validatorText;
    public final TextView countText;
    public final TextView dateText;
    public final ImageView iconImage;
    public final TextView typeText;
    public final ImageView logoImage;
    public final TextView valueText;
    public final TextView detailText;
    public final TextView extraText;
    public final TextView responseStatusText;
    // variables
    private SessionInfoDialogViewModel mViewModel;

    // bits 0-6: observable fields, 0x80: view model, 0x100: full rebind
    private long mDirtyFlags = -1L;

    /**
     * Looks up all 19 slots of the inflated tree once, casts each one to its view type and clears
     * the tag on each bound view. The 7 passed to super is the number of observable slots that
     * onFieldChange handles (0 to 6).
     */
    public DialogSessionInfoBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 7);
        final Object[] bindings = mapBindings(bindingComponent, root, 19, sIncludes, sViewsWithIds);
        this.imageViewDivider1 = (ImageView) bindings[15];
        this.imageViewDivider2 = (ImageView) bindings[17];
        this.imageViewDivider3 = (ImageView) bindings[18];
        this.mboundView0 = (ScrollView) bindings[0];
        this.mboundView0.setTag(null);
        this.nameText = (TextView) bindings[4];
        this.nameText.setTag(null);
        this.primaryText = (TextView) bindings[6];
        this.primaryText.setTag(null);
        this.secondaryText = (TextView) bindings[3];
        this.secondaryText.setTag(null);
        this.statusText = (TextView) bindings[13];
        this.statusText.setTag(null);
        this.progressBar = (ProgressBar) bindings[14];
        this.progressBar.setTag(null);
        this.validatorText = (TextView) bindings[12];
        this.validatorText.setTag(null);
        this.countText = (TextView) bindings[9];
        this.countText.setTag(null);
        this.dateText = (TextView) bindings[7];
        this.dateText.setTag(null);
        this.iconImage = (ImageView) bindings[1];
        this.iconImage.setTag(null);
        this.typeText = (TextView) bindings[5];
        this.typeText.setTag(null);
        this.logoImage = (ImageView) bindings[2];
        this.logoImage.setTag(null);
        this.valueText = (TextView) bindings[8];
        this.valueText.setTag(null);
        this.detailText = (TextView) bindings[11];
        this.detailText.setTag(null);
        this.extraText = (TextView) bindings[10];
        this.extraText.setTag(null);
        // Found through sViewsWithIds and only exposed to callers; no binding step writes to it.
        this.responseStatusText = (TextView) bindings[16];
        // Ending with invalidateAll replaces the starting -1 with the full-rebind bit, so the
        // first pass fills every view and registers all seven field listeners.
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Assigning instead of OR-ing loses nothing, because 0x100 is inside every mask that
            // executeBindings tests, so any bit it overwrites would be refreshed anyway.
            mDirtyFlags = 0x100L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any set bit, including the initial -1, means executeBindings still has work to do.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Only variable id 10 is accepted; any other id returns false, telling the caller this
        // binding has no such variable. A value of the wrong type fails the cast with
        // ClassCastException.
        if (variableId == 10) {
            setViewModel((SessionInfoDialogViewModel) variable);
            return true;
        }
        return false;
    }

    /**
     * Stores the model before raising bit 0x80, so the next pass reads it. Since 0x80 is in every
     * mask, all views are refreshed and all seven slots are re-registered against the new model's
     * fields. A null model is accepted; the next pass then sets texts and images to null and the
     * progress visibility to 0.
     */
    public void setViewModel(SessionInfoDialogViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x80L;
        }
        notifyPropertyChanged(10);
        super.requestRebind();
    }

    /**
     * localFieldId is the slot given to updateRegistration in executeBindings: 0 icon, 1 details,
     * 2 user info, 3 response code, 4 metadata, 5 response body, 6 progress visibility. Each
     * handler sets the bit with the same position (0x1 up to 0x40). Unknown slots return false, so
     * no rebind follows.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onIconChanged((ObservableField<Drawable>) object, fieldId);
            case 1 :
                return onTitleChanged((ObservableField<String>) object, fieldId);
            case 2 :
                return onSubtitleChanged((ObservableField<String>) object, fieldId);
            case 3 :
                return onDetailChanged((ObservableField<String>) object, fieldId);
            case 4 :
                return onSummaryChanged((ObservableField<String>) object, fieldId);
            case 5 :
                return onNoteChanged((ObservableField<String>) object, fieldId);
            case 6 :
                return onVisibilityChanged((ObservableInt) object, fieldId);
        }
        return false;
    }
    /**
     * Only fieldId 0, which an observable reports when its whole value changes, marks the slot
     * dirty; any other id returns false and causes no rebind.
     */
    private boolean onIconChanged(ObservableField<Drawable> ViewModelIcon, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onTitleChanged(ObservableField<String> ViewModelTitle, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onSubtitleChanged(ObservableField<String> ViewModelSubtitle, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onDetailChanged(ObservableField<String> ViewModelDetail, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onSummaryChanged(ObservableField<String> ViewModelSummary, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onNoteChanged(ObservableField<String> ViewModelNote, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x40 later limits the update to the progress bar's visibility alone.
     */
    private boolean onVisibilityChanged(ObservableInt ViewModelVisibility, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Copies and zeroes the flags inside the lock so the view updates run outside it. A change
        // reported while the views are being set raises new bits, which are kept for the next pass
        // instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String viewModelDetail = null;
        int viewModelSessionMode = 0;
        java.lang.String viewModelTypeLabel = null;
        java.lang.String viewModelTitle = null;
        android.graphics.drawable.Drawable viewModelStatusIcon = null;
        android.graphics.drawable.Drawable viewModelIcon = null;
        java.lang.String viewModelResponseCode = null;
        java.lang.String viewModelResponseBody = null;
        // Reads mViewModel once into a local, so every getter in this pass sees the same model
        // even if setViewModel runs meanwhile.
        eu.eldenia.app.ui.model.SessionInfoDialogViewModel viewModel = mViewModel;
        java.lang.String viewModelText = null;
        java.lang.String viewModelSubtitle = null;
        java.lang.String viewModelDetails = null;
        java.lang.String viewModelMetaData = null;
        java.lang.String viewModelUserInfo = null;
        int viewModelVisibility = 0;

        // 0x1ff covers all nine bits. Example: if only the icon changed, dirtyFlags is 0x1. Then
        // 0x1 & 0x180 is zero, so the plain getters are skipped, while 0x1 & 0x181 is nonzero, so
        // only the icon is read; every other mask gives zero.
        if ((dirtyFlags & 0x1ffL) != 0) {

            // These getters are not observable, so they are re-read only when the model is
            // replaced (0x80) or on a full rebind (0x100).
            if ((dirtyFlags & 0x180L) != 0) {

                    // With a null model these locals keep null and 0, and the views fed from them
                    // are blanked below.
                    if (viewModel != null) {
                        viewModelDetail = viewModel.getDurationText();
                        viewModelTitle = viewModel.getCreatedDate();
                        viewModelText = viewModel.getText();
                        viewModelSubtitle = viewModel.getFileId();
                        viewModelSessionMode = viewModel.getSessionMode();
                        viewModelTypeLabel = viewModel.getTypeLabel();
                        viewModelStatusIcon = viewModel.getStatusIcon();
                }
            }
            if ((dirtyFlags & 0x181L) != 0) {
                    ObservableField<Drawable> viewModelIconField = null;
                    if (viewModel != null) {
                        viewModelIconField = viewModel.getIcon();
                    }
                    // Re-registers slot 0 on the field just obtained, so after a model change the
                    // listener follows the new model's field; with a null model there is nothing
                    // left to watch in that slot.
                    updateRegistration(0, viewModelIconField);
                // A missing field leaves the drawable null, which clears iconImage.
                if (viewModelIconField != null) {
                    viewModelIcon = viewModelIconField.get();
                }
            }
            if ((dirtyFlags & 0x182L) != 0) {
                    ObservableField<String> viewModelDetailsField = null;
                    if (viewModel != null) {
                        viewModelDetailsField = viewModel.getDetails();
                    }
                    // Slot 1 watches the details field; its changes arrive as bit 0x2 and reach
                    // statusText.
                    updateRegistration(1, viewModelDetailsField);
                if (viewModelDetailsField != null) {
                    viewModelDetails = viewModelDetailsField.get();
                }
            }
            if ((dirtyFlags & 0x184L) != 0) {
                    ObservableField<String> viewModelUserInfoField = null;
                    if (viewModel != null) {
                        viewModelUserInfoField = viewModel.getUserInfo();
                    }
                    updateRegistration(2, viewModelUserInfoField);
                if (viewModelUserInfoField != null) {
                    viewModelUserInfo = viewModelUserInfoField.get();
                }
            }
            if ((dirtyFlags & 0x188L) != 0) {
                    ObservableField<String> viewModelResponseCodeField = null;
                    if (viewModel != null) {
                        viewModelResponseCodeField = viewModel.getResponseCode();
                    }
                    updateRegistration(3, viewModelResponseCodeField);
                if (viewModelResponseCodeField != null) {
                    viewModelResponseCode = viewModelResponseCodeField.get();
                }
            }
            if ((dirtyFlags & 0x190L) != 0) {
                    ObservableField<String> viewModelMetaDataField = null;
                    if (viewModel != null) {
                        viewModelMetaDataField = viewModel.getMetaData();
                    }
                    updateRegistration(4, viewModelMetaDataField);
                if (viewModelMetaDataField != null) {
                    viewModelMetaData = viewModelMetaDataField.get();
                }
            }
            if ((dirtyFlags & 0x1a0L) != 0) {
                    ObservableField<String> viewModelResponseBodyField = null;
                    if (viewModel != null) {
                        viewModelResponseBodyField = viewModel.getResponseBody();
                    }
                    updateRegistration(5, viewModelResponseBodyField);
                if (viewModelResponseBodyField != null) {
                    viewModelResponseBody = viewModelResponseBodyField.get();
                }
            }
            if ((dirtyFlags & 0x1c0L) != 0) {
                    ObservableInt viewModelVisibilityField = null;
                    if (viewModel != null) {
                        viewModelVisibilityField = viewModel.getProgressVisibility();
                    }
                    updateRegistration(6, viewModelVisibilityField);
                if (viewModelVisibilityField != null) {
                    // With no model or no field the value stays 0, which is View.VISIBLE, so the
                    // progress bar is shown.
                    viewModelVisibility = viewModelVisibilityField.get();
                }
            }
        }
        // Each view is written only under the mask of the value it uses, so a pass triggered by
        // one field leaves the other views untouched. Locals not read in this pass keep their
        // defaults but are never applied.
        if ((dirtyFlags & 0x180L) != 0) {
            TextViewBindingAdapter.setText(this.nameText, viewModelTitle);
            TextViewBindingAdapter.setText(this.primaryText, viewModelDetail);
            TextViewBindingAdapter.setText(this.secondaryText, viewModelSubtitle);
            this.countText.setText(viewModelSessionMode);
            TextViewBindingAdapter.setText(this.dateText, viewModelTypeLabel);
            TextViewBindingAdapter.setText(this.typeText, viewModelText);
            ImageViewBindingAdapter.setImageDrawable(this.logoImage, viewModelStatusIcon);
        }
        if ((dirtyFlags & 0x182L) != 0) {
            TextViewBindingAdapter.setText(this.statusText, viewModelDetails);
        }
        if ((dirtyFlags & 0x1c0L) != 0) {
            this.progressBar.setVisibility(viewModelVisibility);
        }
        if ((dirtyFlags & 0x190L) != 0) {
            TextViewBindingAdapter.setText(this.validatorText, viewModelMetaData);
        }
        if ((dirtyFlags & 0x181L) != 0) {
            // Runs for bit 0x1 or a model change, matching the block that read the icon field.
            ImageViewBindingAdapter.setImageDrawable(this.iconImage, viewModelIcon);
        }
        if ((dirtyFlags & 0x184L) != 0) {
            TextViewBindingAdapter.setText(this.valueText, viewModelUserInfo);
        }
        if ((dirtyFlags & 0x1a0L) != 0) {
            TextViewBindingAdapter.setText(this.detailText, viewModelResponseBody);
        }
        if ((dirtyFlags & 0x188L) != 0) {
            TextViewBindingAdapter.setText(this.extraText, viewModelResponseCode);
        }
    }

    /**
     * Uses the default DataBindingComponent held by DataBindingUtil.
     */
    public static DialogSessionInfoBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Inflates with no parent and without attaching, so the caller decides where the returned root
     * goes.
     */
    public static DialogSessionInfoBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(2131492949, null, false), bindingComponent);
    }

    public static DialogSessionInfoBinding bind(View view, DataBindingComponent bindingComponent) {
        // The root must carry the layout tag this class was built for. Any other view, including
        // one with no tag, throws RuntimeException before a binding is created.
        if (!"layout/dialog_session_info_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new DialogSessionInfoBinding(bindingComponent, view);
    }
}
