package eu.eldenia.app.ui.view;

/**
 * Host of the notes list: a note's photo was tapped.
 */
public interface OnLogListener {
    void onPhotoClick(String photoPath);
}
