package eu.eldenia.app.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;

import com.lanreren.deeper.R;

/**
 * A create picture dialog Fragment
 */
public class AddPictureDialog extends AbstractDialog {

    /**
     * creates a new fragment instance and shows the dialog
     *
     * @param fragmentManager the fragment manager that takes controll of displaying the dialog
     */
    public static void showDialog(FragmentManager fragmentManager) {
        AddPictureDialog dialog = new AddPictureDialog();
        dialog.show(fragmentManager, AddPictureDialog.class.getSimpleName());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = createBuilder(getActivity());
        builder.setCancelable(true);

        builder.setMessage(R.string.add_picture);

        builder.setNeutralButton(R.string.from_camera, (di, i) -> AddPictureDialog.this.pickFromCamera(di, i));

        builder.setPositiveButton(R.string.from_library, (di, i) -> AddPictureDialog.this.pickFromLibrary(di, i));

        return builder.create();
    }

    /**
     * listener which is only called when user has decided to take a picture with the camera
     *
     * @param dialog Reference to the Dialog
     * @param which ignored
     */
    private void pickFromCamera(DialogInterface dialog, int which) {

        try {
            OnAddPicture activity = (OnAddPicture) getActivity();
            activity.onCameraRequested();
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString() + " must implement " + OnAddPicture.class.getSimpleName());
        }
        dialog.dismiss();
    }

    /**
     * listener which is only called when user has decided to pick a picture from the local library
     *
     * @param dialog Reference to the Dialog
     * @param which ignored
     */
    private void pickFromLibrary(final DialogInterface dialog, int which) {

        try {
            OnAddPicture activity = (OnAddPicture) getActivity();
            activity.onLibraryRequested();
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString() + " must implement " + OnAddPicture.class.getSimpleName());
        }

        dialog.dismiss();
    }

    /**
     * callback to chosen for invoking activity
     */
    public interface OnAddPicture {

        /**
         * user decided to take a picture.
         */
        void onCameraRequested();

        /**
         * user decided to pick a picture from the local library
         */
        void onLibraryRequested();
    }
}
