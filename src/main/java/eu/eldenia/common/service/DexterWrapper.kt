/*
 * Base class for requesting a set of runtime permissions through Dexter and reacting to the result
 * with dialogs. requestPermissions stores a weak activity reference and the action to run, then
 * dispatchPermissionRequest asks Dexter for getPermissions() with this object as the listener.
 * When Dexter calls back, a rationale request shows a dialog whose buttons continue or cancel the
 * request. Any permanent denial shows a dialog that can open the app's settings page, and a full
 * grant runs the stored action. Subclasses supply the permissions and may override the getters to
 * give the dialog icon and texts.
 */
package eu.eldenia.common.service

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.support.annotation.DrawableRes
import android.support.annotation.StringRes
import com.elvishew.xlog.XLog
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import java.lang.ref.WeakReference

abstract class DexterWrapper(private var activityRef: WeakReference<Activity>?) : MultiplePermissionsListener {

    @DrawableRes
    open fun getIcon(): Int {
        return iconRes
    }

    @StringRes
    open fun getTitle(): Int {
        return titleRes
    }

    @StringRes
    open fun getRationaleMessage(): Int {
        return rationaleMessageRes
    }

    open fun setRationaleMessage(@StringRes message: Int) {
        rationaleMessageRes = message
    }

    @StringRes
    open fun getDeniedMessage(): Int {
        return deniedMessageRes
    }

    open fun setDeniedMessage(@StringRes message: Int) {
        deniedMessageRes = message
    }

    @StringRes
    open fun getRationalePositive(): Int {
        return rationalePositiveRes
    }

    @StringRes
    open fun getDeniedPositive(): Int {
        return deniedPositiveRes
    }

    @StringRes
    open fun getNegative(): Int {
        return negativeRes
    }

    /**
     * Set by requestPermissions and run only when every requested permission is granted.
     */
    private var grantedAction: Runnable? = null

    /**
     * -1 marks an unset resource; showDialog leaves out the icon, title and message while they are
     * still -1.
     */
    @DrawableRes
    private var iconRes: Int = -1

    @StringRes
    private var titleRes: Int = -1

    @StringRes
    private var rationaleMessageRes: Int = -1

    @StringRes
    private var deniedMessageRes: Int = -1

    @StringRes
    private var rationalePositiveRes: Int = -1

    @StringRes
    private var deniedPositiveRes: Int = -1

    @StringRes
    private var negativeRes: Int = -1

    abstract fun getPermissions(): List<String>

    /**
     * A null activity makes this a no-op. Otherwise the new reference and action replace any
     * earlier ones before the request goes out.
     */
    fun requestPermissions(activity: Activity?, action: Runnable?) {
        activity?.run {
            activityRef = WeakReference(activity)
            grantedAction = action
            dispatchPermissionRequest()
        }
    }

    /**
     * A permanent denial wins: the action does not run even if other permissions were granted. If
     * some permissions are denied but none permanently, nothing happens.
     */
    override fun onPermissionsChecked(report: MultiplePermissionsReport) {
        if (report.isAnyPermissionPermanentlyDenied) {
            showPermanentlyDeniedDialog()
            return
        }

        if (report.areAllPermissionsGranted()) {
            if (grantedAction != null) {
                grantedAction?.run()
            } else {
                XLog.e("Action not set")
            }
            return
        }

    }

    /**
     * The dialog is not cancelable, so the token is settled by a button: the positive one
     * continues the request and the negative one cancels it.
     */
    override fun onPermissionRationaleShouldBeShown(
        permissions: List<PermissionRequest>,
        token: PermissionToken
    ) {
        showRationaleDialog(token)
    }

    private fun showRationaleDialog(token: PermissionToken) {
        // If the activity has already been collected, no dialog is shown and the token is left
        // unresolved.
        activityRef?.run {
            this.get()?.let { activity ->
                showDialog(
                        activity,
                        getIcon(),
                        getTitle(),
                        getRationaleMessage(),
                        getRationalePositive(),
                        DialogInterface.OnClickListener { dialog, way ->
                            token.continuePermissionRequest()
                            dialog.dismiss()
                        },
                        getNegative(),
                        DialogInterface.OnClickListener { dialog, way ->
                            token.cancelPermissionRequest()
                            dialog.dismiss()
                        })
            }
        }
    }

    private fun showPermanentlyDeniedDialog() {
        activityRef?.run {
            this.get()?.let { activity ->
                showDialog(
                        activity,
                        getIcon(),
                        getTitle(),
                        getDeniedMessage(),
                        getDeniedPositive(),
                        DialogInterface.OnClickListener { dialog, way ->
                            dialog.dismiss()
                            // Opens the system details page for this package so the user can grant
                            // the permission there by hand.
                            val intent = Intent()
                            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                            intent.data = Uri.fromParts("package", activity.packageName, null)
                            activity.startActivity(intent)
                        },
                        getNegative(),
                        DialogInterface.OnClickListener { dialog, way ->
                            dialog.dismiss()
                        })
            }
        }
    }

    /**
     * Protected so that subclasses can send the request again with the stored activity; it does
     * nothing when the reference is null or cleared.
     */
    protected fun dispatchPermissionRequest() {
        activityRef?.run {
            this.get()?.let {
                Dexter.withActivity(it)
                    .withPermissions(getPermissions())
                    .withListener(this@DexterWrapper)
                    .check()
            }
        }
    }

    private fun showDialog(
            activity: Activity,
            @DrawableRes iconRes: Int,
            @StringRes titleRes: Int,
            @StringRes messageRes: Int,
            @StringRes positiveRes: Int,
            positiveListener: DialogInterface.OnClickListener?,
            @StringRes negativeRes: Int,
            negativeListener: DialogInterface.OnClickListener?
    ) {
        val builder = AlertDialog.Builder(activity)
        // Back presses and outside taps cannot close the dialog, so the user has to pick a button.
        builder.setCancelable(false)

        if (iconRes != -1) {
            builder.setIcon(iconRes)
        }

        if (titleRes != -1) {
            builder.setTitle(titleRes)
        }

        if (messageRes != -1) {
            builder.setMessage(messageRes)
        }

        // Buttons are added only when a listener is given; both callers pass listeners, so both
        // buttons always appear.
        if (positiveListener != null) {
            builder.setPositiveButton(if (positiveRes != -1) positiveRes else android.R.string.ok, positiveListener)
        }

        if (negativeListener != null) {
            builder.setNegativeButton(if (negativeRes != -1) negativeRes else android.R.string.cancel, negativeListener)
        }

        builder.show()
    }
}
