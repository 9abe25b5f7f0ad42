/*
 * Builds rows for the compact report. It inflates the compact-report layout and creates a
 * ColumnsViewHolder wired to the shared header views, the menu icon and one text view per
 * configured field. Each field's gravity and text style are applied to its column, and the columns
 * container gets a layout weight of 2. readHolder later recovers the holder from the view's tag.
 */
package com.sollazo.mobileobservatorypro.mylistview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sollazo.mobileobservatorypro.NiceTextView;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.callbacks.DatePositionModel;
import com.sollazo.mobileobservatorypro.astronomy.ObjectField;

import java.util.List;

/**
 * Factory for the compact report
 */
public class CompactReportViewFactory extends ListItemViewFactory {

	public CompactReportViewFactory(Context context, List<ObjectField> items,
									DatePositionModel modelController) {
		super(context, items, modelController);
	}

	@Override
	public View createView() {
        LayoutInflater inflater = LayoutInflater.from(context);
        return inflater.inflate(R.layout.celestial_object_compact_list_view_compact_report, null);
	}

	@Override
	public ListItemViewHolder readHolder(View convertView) {
		// The view's tag must already hold a ColumnsViewHolder, or the cast throws a
		// ClassCastException.
		return (ColumnsViewHolder) convertView.getTag();
	}

	@Override
	public ListItemViewHolder createHolder(View convertView) {
		ColumnsViewHolder holder = new ColumnsViewHolder(context);

		// Header layout elements
		bindHeader(convertView, holder);
		// Menu bar
        holder.columns = (LinearLayout)convertView.findViewById(R.id.linearLayoutColumns);
        holder.menuIcon = (ImageView)convertView.findViewById(R.id.imageViewMenu);

        // The columns
        addColumns(convertView, holder);
        // The cast requires the columns container to sit in a LinearLayout. The weight of 2 is set
        // on its params, and the params are set back on the view so the change takes effect.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.columns.getLayoutParams();
        layoutParams.weight = 2.0f;
        holder.columns.setLayoutParams(layoutParams);
        
        return holder;
	}

	private void addColumns(View convertView, ColumnsViewHolder holder) {
		for (int i = 0; i < items.size(); i++) {
			addColumn(convertView, holder, i);
		}
	}

	/**
	 * Column i maps to the view with id textView(i+1), so at most six fields can be shown.
	 * textViews is appended in index order, which keeps textViews.get(i) paired with items.get(i)
	 * in the lines below and in the holder's bind.
	 */
	private void addColumn(View convertView, ColumnsViewHolder holder, int i) {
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
		}
		holder.textViews.get(i).setGravity(items.get(i).getGravity());
		holder.textViews.get(i).setTextAppearance(context, items.get(i).getStyleRes());
        // Columns are made visible here, so column views with no matching field keep the
        // visibility the layout gives them.
        holder.textViews.get(i).setVisibility(View.VISIBLE);
	}

}
