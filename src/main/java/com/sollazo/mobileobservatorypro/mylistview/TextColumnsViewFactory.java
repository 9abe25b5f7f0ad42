/*
 * Builds rows with up to eight text columns. It inflates its layout and creates a
 * TextColumnsViewHolder with the shared header views and one styled, visible text view per
 * configured field. The columns container then gets a layout weight of 2. Unlike the report
 * factories, no menu icon is looked up. readHolder recovers the holder from the view's tag.
 */
package com.sollazo.mobileobservatorypro.mylistview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.sollazo.mobileobservatorypro.NiceTextView;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.callbacks.DatePositionModel;
import com.sollazo.mobileobservatorypro.astronomy.ObjectField;

import java.util.List;

/**
 * Factory to create a view with multiple text fields for a list item
 *
 */
public class TextColumnsViewFactory extends ListItemViewFactory {

	public TextColumnsViewFactory(Context context, List<ObjectField> items,
								  DatePositionModel modelController) {
		super(context, items, modelController);
	}
	
	@Override
	public View createView() {
        LayoutInflater inflater = LayoutInflater.from(context);
        return inflater.inflate(R.layout.celestial_object_compact_list_view_test, null);
	}

	@Override
	public ListItemViewHolder readHolder(View convertView) {
		// The tag must hold a TextColumnsViewHolder, or the cast throws a ClassCastException.
		return (TextColumnsViewHolder) convertView.getTag();
	}

	@Override
	public ListItemViewHolder createHolder(View convertView) {
		TextColumnsViewHolder holder = new TextColumnsViewHolder(context);

		// Header layout elements
		bindHeader(convertView, holder);
        
        // The columns
		holder.columns = (LinearLayout)convertView.findViewById(R.id.linearLayoutColumns);
        addColumns(convertView, holder);
        // This requires a LinearLayout parent for the columns container. Setting the params back
        // applies the weight of 2.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.columns.getLayoutParams();
        layoutParams.weight = 2.0f;
        holder.columns.setLayoutParams(layoutParams);
        
        return holder;
	}

	private void addColumns(View convertView, TextColumnsViewHolder holder) {
		for (int i = 0; i < items.size(); i++) {
			addColumn(convertView, holder, i);
		}
	}

	/**
	 * Indices 0 to 7 map to textView1 to textView8, so at most eight fields can be shown. Views
	 * are appended in order, so textViews.get(i) is always the one just added for field i. Its
	 * gravity and text style come from that field.
	 */
	private void addColumn(View convertView, TextColumnsViewHolder holder, int i) {
		// Column layouts
		switch (i) {
			case 0:
                holder.textViews.add((NiceTextView)convertView.findViewById(R.id.textView1));
                break;
			case 1:
                holder.textViews.add((NiceTextView)convertView.findViewById(R.id.textView2));
                break;
			case 2:
                holder.textViews.add((NiceTextView)convertView.findViewById(R.id.textView3));
                break;
			case 3:
                holder.textViews.add((NiceTextView)convertView.findViewById(R.id.textView4));
                break;
			case 4:
                holder.textViews.add((NiceTextView)convertView.findViewById(R.id.textView5));
                break;
			case 5:
	            holder.textViews.add((NiceTextView)convertView.findViewById(R.id.textView6));
	            break;
			case 6:
	            holder.textViews.add((NiceTextView)convertView.findViewById(R.id.textView7));
	            break;
			case 7:
	            holder.textViews.add((NiceTextView)convertView.findViewById(R.id.textView8));
	            break;
		}
		holder.textViews.get(i).setGravity(items.get(i).getGravity());
		holder.textViews.get(i).setTextAppearance(context, items.get(i).getStyleRes());
        // Only columns with a field are made visible. The other column views keep their layout
        // visibility.
        holder.textViews.get(i).setVisibility(View.VISIBLE);
	}
}
