package com.sollazo.skyview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sollazo.mobileobservatorypro.R;

/**
 * This adapter is used with the spinner preferences
 * for SkyView. Each row shows the item's title, and the
 * closed spinner also shows its description.
 */
class SettingsSpinnerAdapter extends ArrayAdapter<TitledItem> {

    /**
     * Kept here to look up items by position for both row kinds.
     */
    private final TitledItem[] items;
    private final Context context;

    public SettingsSpinnerAdapter(Context context, TitledItem[] objects) {
        super(context, android.R.layout.simple_spinner_item, objects);
        this.context = context;
        this.items = objects;
    }

    /**
     * Holds the text views of one row.
     */
    private class ItemViewHolder {
        /**
         * Description is only set for closed spinner rows; it stays null in drop-down rows.
         */
        TextView title;
        TextView description;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Drop-down rows only show the title
        if (convertView == null) {
            ItemViewHolder item = new ItemViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.sky_view_preferences_spinner_drop_down_item, parent, false);
            item.title = (TextView) convertView.findViewById(R.id.textViewTitle);
            convertView.setTag(item);
        }
        // Recycled views carry the holder of their own layout, so the tag is always present.
        ItemViewHolder item = (ItemViewHolder) convertView.getTag();
        TitledItem current = items[position];
        item.title.setText(current.getTitleResId());
        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The closed spinner shows the title and the description
        if (convertView == null) {
            ItemViewHolder item = new ItemViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.sky_view_preferences_spinner_item, parent, false);
            item.title = (TextView) convertView.findViewById(R.id.textViewTitle);
            item.description = (TextView) convertView.findViewById(R.id.textViewDescription);
            convertView.setTag(item);
        }
        ItemViewHolder item = (ItemViewHolder) convertView.getTag();
        TitledItem current = items[position];
        item.title.setText(current.getTitleResId());
        // Needs a valid description id for every item, since setText is called without a check.
        item.description.setText(current.getDescriptionResId());
        return convertView;
    }
}
