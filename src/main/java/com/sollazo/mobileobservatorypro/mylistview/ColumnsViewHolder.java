/*
 * Holds one row's column text views and fills them from a CachedTextRenderer item, whose cells
 * array holds one text per column. The factory fills textViews. createItem sizes the new item from
 * that list, and bind refuses any item whose cell count differs.
 */
package com.sollazo.mobileobservatorypro.mylistview;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollazo.mobileobservatorypro.NiceTextView;

import java.util.ArrayList;
import java.util.List;

public class ColumnsViewHolder extends ListItemViewHolder {
	public LinearLayout columns;
	public final List<NiceTextView> textViews = new ArrayList<NiceTextView>();
	
	public ColumnsViewHolder(Context context) {
		super(context);
	}
	
	@Override
	public void reset() {
		super.reset();
				
		for (TextView t : textViews) {
			t.setText("");
		}
	}
	
	@Override
	public ListItem createItem() {
		return new CachedTextRenderer(context, textViews.size());
	}
	
	@Override
	public void bind(ListItem item, boolean isFirst) {
		// Don't bind if the number of texts doesn't match
		synchronized(item) {
			// A count mismatch returns before anything is changed, so the row keeps its earlier
			// texts, header and visible progress bar.
			if (((CachedTextRenderer)item).cells.length != textViews.size())
				return;	
			bindSummary(item, isFirst);
			progressBar.setVisibility(View.GONE);	
			// Get data for column texts
			for (int i = 0; i < textViews.size(); i++) {
				NiceTextView t = textViews.get(i);
				t.setText(((CachedTextRenderer)item).cells[i]);
			}
			applyBackground(item);
		}
	
	}
}
