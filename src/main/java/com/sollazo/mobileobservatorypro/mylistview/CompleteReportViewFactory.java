/*
 * Builds rows for the complete report the same way as the compact factory, but from the
 * complete-report layout. The new ColumnsViewHolder gets the shared header views, the menu icon
 * and one styled text view per field, and its columns container is weighted 2. readHolder takes
 * the holder back from the view's tag when a row is reused.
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
 * A factory for the complete report view 
 */
public class CompleteReportViewFactory extends ListItemViewFactory {

	public CompleteReportViewFactory(Context context, List<ObjectField> items,
									 DatePositionModel modelController) {
		super(context, items, modelController);
	}

	@Override
	public View createView() {
        LayoutInflater inflater = LayoutInflater.from(context);
        return inflater.inflate(R.layout.celestial_object_compact_list_view_complete_report, null);
	}

	@Override
	public ListItemViewHolder readHolder(View convertView) {
		// The tag must hold a ColumnsViewHolder, or the cast fails with a ClassCastException.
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
        // The container's parent must be a LinearLayout for this cast. The weight change only
        // applies once the params are assigned again below.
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
	 * The switch maps index 0 to 5 onto textView1 to textView6, so the field list must not exceed
	 * six entries. Because views are added in order, textViews.get(i) is the view just added for
	 * field i, and it gets that field's gravity and style.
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
        // Only columns backed by a field are made visible. The others keep the visibility set in
        // the layout.
        holder.textViews.get(i).setVisibility(View.VISIBLE);
	}
}
