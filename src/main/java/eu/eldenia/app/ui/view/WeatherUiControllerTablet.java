package eu.eldenia.app.ui.view;

import android.content.Context;

import eu.eldenia.data.couchbase.document.DocPoi;

/**
 * The weather page on tablets: the phone's page (there is no tablet layout of its own).
 */
public class WeatherUiControllerTablet extends WeatherUiControllerPhone {

    public WeatherUiControllerTablet(DocPoi poi, Context context) {
        super(poi, context);
    }
}
