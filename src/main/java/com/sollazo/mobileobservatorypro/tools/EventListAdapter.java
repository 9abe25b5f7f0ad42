/*
 * Inflates or recycles an event_list_item row for each position and hands the row's five views to
 * the item's draw, which fills them in; update makes the list view rebind after the backing list
 * changed.
 */
package com.sollazo.mobileobservatorypro.tools;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.sollazo.mobileobservatorypro.NiceTextView;
import com.sollazo.mobileobservatorypro.R;

import java.util.List;

/**
 * List rows for EventDisplay items: each row holds a title, two icons and two values, which the
 * event itself fills in through draw.
 */
public class EventListAdapter extends ArrayAdapter<EventDisplay> {

	public EventListAdapter(Context context, List<EventDisplay> events) {
		super(context, R.layout.event_list_item, events);
	}

	/** Redraws the list after items were added or removed. */
	public void update() {
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		// A recycled row is reused as it is, so it keeps the previous item's content wherever draw
		// does not set it, and a null item leaves it untouched.
		if (row == null)
			row = LayoutInflater.from(getContext()).inflate(R.layout.event_list_item, parent, false);
		EventDisplay event = getItem(position);
		if (event != null) {
			// Views are looked up on every call, and the casts require the layout's ids to be of
			// these view types.
			event.draw(getContext(),
					(NiceTextView) row.findViewById(R.id.textViewTitle),
					(ImageView) row.findViewById(R.id.imageViewRise),
					(ImageView) row.findViewById(R.id.imageViewSet),
					(NiceTextView) row.findViewById(R.id.textViewRise),
					(NiceTextView) row.findViewById(R.id.textViewSet));
		}
		return row;
	}
}
