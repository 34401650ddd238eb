package eu.eldenia.app.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;

/**
 * class that creates a customized AlertDialog from a given context
 */
public class DeeperAlertDialogBuilder {


    private int titleId = -1;

    private int messageId = -1;

    private int positiveTextId = -1;
    private int negativeTextId = -1;
    private int neutralTextId = -1;

    private DialogInterface.OnClickListener positiveListener;
    private DialogInterface.OnClickListener negativeListener;
    private DialogInterface.OnClickListener neutralListener;

    private boolean cancelable;

    private Context context;

    /**
     * constructor taking the context
     *
     * @param context context where the dialog is shown (e.g Activity)
     */
    public DeeperAlertDialogBuilder(Context context) {
        this.context = context;

    }


    /**
     * builds the dialog builder. Note: positive, negative or neutral button will only be set if listener is defined.
     *
     * @return ready to use builder
     */
    public AlertDialog.Builder build() {

        //create a themed context
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context,
                android.R.style.Theme_Holo_Dialog));

        if (titleId != -1) {
            builder.setTitle(titleId);
        }

        if (messageId != -1) {
            builder.setMessage(messageId);
        }

        if (positiveListener != null) {
            builder.setPositiveButton(positiveTextId, positiveListener);
        }

        if (negativeListener != null) {
            builder.setNegativeButton(negativeTextId, negativeListener);
        }

        if (neutralListener != null) {
            builder.setNeutralButton(neutralTextId, neutralListener);
        }


        builder.setCancelable(cancelable);

        return builder;
    }

    /**
     * sets the dialog title using a resId
     *
     * @param titleId resource id
     * @return return same instance for method chaining
     */
    public DeeperAlertDialogBuilder setTitle(int titleId) {
        this.titleId = titleId;
        return this;
    }

    /**
     * sets the dialog message using a resId
     *
     * @param messageId resource id
     * @return return same instance for method chaining
     */
    public DeeperAlertDialogBuilder setMessage(int messageId) {
        this.messageId = messageId;
        return this;
    }


    /**
     * sets the dialog positive button text using resId and listener for click
     *
     * @param positiveTextId resource id
     * @param positiveListener click callback
     * @return return same instance for method chaining
     */
    public DeeperAlertDialogBuilder setPositiveButton(int positiveTextId, DialogInterface.OnClickListener positiveListener) {
        this.positiveTextId = positiveTextId;
        this.positiveListener = positiveListener;
        return this;
    }

    /**
     * sets the dialog negative button text using resId and listener for click
     *
     * @param negativeTextId resource id
     * @param negativeListener click callback
     * @return return same instance for method chaining
     */
    public DeeperAlertDialogBuilder setNegativeButton(int negativeTextId, DialogInterface.OnClickListener negativeListener) {
        this.negativeTextId = negativeTextId;
        this.negativeListener = negativeListener;
        return this;
    }

    /**
     * sets the dialog neutral button text using resId and listener for click
     *
     * @param neutralTextId resource id
     * @param neutralListener click callback
     * @return return same instance for method chaining
     */
    public DeeperAlertDialogBuilder setNeutralButton(int neutralTextId, DialogInterface.OnClickListener neutralListener) {
        this.neutralTextId = neutralTextId;
        this.neutralListener = neutralListener;
        return this;
    }

    /**
     * sets the dialog cancelable state
     *
     * @param cancelable true,false
     * @return return same instance for method chaining
     */
    public DeeperAlertDialogBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }
}
