package eu.eldenia.app.ui.view;

import eu.eldenia.data.couchbase.document.DocFile;

/**
 * Taps on a note's photos: a photo (its path; null for the "add photo" item) or its remove icon.
 */
public interface OnImageClickListener {
    void onImageClick(String photoPath);

    void onRemoveImage(DocFile file);
}
