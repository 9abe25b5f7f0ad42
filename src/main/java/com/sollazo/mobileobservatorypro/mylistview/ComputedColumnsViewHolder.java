/*
 * Holds one row's column text views and fills them from a ComputedTextArrayItem, whose texts array
 * has one entry per column. createItem builds the item with as many texts as there are views, and
 * bind checks that the counts still agree before writing.
 */
package com.sollazo.mobileobservatorypro.mylistview;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollazo.mobileobservatorypro.NiceTextView;

import java.util.ArrayList;
import java.util.List;

public class ComputedColumnsViewHolder extends ListItemViewHolder {
	public LinearLayout columns;
	public final List<NiceTextView> textViews = new ArrayList<NiceTextView>();
	
	public ComputedColumnsViewHolder(Context context) {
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
		return new ComputedTextArrayItem(context, textViews.size());
	}
	
	@Override
	public void bind(ListItem item, boolean isFirst) {
		// Don't bind if the number of texts doesn't match
		synchronized(item) {
			// If the lengths differ, the method returns at once. The row then keeps its previous
			// texts, header and visible progress bar.
			if (((ComputedTextArrayItem)item).texts.length != textViews.size())
				return;
			bindSummary(item, isFirst);
			progressBar.setVisibility(View.GONE);
			// Get data for column texts
			for (int i = 0; i < textViews.size(); i++) {
				NiceTextView t = textViews.get(i);
				t.setText(((ComputedTextArrayItem)item).texts[i]);
			}
			applyBackground(item);
		}
	
	}
}
