/*
 * Keeps an ordered in-memory list of dashboard entries and serves it as a ListItemSource through a
 * count and indexed access. The constructor reads the list from the dashboard database helper.
 * moveItem and swapItems then reorder it in place, and removeItem drops an entry while recording
 * the entry and its former position. These three methods change only the in-memory list.
 * hasItemsChanged re-reads the database list and adopts it when it differs.
 */
package com.sollazo.mobileobservatorypro.fragments;

import android.content.Context;

import com.sollazo.mobileobservatorypro.database.DataBaseDashboardHelper;
import com.sollazo.mobileobservatorypro.draw.DashboardData;

import kotlin.jvm.internal.Intrinsics;

import java.util.Collections;
import java.util.LinkedList;

public  final class DrawListAdapter extends ListItemSource {

    /**
     * Position of the entry taken out by the last removeItem, or -1 when none is pending. moveItem
     * and swapItems reset it to -1.
     */
    private int draggedFrom;
    private DashboardData draggedItem;
    /**
     * Null only before loadItems runs; each accessor throws an uninitialized-property exception
     * when it finds it null.
     */
    private LinkedList<DashboardData> mData;
    private Context mContext;

    public DrawListAdapter(Context mContext2) {
        // Throws at once on a null context, before any field is set.
        Intrinsics.checkParameterIsNotNull(mContext2, "mContext");
        this.mContext = mContext2;
        this.draggedFrom = -1;
        // Loading here lets getCount and getItem work right after construction.
        loadItems();
    }

    @Override
	public int getCount() {
        LinkedList<DashboardData> linkedList = this.mData;
        if (linkedList!=null) {
            return linkedList.size();
        }
        Intrinsics.throwUninitializedPropertyAccessException("mData");
        throw null;
    }

    @Override
	public ListItemSource.ListItem getItem(int index) {
        // An explicit bounds check gives a message with the bad index: for example, index 5 on a
        // five-entry list throws "index = 5".
        if (index < 0 || index >= getCount()) {
            throw new IndexOutOfBoundsException("index = " + index);
        }
        LinkedList<DashboardData> linkedList = this.mData;
        if (linkedList!=null) {
            DashboardData item = linkedList.get(index);
            Intrinsics.checkExpressionValueIsNotNull(item, "mData[index]");
            // Works only because DashboardData is a ListItem, so the stored object is returned
            // directly as the item.
            return (ListItemSource.ListItem)item;
        }
        Intrinsics.throwUninitializedPropertyAccessException("mData");
        throw null;
    }

	public void moveItem(int fromPosition, int toPosition) {
        // Equal positions are a no-op and leave draggedFrom as it was.
        if (fromPosition != toPosition) {
            LinkedList<DashboardData> linkedList = this.mData;
            if (linkedList!=null) {
                // Remove-then-insert shifts the entries in between, and toPosition counts in the
                // shortened list: moving 0 to 2 turns [A,B,C,D] into [B,C,A,D].
                Object remove = linkedList.remove(fromPosition);
                Intrinsics.checkExpressionValueIsNotNull(remove, "mData.removeAt(fromPosition)");
                DashboardData dragItem = (DashboardData)remove;
                LinkedList<DashboardData> linkedList2 = this.mData;
                if (linkedList2!=null) {
                    linkedList2.add(toPosition, dragItem);
                    this.draggedFrom = -1;
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("mData");
                throw null;
            }
            Intrinsics.throwUninitializedPropertyAccessException("mData");
            throw null;
        }
    }

	public void loadItems() {
        // Replaces the whole list with a fresh read, dropping any reordering not stored elsewhere.
        this.mData = DataBaseDashboardHelper.Companion.getInstance(this.mContext).getItems();
    }

    // Returns true if the stored list still matches the saved one; otherwise takes over the saved list.
	public final boolean hasItemsChanged() {
        LinkedList<DashboardData> items = DataBaseDashboardHelper.Companion.getInstance(this.mContext).getItems();
        LinkedList<DashboardData> linkedList = this.mData;
        if (linkedList!=null) {
            // List equality compares element by element in order, so the same entries in another
            // order count as different.
            boolean b = items.equals(linkedList);
            if (!b) {
                this.mData = items;
            }
            return b;
        }
        Intrinsics.throwUninitializedPropertyAccessException("mData");
        throw null;
    }

	public void removeItem(int position) {
        LinkedList<DashboardData> linkedList = this.mData;
        if (linkedList!=null) {
            Object remove = linkedList.remove(position);
            Intrinsics.checkExpressionValueIsNotNull(remove, "mData.removeAt(position)");
            // The removed entry and its index are kept here; reordering later clears only the
            // index.
            this.draggedItem = (DashboardData)remove;
            this.draggedFrom = position;
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("mData");
        throw null;
    }

	public void swapItems(int fromPosition, int toPosition) {
        if (fromPosition != toPosition) {
            LinkedList<DashboardData> linkedList = this.mData;
            if (linkedList!=null) {
                // Only the two positions exchange, so argument order does not matter: swapping 0
                // and 2 turns [A,B,C,D] into [C,B,A,D].
                Collections.swap(linkedList, toPosition, fromPosition);
                this.draggedFrom = -1;
                return;
            }
            Intrinsics.throwUninitializedPropertyAccessException("mData");
            throw null;
        }
    }
}
