/*
 * Renders an expandable list whose groups are object types and whose children are celestial
 * objects. getGroupView shows each type's name, icon and child count, and hides groups that have
 * no children. getChildView first prepares each object for the adapter's observer, then fills in
 * its name, subtitle, magnitude, type and icon. Row subviews are kept in holder objects stored on
 * the row's tag, so a recycled row can be filled again without another findViewById.
 */
package com.sollazo.mobileobservatorypro.tools;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.NiceTextView;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;
import com.sollazo.mobileobservatorypro.astronomy.ObjectFactory;

public class CelestialObjectExpandableListAdapter extends GroupedObjectAdapter {

    /**
     * Holds the child row's subviews, stored on the row with setTag so a recycled row skips the
     * findViewById lookups.
     */
    private class ChildViewHolder {
        TextView nameView;
        TextView additionalNamesView;
        TextView typeView;
        NiceTextView magnitudeView;
        ImageView imageView;
    }

    /**
     * Holds the group row's subviews: title, child count and icon.
     */
    private class GroupViewHolder {
        TextView titleView;
        TextView numberView;
        ImageView iconView;
    }

    public CelestialObjectExpandableListAdapter(Context context) {
        super(context);
    }

    public CelestialObjectExpandableListAdapter(Context context, DatePosition observer) {
        super(context, observer);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View row;
        ChildViewHolder holder;
        // A row is inflated and its holder attached only when there is no view to recycle; a
        // recycled row already carries its holder, which is read back from the tag further down.
        if (convertView == null) {
            holder = new ChildViewHolder();
            row = LayoutInflater.from(context).inflate(R.layout.celestial_object_list_view, null);
            holder.nameView = (TextView) row.findViewById(R.id.textViewName);
            holder.typeView = (TextView) row.findViewById(R.id.textViewType);
            holder.additionalNamesView = (TextView) row.findViewById(R.id.textViewAdditionalNames);
            holder.magnitudeView = (NiceTextView) row.findViewById(R.id.textViewMagnitude);
            holder.imageView = row.findViewById(R.id.imageView);
            row.setTag(holder);
        } else {
            row = convertView;
        }

        CelestialObject item = (CelestialObject) getChild(groupPosition, childPosition);
        // onPrepare runs with the current observer before any getter below, so the name, subtitle
        // and magnitude shown match that observer.
        item.onPrepare(observer);
        holder = (ChildViewHolder) row.getTag();
        holder.nameView.setText(item.getDisplayName(context));

        //Additional names
        String additionalNames = item.getSubtitle();
        // A null or empty subtitle collapses the view with GONE so it takes no space; otherwise
        // the HTML markup is rendered and only its plain text is shown.
        if (additionalNames != null && additionalNames.length() > 0) {
            holder.additionalNamesView.setText(Html.fromHtml(additionalNames).toString());
            holder.additionalNamesView.setVisibility(View.VISIBLE);
        } else {
            holder.additionalNamesView.setVisibility(View.GONE);
        }

        //Numeric magnitude
        holder.magnitudeView.setTextMagnitude(item.getMagnitude(), 1);

        //Type
        holder.typeView.setText(item.getDescriptor().getName(context));

        holder.imageView.setImageResource(item.getIconResource(context));
        return row;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        GroupViewHolder holder = null;

        // When a view is recycled, its holder comes from the tag; if there is no view or no tag,
        // the branch below inflates a fresh row.
        if (convertView != null) { //Reuse view
            // Find the child views.
            holder = (GroupViewHolder) convertView.getTag();
        }
        if (holder == null) {
            holder = new GroupViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.celestial_object_search_group_item_view, null);
            holder.titleView = (TextView) convertView.findViewById(R.id.textViewTitle);
            holder.numberView = (TextView) convertView.findViewById(R.id.textViewNumber);
            holder.iconView = (ImageView) convertView.findViewById(R.id.imageView);
        }

        // Groups must be ObjectFactory.ObjectType values; any other group object fails this cast.
        ObjectFactory.ObjectType type = (ObjectFactory.ObjectType) getGroup(groupPosition);
        int numberOfChildren = getChildrenCount(groupPosition);

        //Name of group
        holder.titleView.setText(type.getNameRes());
        // The child count is placed in the ValueInBrackets string resource; for example, 12
        // children puts 12 into that template.
        holder.numberView.setText(context.getString(R.string.ValueInBrackets, numberOfChildren));
        holder.iconView.setImageResource(type.getIconRes());
        //Hide empty groups
        if (numberOfChildren == 0)
            convertView.setVisibility(View.GONE);
        else convertView.setVisibility(View.VISIBLE);
        return convertView;
    }
}
