/*
 * Shows a collection of objects in a TableView. attachTable binds the view and restores the saved
 * sort flags. updateObjects optionally filters the collection by the given DatePosition and pager
 * range, and rebuilds the displayed copy only when the source or the filtered result has changed.
 * refreshLayout clears the table, adds an optional horizon legend footer and sets the header.
 * attachTable must run before updateObjects, because updateObjects reads the table's sort flags
 * and redraws into it.
 */
package com.sollazo.mobileobservatorypro.fragments;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.ObjectCollection;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.callbacks.DatePositionModel;
import com.sollazo.mobileobservatorypro.draw.PageSelectorView;
import com.sollazo.mobileobservatorypro.table.TableView;
import com.sollazo.mobileobservatorypro.tools.ObjectListFilter2;

import java.util.ArrayList;
import java.util.List;

public abstract class ObjectTableBase {
    final Context context;
    TableView table;
    DatePositionModel tableHelper;

    PageSelectorView pager;
    private final int columns;
    ObjectCollection displayList;
    private ObjectCollection objectList;
    private ObjectCollection lastSource = null;
    int headerStyle;
    int cellStyle;
    private boolean listChanged;
    private boolean filtered;
    boolean sortChanged = false;
    int itemCount = 0;
    DatePosition settings;
    private boolean footerEnabled = true;
    private final boolean ready = true;
    /**
     * Holds the sort state between table views: updateObjects copies it from the current table,
     * and the next attachTable hands it to the new view.
     */
    private List<Integer> sortFlags = new ArrayList<>();

    ObjectTableBase(Context context, int columns) {
        this.context = context;
        this.columns = columns;
        headerStyle = R.style.TextViewTableRowHeader;
        cellStyle = R.style.TextViewTableCell;
    }

    private void resetTable() {
        table.clearTable();
    }

    /**
     * Builds a vertical legend of three coloured labels: above horizon, below horizon and always
     * below horizon. The text colours and gradient backgrounds come from resources.
     */
    private View createFooterLayout() {
        LinearLayout footerView = new LinearLayout(context);
        footerView.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        footerView.setLayoutParams(params);

        TextView textview = new TextView(context);
        textview.setText(context.getString(R.string.ObjectAboveHorizon));
        textview.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.gradient_above_horizon));
        textview.setTextAppearance(context, R.style.TextViewSmall);
        textview.setTextColor(context.getResources().getColor(R.color.ObjectAboveHorizonText));
        textview.setPadding(4, 2, 4, 2);
        footerView.addView(textview);

        textview = new TextView(context);
        textview.setText(context.getString(R.string.ObjectBelowHorizon));
        textview.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.gradient_below_horizon));
        textview.setTextAppearance(context, R.style.TextViewSmall);
        textview.setTextColor(context.getResources().getColor(R.color.ObjectBelowHorizonText));
        textview.setPadding(4, 2, 4, 2);
        footerView.addView(textview);

        textview = new TextView(context);
        textview.setText(context.getString(R.string.ObjectAlwaysBelowHorizon));
        textview.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.gradient_always_below_horizon));
        textview.setTextAppearance(context, R.style.TextViewSmall);
        textview.setTextColor(context.getResources().getColor(R.color.ObjectBelowHorizonText));
        textview.setPadding(2, 2, 2, 2);
        footerView.addView(textview);

        return footerView;
    }

    /**
     * The table is cleared first, so the footer and header are added to an empty table. The header
     * is set from displayList only when loadAll is true, so displayList must already be filled.
     */
    void refreshLayout(boolean loadAll) {
        resetTable();
        if (footerEnabled)
            table.setFooterLayout(createFooterLayout());
        if (loadAll) {
            table.setHeader(displayList.getVersion());
        }
    }

    public void setTableHelper(DatePositionModel tableHelper) {
        this.tableHelper = tableHelper;
    }

    /**
     * Sort flags are pushed before the view is stored, so a newly attached view keeps the sort
     * order of the previous one.
     */
    public void attachTable(TableView tableView) {
        tableView.setSortFlags(sortFlags);
        table = tableView;
        table.setShowIcons(true);
    }

    public void setFooterEnabled(boolean footerEnabled) {
        this.footerEnabled = footerEnabled;
    }

    public void updateObjects(DatePosition settings, ObjectCollection objectList, PageSelectorView pager, boolean listChanged, boolean filtered, boolean sortChanged) {
        // Save the table's current sort state first, so it survives a later attachTable.
        sortFlags = table.getSortFlags();

        this.objectList = objectList;
        this.pager = pager;
        this.listChanged = listChanged;
        this.filtered = filtered;
        this.sortChanged = sortChanged;

        ObjectListFilter2 helper = objectList.createHelper();
        ObjectCollection filteredList;
        // When filtered, the filtered result is cut to the pager's index range, e.g. from 20 to
        // 40. Otherwise a full copy of the input is used.
        if (filtered) {
            filteredList = helper.filter(settings).subCollection(pager.getFromIndex(), pager.getToIndex());
        } else
            filteredList = objectList.copy2();

        // Skip the rebuild when the input equals the last snapshot and the computed page equals
        // what is already shown.
        if (objectList.equals(lastSource) &&
                filteredList.equals(displayList)) {
            // nothing to do if nothing has changed
        } else {
            // Keep a copy rather than the caller's object, so a later call can detect a changed
            // input.
            lastSource = objectList.copy2();
            this.sortChanged = true;

            ObjectCollection settingsObjectList;
            // With a pager, the pager receives the whole filtered or unfiltered list and returns
            // the current page, which becomes the display list. Without a pager, the filtered
            // result is shown directly.
            if (pager != null) {
                if (filtered)
                    pager.setObjectList(helper.filter(settings));
                else
                    pager.setObjectList(objectList);
                settingsObjectList = pager.getCurrentList();
            } else
                settingsObjectList = filteredList;

            displayList = settingsObjectList.copy2();
            listChanged = true;
        }

        itemCount = displayList.size();
        if (pager != null) {
            // On the first page (fromIndex 0) the layout is refreshed with the header. On later
            // pages it is refreshed without the header. Without a pager, the layout is always
            // refreshed with the header.
            if (listChanged && itemCount >= 0)
                if (pager.getFromIndex() != 0)
                    refreshLayout(false);
                else
                    refreshLayout(true);

        } else
            refreshLayout(true);
    }


}
