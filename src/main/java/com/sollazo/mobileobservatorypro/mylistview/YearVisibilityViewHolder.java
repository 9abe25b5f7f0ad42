/*
 * Holds a row's year visibility bar and shows it from a YearVisibilityItem's date and buffer.
 * reset hides the bar.
 */
package com.sollazo.mobileobservatorypro.mylistview;

import android.content.Context;
import android.view.View;

import com.sollazo.mobileobservatorypro.draw.YearVisibilityBar;

public class YearVisibilityViewHolder extends ListItemViewHolder {
	public YearVisibilityBar yearVisibilityBar;
	public YearVisibilityViewHolder(Context context) {
		super(context);
	}
	
	@Override
	public void reset() {
		super.reset();
		yearVisibilityBar.setVisibility(View.GONE);
	}

	@Override
	public ListItem createItem() {
		return new YearVisibilityItem(context);
	}

	@Override
	public void bind(ListItem item, boolean isFirst) {
		synchronized(item) {
			bindSummary(item, isFirst);
			progressBar.setVisibility(View.GONE);
						
			YearVisibilityItem myItem = (YearVisibilityItem) item;
			// Without both a date and a buffer, the bar and background are left as they were.
			// After a reset, the bar therefore stays hidden.
			if (myItem.date != null && myItem.buffer != null) {
				yearVisibilityBar.setYearData(myItem.date, myItem.buffer);
				yearVisibilityBar.setVisibility(View.VISIBLE);
				applyBackground(item);
			}
		}
	}

}
