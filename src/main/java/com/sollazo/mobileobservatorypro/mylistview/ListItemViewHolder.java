/*
 * Base holder for one list row. The factory fills its view fields, and reset returns a recycled
 * row to a neutral state. A subclass's bind calls bindSummary and applyBackground to show the
 * group header and the horizon shading. bindStatus separately fills the icon, name and subtitle
 * from an ImageItem.
 */
package com.sollazo.mobileobservatorypro.mylistview;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.astronomy.ObjectFactory;

/**
 * Holder for the UI representing a list item
 * see @ListItemViewFactory
 */
public abstract class ListItemViewHolder {
	TextView groupTitle;
	TextView groupSubtitle;
	ImageView groupIcon;
	
	final Context context;
	
	TextView nameText;
	TextView subNameText;
	ImageView icon;
	ImageView menuIcon;
	
	RelativeLayout headerLayout;
	LinearLayout topLayout;
	int viewType;
	ProgressBar progressBar;

	protected boolean selected = false;

	ListItemViewHolder(Context context) {
		this.context = context;
	}
	
	public void showLoading() {
		// Resource 0 clears the icon image, and the loading text replaces the name.
		icon.setImageResource(0);
		nameText.setText(context.getString(R.string.loading));
		subNameText.setVisibility(View.GONE);
	}

	public abstract ListItem createItem();

	public void reset() {
		headerLayout.setVisibility(View.GONE);
		// Reset uses the above-horizon gradient, the same one applyBackground picks for an item
		// that is not below the horizon.
		topLayout.setBackground(context.getResources().getDrawable(R.drawable.gradient_above_horizon));
	}
	
	public abstract void bind(ListItem item, boolean isFirst);

	void applyBackground(ListItem item) {
		// There are three shadings. An item both below and always below gets the always-below
		// gradient. One that is below but not always gets the below gradient. Any other item gets
		// the above-horizon gradient.
		if (item.belowHorizon) {
			if (item.alwaysBelowHorizon) {
				topLayout.setBackground(context.getResources().getDrawable(R.drawable.gradient_always_below_horizon));
			}
			else {
				topLayout.setBackground(context.getResources().getDrawable(R.drawable.gradient_below_horizon));
			}
		}
		else {
			topLayout.setBackground(context.getResources().getDrawable(R.drawable.gradient_above_horizon));
		}
	}

	void bindSummary(ListItem item, boolean isFirst) {
		// Show the group header only for the first item of a group
		if (isFirst) {
			// The header's title, subtitle and icon all come from the object type derived from the
			// item's id.
			ObjectFactory.ObjectType classification = ObjectFactory.typeOf(item.objectId);
			groupTitle.setText(classification.getNameRes());
			groupSubtitle.setText(classification.getDescriptionRes());
			groupIcon.setImageResource(classification.getIconRes());
			headerLayout.setVisibility(View.VISIBLE);
		}
		else {
			headerLayout.setVisibility(View.GONE);
		}	
	}
	
	/**
	 * Bind the icon, name and subtitle of the given item
	 */
	public void bindStatus(ImageItem item) {
		// Locks on the item, the same monitor the subclasses' bind methods use, so the icon, title
		// and subtitle are read together.
		synchronized(item) {
			item.loadInto(icon);
			
			nameText.setText(item.getTitle());
	
			if (item.getSubtitle() != null) {
				subNameText.setText(item.getSubtitle());
				subNameText.setVisibility(View.VISIBLE);
			}
			else {
				subNameText.setVisibility(View.GONE);
			}
		}
	}
}
