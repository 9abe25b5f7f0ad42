/*
 * Grid adapter that builds one MenuItemView per entry of a MenuItemList at construction and serves
 * those same views from getView, ignoring recycled views. The number of views is fixed at that
 * point, so later changes reach the grid only through updateItem, setItemProgress and refresh,
 * which work on the existing views by index. Label visibility and optional square sizing are kept
 * here and applied to all views.
 */
package com.sollazo.mobileobservatorypro.tools;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.sollazo.mobileobservatorypro.draw.MenuItemList;
import com.sollazo.mobileobservatorypro.draw.MenuItemView;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class ObjectGridAdapter extends BaseAdapter {
	private final Context context;
	private final MenuItemList menuItems;
	private final List<MenuItemView> items = new ArrayList<>();
    private boolean labelVisible;
    private GridView grid;
    private boolean autoResize;
	
    public ObjectGridAdapter(Context context, MenuItemList items, GridView grid) {
		this.context = context;
		menuItems = items;
		this.grid = grid;

        for (int i = 0; i < items.getCount(); i++) {
            MenuItemView view = new MenuItemView(context, null);
            view.bindProvider(menuItems, i);
            // labelVisible is still false here, so every view starts with its label hidden until
            // setLabelVisibility is called.
            view.setLabelVisibility (labelVisible);
            this.items.add(view);
        }
	}
	
	public ObjectGridAdapter(Context context, MenuItemList items, GridView grid, int styleId) {
		this.context = context;
        menuItems = items;
        this.grid = grid;

        for (int i = 0; i < items.getCount(); i++) {
            // Same as the other constructor, except each view is created with the given style.
            MenuItemView view = new MenuItemView(context, null, styleId);
            view.bindProvider(menuItems, i);
            view.setLabelVisibility (labelVisible);
            this.items.add(view);
        }
	}

	@Override
	public int getCount() {
		// Reports the number of views built at construction, matching what getItem and getView serve.
		return items.size();
	}

	@Override
	public MenuItemView getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// With auto resize each item is made a square cell of the grid's column width.
		if (autoResize && grid != null && grid.getColumnWidth() > 0)
			items.get(position).setLayoutParams(new AbsListView.LayoutParams(grid.getColumnWidth(), grid.getColumnWidth()));
		return items.get(position);
	}
	
	public void updateItem(MenuItemList menuList, int index) {
		// Indexes at or past the number of views are ignored.
		if (index < items.size())
            items.get(index).bindProvider(menuList, index);
	}

    /** When set, items are sized to square cells of the grid's column width. */
    public void setAutoResize(boolean autoResize) {
        this.autoResize = autoResize;
        notifyDataSetChanged();
    }

    public void setLabelVisibility (boolean visible) {
        labelVisible = visible;
        for (MenuItemView item: items)
            item.setLabelVisibility (labelVisible);
    }
	
	public void setItemProgress(int index, boolean progressShown) {
        if (index < items.size()) {
            items.get(index).setProgressVisible(progressShown);
            // The image is cleared so that only the progress indicator shows; refresh sets the
            // images again.
            items.get(index).setImageDrawable(null);
        }
	}
	
	public void refresh() {
		// Icons are reloaded first so that getDrawable2 returns the current ones; each view's
		// position in the list is used as its index into menuItems.
		menuItems.loadCustomIcons();

        int index = 0;
        for (MenuItemView item : items) {
            item.setImageDrawable(menuItems.getDrawable2(index));
            index++;
        }
	}
}
