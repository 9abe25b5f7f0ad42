/*
 * Fills a list with one row per settings section, inflated from object_path_item and showing the
 * section's title and description strings. Rows are recycled through convertView, with a
 * ViewHolder stored as the view tag, so each inflated row looks up its two text views only once.
 */
package com.sollazo.skyview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sollazo.mobileobservatorypro.R;

import java.util.ArrayList;

public class SettingsItemAdapter extends ArrayAdapter<SettingsSection> {

    private final Context context;
    private final ArrayList<SettingsSection> items;

    private class ViewHolder {
        TextView title;
        TextView description;
    }

    public SettingsItemAdapter(Context context, ArrayList<SettingsSection> items) {
        // getView does not use the simple_spinner_item layout passed up here; it inflates its own
        // row.
        super(context, android.R.layout.simple_spinner_item, items);
        this.context = context;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View result = convertView;
        if (result == null) {
            ViewHolder viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(this.context);
            result = inflater.inflate(R.layout.object_path_item, parent, false);
            viewHolder.title = (TextView) result.findViewById(R.id.textViewTitle);
            viewHolder.description = (TextView) result.findViewById(R.id.textViewDescription);
            result.setTag(viewHolder);
        }

        ViewHolder holder = (ViewHolder) result.getTag();
        SettingsSection section = this.items.get(position);
        holder.title.setText(section.getTitleRes());
        // A subtitle id of -1 means no description. The text is cleared explicitly because a
        // recycled row still holds the previous item's text.
        if (section.getSubtitleRes() == -1) {
            holder.description.setText("");
        } else {
            holder.description.setText(section.getSubtitleRes());
        }

        return result;
    }
}
