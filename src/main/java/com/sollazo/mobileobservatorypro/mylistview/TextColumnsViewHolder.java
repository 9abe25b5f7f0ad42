/*
 * Holds one row's text columns and fills them from a TextArrayItem, whose texts array has one
 * entry per view. createItem sizes the item from textViews, and bind writes texts only when the
 * counts match.
 */
package com.sollazo.mobileobservatorypro.mylistview;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollazo.mobileobservatorypro.NiceTextView;

import java.util.ArrayList;
import java.util.List;

public class TextColumnsViewHolder extends ListItemViewHolder {
	public LinearLayout columns;
	public final List<NiceTextView> textViews = new ArrayList<NiceTextView>();
	
	public TextColumnsViewHolder(Context context) {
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
		return new TextArrayItem(context, textViews.size());
	}
	
	@Override
	public void bind(ListItem item, boolean isFirst) {
		// Don't bind if the number of texts doesn't match
		synchronized(item) {
			// On a length mismatch bind returns at once. The row then keeps its earlier texts,
			// header and visible progress bar.
			if (((TextArrayItem)item).texts.length != textViews.size())
				return;	
			bindSummary(item, isFirst);
			progressBar.setVisibility(View.GONE);	
			// Get data for column texts
			for (int i = 0; i < textViews.size(); i++) {
				NiceTextView t = textViews.get(i);
				t.setText(((TextArrayItem)item).texts[i]);
			}
			applyBackground(item);
		}
	
	}
}
