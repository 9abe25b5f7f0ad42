/*
 * Describes the day of the latest sunset, with the Sun as a fixed body and an amount of 0.0. The
 * title and text come from string resources filled with the formatted date and time of the stored
 * moment. Only superclass state is parcelled.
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
import com.sollazo.mobileobservatorypro.astronomy.SunBody2;

public class LatestSunsetEvent extends CelestialEvent
{
    public static final Parcelable.Creator<LatestSunsetEvent> CREATOR = new Parcelable.Creator<LatestSunsetEvent>() {
        @Override
        public LatestSunsetEvent createFromParcel(Parcel source) {
            return new LatestSunsetEvent( source );
        }

        @Override
        public LatestSunsetEvent[] newArray(int size) {
            return new LatestSunsetEvent[size];
        }
    };

    public LatestSunsetEvent(Context context, DatePosition moment) {
        // Creates a new SunBody2 for each event, so the caller never supplies the body.
        super(context, 16, moment, 0.0, new SunBody2());
    }

    @Override
    public int getIconResource() {
        // Always the same drawable, whatever the moment.
        return R.drawable.icon_sunset_early;
    }

    @Override
    public void setIcons(ImageView iv1, ImageView iv2) {
        // Goes through getIconResource, so a subclass that overrides it also changes this icon;
        // iv2 is left as it is.
        iv1.setImageResource(getIconResource());
    }

    @Override
    public TextView createView() {
        String date, time;
        SkyTimeFormatter skyFormat = SkyTimeFormatter.getInstance(context, moment);
        date = skyFormat.formatWeekdayDate(moment.getDateTime());
        // Date and time are both formatted by the formatter obtained for the same moment.
        time = skyFormat.formatShortTime(moment.getDateTime());

        NiceTextView view = new NiceTextView(context, null);
        view.setTextHtml(context.getString(R.string.LatestSunSetDescription, date, time));
        view.setTextAppearance(context, R.style.TextViewNormal);
        return view;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String getTitle() {
        return context.getString(R.string.LatestSunSetTitle);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // No extra fields are written; the Parcel constructor matches this by only calling super.
        super.writeToParcel(dest, flags);
    }

    protected LatestSunsetEvent(Parcel in) {
        super(in);
    }


}
