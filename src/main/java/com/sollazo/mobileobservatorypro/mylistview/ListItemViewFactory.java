/*
 * Base for the row factories. It keeps the context, the field list that decides the columns and
 * the date/position model, and it declares createView, createHolder and readHolder for subclasses.
 * bindHeader fills the holder fields that every row layout shares, so each layout must contain all
 * the ids it looks up.
 */
package com.sollazo.mobileobservatorypro.mylistview;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.astronomy.ObjectField;
import com.sollazo.mobileobservatorypro.callbacks.DatePositionModel;

import java.util.List;

abstract class ListItemViewFactory {
	final Context context;
	final List<ObjectField> items;
	final DatePositionModel modelController;

	ListItemViewFactory(Context context, List<ObjectField> items,
						DatePositionModel modelController) {
		this.context = context;
		this.items = items;
		this.modelController = modelController;
	}

	abstract public View createView();
	abstract public ListItemViewHolder readHolder(View convertView);
	abstract public ListItemViewHolder createHolder(View convertView);

	void bindHeader(View convertView, ListItemViewHolder holder) {
		// Header layout elements
        holder.headerLayout = (RelativeLayout)convertView.findViewById(R.id.relativeLayoutHeader);
		// Returning true consumes every touch on the group header, so taps there never reach the
		// row below it.
		holder.headerLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(final View v, final MotionEvent event) {
                // Consume touches in the group header
				return true;
			}
		});

		// Group header views, filled later by bindSummary on the first row of a group.
		holder.groupTitle = (TextView)convertView.findViewById(R.id.textViewTitleGroup);
		holder.groupSubtitle = (TextView)convertView.findViewById(R.id.textViewSubTitleGroup);
		holder.groupIcon = (ImageView)convertView.findViewById(R.id.imageViewGroup);
        holder.topLayout = (LinearLayout)convertView.findViewById(R.id.linearLayoutTop);

        holder.nameText = (TextView)convertView.findViewById(R.id.textViewName);
		holder.subNameText = (TextView)convertView.findViewById(R.id.textViewSubName);
        holder.icon = (ImageView)convertView.findViewById(R.id.imageView);
        
        // Each holder hides this progress bar in bind once the data is shown.
        holder.progressBar = (ProgressBar)convertView.findViewById(R.id.progressBar);

	}

}
