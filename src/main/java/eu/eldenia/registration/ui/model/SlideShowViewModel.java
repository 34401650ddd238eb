/*
 * Maps a slide position to a matching text and image resource, published through two observable
 * fields so bound views update when changeUi sets them.
 */
package eu.eldenia.registration.ui.model;

import android.arch.lifecycle.ViewModel;
import android.databinding.ObservableField;

import eu.eldenia.registration.R;

public final class SlideShowViewModel extends ViewModel {
  private ObservableField<Integer> textResId;
  private ObservableField<Integer> imageResId;

  public final ObservableField<Integer> getTextResId() {
      return this.textResId;
  }

  public final ObservableField<Integer> getImageResId() {
      return this.imageResId;
  }

  public SlideShowViewModel() {
      super();
      // Both fields start at -1 until changeUi sets a real resource id.
      this.textResId = new ObservableField<>(Integer.valueOf(-1));
      this.imageResId = new ObservableField<>(Integer.valueOf(-1));
  }

  public final void changeUi(Integer position) {
    // A null position leaves both fields unchanged.
    if (position == null) {
        return;
    }

    // Positions 0 to 3 each set the text and image together, for example 2 gives
    // download_free_maps with the maps image; any other position keeps the previous values.
    switch(position.intValue()) {
        case 0:
            this.textResId.set(Integer.valueOf(R.string.know_depth));
            this.imageResId.set(Integer.valueOf(R.drawable.ic_slide_show_weed));
            break;
        case 1:
            this.textResId.set(Integer.valueOf(R.string.get_latest_weather));
            this.imageResId.set(Integer.valueOf(R.drawable.ic_slide_show_weather));
            break;
        case 2:
            this.textResId.set(Integer.valueOf(R.string.download_free_maps));
            this.imageResId.set(Integer.valueOf(R.drawable.ic_slide_show_maps));
            break;
        case 3:
            this.textResId.set(Integer.valueOf(R.string.know_best_fishing_days));
            this.imageResId.set(Integer.valueOf(R.drawable.ic_slide_show_calendar));
            break;
    }

  }
}
