/*
 * Serves ViewPager pages of weather, one per point of interest. Index 0 is always reserved for the
 * current location: a placeholder at 0,0 is made at construction and replaced by
 * updateCurrentLocation. Page controllers, phone or tablet, are cached by position and reused.
 * setPois rebinds the cached controllers to the new list, and POSITION_NONE makes every
 * notifyDataSetChanged rebuild the pages. The controller at index 0 is firstController, and the
 * readiness and loading calls act on it.
 */
package eu.eldenia.app.ui.adapter;

import android.content.Context;
import android.location.Location;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.lanreren.deeper.R;

import eu.eldenia.app.ui.activity.WeatherActivity;
import eu.eldenia.app.ui.view.WeatherUiController;
import eu.eldenia.app.ui.view.WeatherUiControllerPhone;
import eu.eldenia.app.ui.view.WeatherUiControllerTablet;
import eu.eldenia.common.utils.adapter.LocationUtils;
import eu.eldenia.data.couchbase.document.DocPoi;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

public class WeatherAdapter extends PagerAdapter {

    private List<DocPoi> pois = new ArrayList<>();
    /**
     * Keyed by page position and never removed. destroyItem only detaches the view, and
     * instantiateItem reuses the cached controller. Key 0 is put only in the constructor, so it
     * always holds firstController.
     */
    private Hashtable<Integer, WeatherUiController> controllers = new Hashtable<>();
    private boolean isTablet;
    private WeatherUiController firstController;
    private Context context;

    public WeatherAdapter(WeatherActivity activity, boolean isTablet){
        this.isTablet = isTablet;
        context = activity;
        // A placeholder location of 0,0 until updateCurrentLocation supplies a real one.
        Location loc = LocationUtils.createLocation(0.0, 0.0);
        long ts = System.currentTimeMillis();
        DocPoi poi = new DocPoi("1", context.getString(R.string.current_location), ts, loc, "",ts,"weather");
        pois.add(0, poi);
        if (isTablet) {
            firstController = new WeatherUiControllerTablet(poi, context);
        } else {
            firstController = new WeatherUiControllerPhone(poi, context);
        }
        controllers.put(0, firstController);
    }

    @Override
    public int getCount(){
        return pois.size();
    }

    /**
     * Returns the first index whose creation timestamp matches, or -1. The current-location entry
     * matches the time it was last created.
     */
    public int findPoiIndex(long timestamp){
        if (pois != null) {
            for (int index = 0; index < pois.size(); index++) {
                if (pois.get(index).getCreated() == timestamp){
                    return index;
                }
            }
        }
        return -1;
    }

    public DocPoi getPoi(int position){
        // Positions past the end give null.
        if (position < pois.size()) {
            return pois.get(position);
        }
        return null;
    }

    public void updateCurrentLocation(Location location){
        long ts = System.currentTimeMillis();
        DocPoi currentPoi = new DocPoi(String.valueOf(ts), context.getString(R.string.current_location), ts, location, "",ts,"weather");
        // Slot 0 is replaced in place and the cached controller is re-pointed. There is no
        // notifyDataSetChanged here, so the page count is unchanged.
        pois.remove(0);
        pois.add(0, currentPoi);
        controllers.get(0).updatePoi(currentPoi);
    }

    public void clearPois() {
        // Relies on slot 0 existing, which the constructor guarantees.
        DocPoi currentPoi = pois.get(0);
        pois.clear();
        pois.add(0, currentPoi);
        notifyDataSetChanged();
    }

    public void setPois(List<DocPoi> pois) {
        DocPoi currentPoi = this.pois.get(0);
        this.pois.clear();
        this.pois.addAll(pois);
        // The incoming POIs follow the current location. Example: passing two POIs gives a count
        // of 3, with the first one at index 1. Cached controllers at indexes past the new size
        // keep their old POI.
        this.pois.add(0, currentPoi);
        Enumeration eKeys = controllers.keys();
        while(eKeys.hasMoreElements()) {
            Integer index = (Integer) eKeys.nextElement();
            WeatherUiController controller = controllers.get(index);
            if (this.pois.size()>index) {
                controller.updatePoi(this.pois.get(index));
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public Parcelable saveState() {
        // No pager state is saved across recreation.
        return null;
    }

    @Override
    public Object instantiateItem(View container, int position) {
        WeatherUiController controller = controllers.get(position);

        if (controller == null) {
            if (isTablet) {
                controller = new WeatherUiControllerTablet(pois.get(position), context);
            } else {
                controller = new WeatherUiControllerPhone(pois.get(position), context);
            }
            controllers.put(position, controller);
        }
        View view = controller.getView();
        ((ViewPager) container).addView(view);
        // The page key is the view itself, matching the identity test in isViewFromObject.
        return view;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE marks every page as changed, so the ViewPager recreates all pages on
        // notifyDataSetChanged.
        return POSITION_NONE;
    }

    public boolean isCurrentReady() {
        // Ready means the current-location controller exists and is no longer loading.
        return firstController != null && !firstController.isLoading();
    }

    public void stopCurrent() {
        if (firstController != null) {
            firstController.hideLoading();
        }
    }
}
