package eu.eldenia.app.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lanreren.deeper.communication.DeeperConnector;

import java.util.List;

/**
 * Rows of the devices found, by their names.
 */
public class DeeperConnectorsAdapter extends ArrayAdapter<DeeperConnector> {

    public DeeperConnectorsAdapter(Context context, List<DeeperConnector> connectors) {
        super(context, android.R.layout.simple_list_item_1, connectors);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) super.getView(position, convertView, parent);
        row.setText(getItem(position).getDisplayName());
        return row;
    }
}
