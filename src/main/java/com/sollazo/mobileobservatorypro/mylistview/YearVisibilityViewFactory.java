/*
 * Builds rows that show a year visibility bar. It inflates the bar layout, creates a
 * YearVisibilityViewHolder with the shared header views, and hands the bar the date/position
 * model.
 */
package com.sollazo.mobileobservatorypro.mylistview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.callbacks.DatePositionModel;
import com.sollazo.mobileobservatorypro.draw.YearVisibilityBar;
import com.sollazo.mobileobservatorypro.astronomy.ObjectField;

import java.util.List;

public class YearVisibilityViewFactory extends ListItemViewFactory {


	public YearVisibilityViewFactory(Context context,
			List<ObjectField> items, DatePositionModel modelController) {
		super(context, items, modelController);
	}

	@Override
	public View createView() {
        LayoutInflater inflater = LayoutInflater.from(context);
        return inflater.inflate(R.layout.celestial_object_compact_list_view_year_visibility_bar, null);
	}

	@Override
	public ListItemViewHolder readHolder(View convertView) {
		// The tag must hold a YearVisibilityViewHolder, or the cast throws a ClassCastException.
		return (YearVisibilityViewHolder) convertView.getTag();
	}

	@Override
	public ListItemViewHolder createHolder(View convertView) {
		YearVisibilityViewHolder holder = new YearVisibilityViewHolder(context);

		// Header layout elements
		bindHeader(convertView, holder);
        
        // Year visibility bar
        holder.yearVisibilityBar = (YearVisibilityBar)convertView.findViewById(R.id.visibilityBar);
        // The bar gets the model controller once, when the holder is created, not on each bind.
        holder.yearVisibilityBar.setModelController(modelController);
        return holder;
	}

}
