/*
 * Backs an expandable list with object-type groups, each holding a list of celestial objects.
 * groupKeys fixes the display order and childrenByGroup holds each group's children. Every mutator
 * calls notifyDataSetChanged so the list view redraws. Subclasses supply the row views.
 */
package com.sollazo.mobileobservatorypro.tools;

import android.content.Context;
import android.widget.BaseExpandableListAdapter;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;
import com.sollazo.mobileobservatorypro.astronomy.ObjectFactory.ObjectType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class GroupedObjectAdapter extends BaseExpandableListAdapter {
	final Context context;
	DatePosition observer;
	/**
	 * Kept in order of first insertion, with each key at most once, so group positions index into
	 * it.
	 */
	private List<ObjectType> groupKeys = new ArrayList<>();
	private Map<ObjectType, List<CelestialObject>> childrenByGroup = new HashMap<>();

	public GroupedObjectAdapter(Context c,DatePosition datePosition) {
		super();
		context = c;
		observer=datePosition;
	}
	
	public GroupedObjectAdapter(Context c) {
		super();
		context = c;
	}

	/**
	 * Empty lists are ignored, so no group is shown without children. Re-adding an existing key
	 * replaces its list but keeps its position.
	 */
	public void addGroup(ObjectType groupName, List<CelestialObject> children) {
		if (children.size() > 0) {
			if (!groupKeys.contains(groupName))
				groupKeys.add(groupName);
			childrenByGroup.put(groupName, children);
			notifyDataSetChanged();
		}
	}

	/**
	 * Groups from other are appended in HashMap iteration order, not in other's display order.
	 */
	public void addAllGroups(GroupedObjectAdapter other) {
		for (Map.Entry<ObjectType, List<CelestialObject>> e : other.childrenByGroup.entrySet()) {
			addGroup(e.getKey(), e.getValue());
		}
	}

	public void clearGroups() {
		groupKeys.clear();
		childrenByGroup.clear();
		notifyDataSetChanged();

	}

	/**
	 * Returns the live list, so a caller's changes alter what the adapter shows.
	 */
	public List<ObjectType> getGroups() {
		return groupKeys;
	}

	@Override
	public Object getChild(int groupPosition, int childPosititon) {
		List<CelestialObject> l=childrenByGroup.get(groupKeys.get(groupPosition));
		return l.get(childPosititon);
	}

	/**
	 * Ids equal positions, and hasStableIds below reports them as stable.
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		if(childrenByGroup.get(groupKeys.get(groupPosition))==null)
			return 0;
		else
			return childrenByGroup.get(groupKeys.get(groupPosition)).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupKeys.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groupKeys.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
