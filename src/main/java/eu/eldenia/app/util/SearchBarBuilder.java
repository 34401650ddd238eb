package eu.eldenia.app.util;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanreren.deeper.R;

/**
 * Builds the search bar of the list screens: a text field (id search_field) inside SEARCH_FIELD_ID.
 */
public class SearchBarBuilder {

    private final Activity activity;
    private final ViewGroup view;

    public SearchBarBuilder(Activity activity) {
        this.activity = activity;
        this.view = new android.widget.LinearLayout(activity);
    }

    public void addSearchField() {
        LayoutInflater.from(activity).inflate(R.layout.search_field, view, true);
    }

    public View getView() {
        return view;
    }
}
