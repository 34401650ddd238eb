/*
 * Shows a list of POI documents as rows, one per DocPoi, and reports row and delete-icon taps to a
 * listener together with the item and its position. Each row's title falls back from the POI text
 * to its address to its formatted coordinates. The row icon is picked by matching the POI tag
 * against DeeperMapActivity.poiTags and using that index into a local icon array. The divider is
 * hidden on the last row. Until setItems is called the list is null and the adapter reports zero
 * rows.
 */
package eu.eldenia.app.ui.activity;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanreren.deeper.R;

import eu.eldenia.common.utils.adapter.LocationUtils;
import eu.eldenia.data.couchbase.document.DocPoi;

import java.util.ArrayList;
import java.util.List;

class PoiListRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Called from the view holders on row taps and delete-icon taps.
     */
    private PoiListListener listener;

    /**
     * The adapter's own copy, so clear and removeItem change only this list and not the caller's.
     */
    private List<DocPoi> items;

    // Icon per POI tag, indexed the same way as DeeperMapActivity.poiTags
    private int[] icons = new int[8];

    interface PoiListListener {
        void onPoiSelected(DocPoi poi, int position);

        void onPoiClicked(DocPoi poi, int position);
    }

    PoiListRecyclerViewAdapter(PoiListListener listener) {
        this.listener = listener;

        // findTagIndex returns a position in DeeperMapActivity.poiTags that is used directly as an
        // index here, so each slot must match the tag at the same position.
        icons[0] = R.drawable.icon_bulb;
        icons[1] = R.drawable.icon_tin_can;
        icons[2] = R.drawable.icon_bug;
        icons[3] = R.drawable.icon_hook;
        icons[4] = R.drawable.icon_rock;
        icons[5] = R.drawable.icon_weeds;
        icons[6] = R.drawable.icon_dead_fish;
        icons[7] = R.drawable.icon_busy_fish;
    }

    void setItems(List<DocPoi> items) {
        this.items = new ArrayList<>(items);

        notifyDataSetChanged();
    }

    /**
     * The size is read before clearing because notifyItemRangeRemoved needs the removed count;
     * with 5 items this reports positions 0 to 4 removed.
     */
    public void clear() {
        if (items != null) {
            int size = items.size();
            items.clear();
            notifyItemRangeRemoved(0, size);
        }
    }

    /**
     * The position must be within 0 to size-1. A full refresh rebinds every row, so the divider
     * moves to the new last row.
     */
    void removeItem(int position) {
        if (items != null) {
            items.remove(position);
            notifyDataSetChanged();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The row is not attached here; RecyclerView adds it itself, and parent only supplies
        // layout params.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_location, parent, false);

        return new LocationItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DocPoi poi = items.get(position);
        // The cast holds because onCreateViewHolder creates only this holder type.
        LocationItemViewHolder pivh = (LocationItemViewHolder) holder;
        pivh.bindPoi(poi, position);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Linear search over the tag names; a null or unknown tag gives -1, while a tag equal to
     * poiTags[3] gives 3 and so icons[3].
     */
    private int findTagIndex(String tag) {
        if (tag == null) {
            return -1;
        }
        for (int i = 0; i < DeeperMapActivity.poiTags.length; i++) {
            if (tag.equals(DeeperMapActivity.poiTags[i])) {
                return i;
            }
        }
        return -1;
    }

    class LocationItemViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.title)
        TextView locationType;

        @BindView(R.id.address)
        TextView title;

        @BindView(R.id.icon)
        ImageView icon;

        @BindView(R.id.divider)
        View divider;

        private LocationItemViewHolder(View itemView) {
            super(itemView);
            // The whole row is clickable; the delete icon gets its own handler through the
            // binding.
            itemView.setOnClickListener(view -> onRowClick(itemView, view));

            ButterKnife.bind(this, itemView);
        }

        private void onRowClick(View itemView, View clicked) {
            // The position is read at tap time, not at bind time, so it follows removals made
            // since the row was bound.
            listener.onPoiSelected(items.get(getAdapterPosition()), getAdapterPosition());
            itemView.setSelected(true);
        }

        private void bindPoi(DocPoi poi, int position) {

            if (title != null) {
                String text = poi.getText();
                String address = poi.getAddress();
                String latLon = LocationUtils.formatLocation(poi.getLocation());

                // If text, address and coordinates are all empty, the view keeps whatever text it
                // had.
                if (!TextUtils.isEmpty(text)) {
                    title.setText(text);
                } else if (!TextUtils.isEmpty(address)) {
                    title.setText(address);
                } else if (!TextUtils.isEmpty(latLon)) {
                    title.setText(latLon);
                }
            }

            if (icon != null) {
                String tag = poi.getTag();
                int tagIndex = findTagIndex(tag);

                if (tagIndex >= 0) {
                    icon.setImageResource(icons[tagIndex]);
                } else {
                    icon.setImageDrawable(null);
                }
            }

            // With 3 items, position 2 hides the divider and positions 0 and 1 show it.
            if (position == items.size() - 1) {
                divider.setVisibility(View.GONE);
            } else {
                divider.setVisibility(View.VISIBLE);
            }
        }

        @OnClick(R.id.del_icon)
        public void onClick() {
            // The adapter removes nothing here; the listener decides, for example by calling
            // removeItem.
            listener.onPoiClicked(items.get(getAdapterPosition()), getAdapterPosition());
        }
    }
}
