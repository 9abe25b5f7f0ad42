/*
 * Holds the menu entries from the menu-items helper as an ordered in-memory list and serves them
 * as PageSource pages by count and index. The constructor loads the list. movePage and swapPages
 * reorder it in place, and removePage takes an entry out while recording the entry and its former
 * index. These page operations change only the in-memory list. hasItemsChanged compares it with a
 * fresh read from the helper and takes over the fresh list when they differ.
 */
package com.sollazo.mobileobservatorypro.fragments;

import android.content.Context;

import com.sollazo.mobileobservatorypro.MenuItemData;
import com.sollazo.mobileobservatorypro.database.MenuItemsHelper;

import kotlin.jvm.internal.Intrinsics;

import java.util.Collections;
import java.util.LinkedList;

public final class ObjectListAdapter extends  PageSource {
    /**
     * Former index of the page removed last, or -1 when none is pending. movePage and swapPages
     * put it back to -1.
     */
    private int draggedFrom;
    private MenuItemData draggedItem;
    /**
     * Null only until loadItems runs; every accessor throws an uninitialized-property exception
     * instead of failing later on a null list.
     */
    private LinkedList<MenuItemData> mData;
    private Context mContext;

    public ObjectListAdapter(Context mContext2) {
        // A null context throws before any state is set.
        Intrinsics.checkParameterIsNotNull(mContext2, "mContext");
        this.mContext = mContext2;
        this.draggedFrom = -1;
        // Reads the menu entries now, so the page count is valid from construction on.
        loadItems();
    }

    @Override
	public int getCount() {
        LinkedList<MenuItemData> linkedList = this.mData;
        if (linkedList != null) {
            return linkedList.size();
        }
        Intrinsics.throwUninitializedPropertyAccessException("mData");
        throw null;
    }

    @Override
    public PageSource.PageSnapshot getPage(int i) {
        // Rejects a negative index or one past the end with a message naming it: for example, i =
        // -1 throws "index = -1".
        if (i < 0 || i >= getCount()) {
            throw new IndexOutOfBoundsException("index = " + i);
        }
        LinkedList<MenuItemData> linkedList = this.mData;
        if (linkedList!=null) {
            MenuItemData snapshot = linkedList.get(i);
            Intrinsics.checkExpressionValueIsNotNull(snapshot, "mData[index]");
            // The cast holds because MenuItemData is a PageSnapshot; the stored entry itself is
            // handed out, not a copy made here.
            return (PageSource.PageSnapshot)snapshot;
        }
        Intrinsics.throwUninitializedPropertyAccessException("mData");
        throw null;
    }

    public void loadItems() {
        // Discards the current order and replaces it with whatever the helper returns now.
        this.mData = MenuItemsHelper.Companion.getHelper(this.mContext).getMenuItems();
    }

    // Returns true if the stored list still matches the saved one; otherwise takes over the saved list.
    public final boolean hasItemsChanged() {
        LinkedList<MenuItemData> items = MenuItemsHelper.Companion.getHelper(this.mContext).getMenuItems();
        LinkedList<MenuItemData> linkedList = this.mData;
        if (linkedList!=null) {
            // Order-sensitive list equality: [A,B] and [B,A] differ, so a pure reorder also
            // replaces the in-memory list.
            boolean b = items.equals(linkedList);
            if (!b) {
                this.mData = items;
            }
            return b;
        }
        Intrinsics.throwUninitializedPropertyAccessException("mData");
        throw null;
    }

    @Override
	public void movePage(int i, int i2) {
        // Moving a page onto its own index does nothing at all.
        if (i != i2) {
            LinkedList<MenuItemData> linkedList = this.mData;
            if (linkedList != null) {
                // i2 is an index into the list after removal: moving 3 to 0 turns [A,B,C,D] into
                // [D,A,B,C].
                Object remove = linkedList.remove(i);
                Intrinsics.checkExpressionValueIsNotNull(remove, "mData.removeAt(fromPosition)");
                MenuItemData dragItem =(MenuItemData) remove;
                LinkedList<MenuItemData> linkedList2 = this.mData;
                if (linkedList2 != null) {
                    linkedList2.add(i2, dragItem);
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

    @Override
	public void removePage(int i) {
        LinkedList<MenuItemData> linkedList = this.mData;
        if (linkedList!=null) {
            Object remove = linkedList.remove(i);
            Intrinsics.checkExpressionValueIsNotNull(remove, "mData.removeAt(position)");
            // Keeps the removed page and its index; a later move or swap clears only the index.
            this.draggedItem = (MenuItemData)remove;
            this.draggedFrom = i;
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("mData");
        throw null;
    }

    @Override
	public void swapPages(int i, int i2) {
        if (i != i2) {
            LinkedList<MenuItemData> linkedList = this.mData;
            if (linkedList!=null) {
                // A plain two-position exchange, so the result is the same whichever index comes
                // first.
                Collections.swap(linkedList, i2, i);
                this.draggedFrom = -1;
                return;
            }
            Intrinsics.throwUninitializedPropertyAccessException("mData");
            throw null;
        }
    }
}
