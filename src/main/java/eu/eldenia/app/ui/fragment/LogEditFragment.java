package eu.eldenia.app.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lanreren.deeper.R;

import eu.eldenia.app.DeeperApplication;
import eu.eldenia.app.util.PhotoFilesUriCreator;
import eu.eldenia.data.couchbase.document.DocFactory;
import eu.eldenia.data.couchbase.document.DocFile;
import eu.eldenia.data.couchbase.document.DocFileStatus;
import eu.eldenia.data.couchbase.document.DocNote;
import eu.eldenia.data.service.location.locationProvider.LocationService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.GregorianCalendar;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Edits a note (log entry): its text and its photos; saved as a note document. Arguments:
 * {@code search_for_location} (take the phone's last location for the note), {@code new_photo} (a photo
 * file to start with), {@code note_id} (the saved note to edit), {@code created} (a new note's time, 0: now).
 * The host activity is its {@link OnLogEditListener}.
 */
public class LogEditFragment extends Fragment {

    public interface OnLogEditListener {
        void onLogEditClosed();

        void onLogSaved(DocNote log, boolean resetText, GregorianCalendar created);

        void onLogError(String error);

        /** The editor's text field finished an input action. */
        void onLogEditAction(Object object);

        /** The note was saved and the editor is done. */
        void onLogEditFinished(Object trigger);
    }

    private static final int TAKE_PHOTO = 15;
    private static final int PICK_PHOTO = 17;

    private EditText titleEdit;
    private TextView photosText;
    private final Set<DocFile> photos = new LinkedHashSet<>();
    private final GregorianCalendar created = new GregorianCalendar();
    private Location location;
    private File pendingPhoto;
    private DocNote editedNote;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_log_edit, container, false);
        titleEdit = view.findViewById(R.id.log_edit_title);
        photosText = view.findViewById(R.id.log_edit_photos);
        titleEdit.setOnEditorActionListener((v, actionId, event) -> {
            listener().onLogEditAction(v);
            return false;
        });
        view.findViewById(R.id.log_edit_save).setOnClickListener(v -> save());
        view.findViewById(R.id.log_edit_close).setOnClickListener(v -> listener().onLogEditClosed());

        Bundle args = getArguments();
        if (args != null && args.getLong("created") > 0) {
            created.setTimeInMillis(args.getLong("created"));
        }
        if (args != null && args.getString("note_id") != null) {
            editedNote = ((DeeperApplication) getActivity().getApplication()).getCouchbase().getNote(args.getString("note_id"));
            titleEdit.setText(editedNote.getText());
            if (editedNote.getPhotos() != null) {
                photos.addAll(editedNote.getPhotos());
            }
            created.setTimeInMillis(editedNote.getCreated());
            location = editedNote.getLocation();
        }
        if (args != null) {
            String photo = args.getString("new_photo");
            if (photo != null) {
                addPhoto(photo);
            }
            if (args.getBoolean("search_for_location")) {
                LocationService locationService = LocationService.Companion.getInstance(getContext());
                if (locationService != null) {
                    locationService.requestLastLocation(found -> location = found);
                }
            }
        }
        showPhotos();
        return view;
    }

    private OnLogEditListener listener() {
        return (OnLogEditListener) getActivity();
    }

    public EditText getTitleEdit() {
        return titleEdit;
    }

    /** Adds a photo file (in the photos folder) to the note. */
    public void addPhoto(String path) {
        photos.add(new DocFile(new File(path).getName(), DocFileStatus.LOCAL));
        showPhotos();
    }

    /** Takes a photo with the camera app for the note. */
    public void addPicture() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(getActivity().getPackageManager()) == null) {
            return;
        }
        pendingPhoto = newPhotoFile();
        intent.putExtra(MediaStore.EXTRA_OUTPUT, PhotoFilesUriCreator.getUriForFile(getContext(), pendingPhoto));
        startActivityForResult(intent, TAKE_PHOTO);
    }

    /** Picks a picture from the library for the note (copied into the photos folder). */
    public void pickPicture() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        startActivityForResult(intent, PICK_PHOTO);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == TAKE_PHOTO && pendingPhoto != null) {
            addPhoto(pendingPhoto.getAbsolutePath());
        } else if (requestCode == PICK_PHOTO && data != null && data.getData() != null) {
            copyPicture(data.getData());
        }
    }

    private File newPhotoFile() {
        return new File(getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES), UUID.randomUUID().toString());
    }

    private void copyPicture(Uri uri) {
        File file = newPhotoFile();
        try (InputStream in = getContext().getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            addPhoto(file.getAbsolutePath());
        } catch (Exception e) {
            listener().onLogError(e.getMessage());
        }
    }

    private void showPhotos() {
        if (photosText != null) {
            photosText.setText(getString(R.string.photos_count, photos.size()));
        }
    }

    private void save() {
        try {
            DocNote note = DocFactory.INSTANCE.createNote(titleEdit.getText().toString(), created.getTimeInMillis(),
                    photos, location);
            if (editedNote != null) { // the same document, a new revision
                note.setId(editedNote.getId());
                note.setRev(editedNote.getRev());
            }
            ((DeeperApplication) getActivity().getApplication()).getCouchbase().saveAsync(note);
            listener().onLogSaved(note, true, created);
            listener().onLogEditFinished(note);
        } catch (Exception e) {
            listener().onLogError(e.getMessage());
        }
    }
}
