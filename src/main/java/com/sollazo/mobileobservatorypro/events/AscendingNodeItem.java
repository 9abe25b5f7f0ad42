/*
 * Models a body's ascending-node event as a CelestialEvent that can be listed, titled and passed
 * through a Parcel. The constructor relies on the superclass to set moment, start and end. It then
 * marks the event unobservable when a rise/set search over that window finds nothing. createView
 * builds the HTML summary and getView appends the dialog sentence to it. No state is added beyond
 * the superclass.
 */
package com.sollazo.mobileobservatorypro.events;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.NiceTextView;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.SkyTimeFormatter;
import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;
import com.sollazo.mobileobservatorypro.astronomy.RiseSetCalculator;

public class AscendingNodeItem extends CelestialEvent implements Parcelable {


    public static final Creator<AscendingNodeItem> CREATOR = new Creator<AscendingNodeItem>() {
        @Override
        public AscendingNodeItem createFromParcel(Parcel in) {
            return new AscendingNodeItem(in);
        }

        @Override
        public AscendingNodeItem[] newArray(int size) {
            return new AscendingNodeItem[size];
        }
    };

    public AscendingNodeItem(Context context, DatePosition fromDateTime, double nearness, CelestialObject primaryBody) {
        super(context, 23, fromDateTime, nearness, primaryBody);
        // A null result from findAlternating(primaryBody, 10) forces observable to false; any
        // other result leaves the value chosen by the superclass unchanged.
        if (new RiseSetCalculator(moment, start, end).findAlternating(primaryBody, 10) == null) observable = false;
    }

    protected AscendingNodeItem(Parcel in) {
        super(in);
    }

    @Override
    public int getIconResource() {
        return R.drawable.icon_ascending_node;
    }

    @Override
    public void setIcons(ImageView icon1, ImageView icon2) {
        icon1.setImageResource(getIconResource());
        // The second icon uses the resource id that primaryBody.getStringIdFor returns for the
        // current moment.
        icon2.setImageResource(primaryBody.getStringIdFor(moment, context));
    }

    @Override
    public TextView getView() {
        TextView description = createView();
        // getView reuses createView and adds the dialog text after a space, so the list entry and
        // the dialog share the same opening.
        description.append(" " + context.getString(R.string.AscendingNodeDescriptionDialog));
        return description;
    }

    @Override
    public TextView createView() {
        SkyTimeFormatter timeFormatter = SkyTimeFormatter.getInstance(context, moment);
        String name = primaryBody.getDisplayName(context);
        String sDate = timeFormatter.formatWeekdayDate(moment.getDateTime());
        String sTime = timeFormatter.formatShortTime(moment.getDateTime());


        NiceTextView view = new NiceTextView(context, null);
        // The template receives the display name, weekday date and short time, in that order.
        String html = context.getString(R.string.AscendingNodeDescriptionTable, name, sDate, sTime);
        view.setTextHtml(html);
        view.setTextAppearance(context, R.style.TextViewNormal);
        primaryBody.getPosition(moment);
        return view;
    }


    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public String getTitle() {
        String name = primaryBody.getDisplayName(context);
        return context.getString(R.string.AscendingNodeTitle, name);
    }

    /**
     * Only superclass fields are written, and the Parcel constructor reads exactly those and
     * nothing more, so the two stay in step.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }
}
