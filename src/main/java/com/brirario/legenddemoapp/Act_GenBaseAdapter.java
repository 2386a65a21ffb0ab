/*
 * Feeds the general printer list: each row item's title and description go into the title and desc
 * views of the list_item layout, with the row position used as both index and item id.
 */
package com.brirario.legenddemoapp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Shows each row item of the general printer list with its title and description.
 */
public class Act_GenBaseAdapter extends BaseAdapter {
    private final Context context;
    private final List<Act_GenRowItem> rowItems;

    /**
     * The list is kept as given, not copied, so every position the list view asks for indexes
     * straight into it.
     */
    public Act_GenBaseAdapter(Context context, List<Act_GenRowItem> rowItems) {
        this.context = context;
        this.rowItems = rowItems;
    }

    @Override
    public int getCount() {
        return rowItems.size();
    }

    @Override
    public Object getItem(int position) {
        return rowItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflates only when the list offers no recycled row; attachToRoot false leaves adding
            // the row to the list view itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item, parent, false);
        }
        Act_GenRowItem item = rowItems.get(position);
        ((TextView) convertView.findViewById(R.id.title)).setText(item.getTitle());
        ((TextView) convertView.findViewById(R.id.desc)).setText(item.getDescription());
        return convertView;
    }
}
