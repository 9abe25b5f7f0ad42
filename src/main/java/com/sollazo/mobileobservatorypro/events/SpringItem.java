/*
 * Represents a spring event of the Sun as a CelestialEvent with a fixed icon, a fixed title and a
 * description filled in with the event's date and time. It adds no state of its own, so parceling
 * and reconstruction defer entirely to the superclass.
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

public class SpringItem extends CelestialEvent implements Parcelable {


    public static final Creator<SpringItem> CREATOR = new Creator<SpringItem>() {
        @Override
        public SpringItem createFromParcel(Parcel in) {
            return new SpringItem(in);
        }

        @Override
        public SpringItem[] newArray(int size) {
            return new SpringItem[size];
        }
    };

    public SpringItem(Context context, DatePosition moment) {
        // Passes type code 29, nearness 0 and a new SunBody2 as the primary body, so every
        // instance refers to the Sun.
        super(context, 29, moment, 0, new SunBody2());
    }

    /**
     * Because writeToParcel writes nothing extra, nothing extra is read here; adding a field needs
     * matching changes to both, in the same order.
     */
    protected SpringItem(Parcel in) {
        super(in);
    }

    @Override
    public int getIconResource() {
        return R.drawable.icon_spring;
    }

    @Override
    public void setIcons(ImageView icon1, ImageView icon2) {
        icon1.setImageResource(getIconResource());
    }

    @Override
    public TextView createView() {
        SkyTimeFormatter timeFormatter = SkyTimeFormatter.getInstance(context, moment);
        String sDate = timeFormatter.formatWeekdayDate(moment.getDateTime());
        String sTime = timeFormatter.formatShortTime(moment.getDateTime());

        NiceTextView view = new NiceTextView(context, null);
        // The template receives the weekday date and short time of moment, both formatted through
        // a SkyTimeFormatter built for that same moment.
        String html = context.getString(R.string.SpringDescription, sDate, sTime);
        view.setTextHtml(html);
        view.setTextAppearance(context, R.style.TextViewNormal);
        return view;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String getTitle() {
        return context.getString(R.string.SpringTitle);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }
}
