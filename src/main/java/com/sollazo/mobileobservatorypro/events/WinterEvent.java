/*
 * Describes the winter event, with the Sun as a fixed body and an amount of 0.0. The view joins
 * the weekday date and time of the stored moment with the day length at that moment. Only
 * superclass state is parcelled.
 */
package com.sollazo.mobileobservatorypro.events;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;
import android.text.Spanned;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.NiceTextView;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.SkyFormatter;
import com.sollazo.mobileobservatorypro.SkyTimeFormatter;
import com.sollazo.mobileobservatorypro.astronomy.CelestialMath;
import com.sollazo.mobileobservatorypro.astronomy.SunBody2;

public class WinterEvent extends CelestialEvent {
    public static final Parcelable.Creator<WinterEvent> CREATOR = new Parcelable.Creator<WinterEvent>() {
        @Override
        public WinterEvent createFromParcel(Parcel source) {
            return new WinterEvent(source);
        }

        @Override
        public WinterEvent[] newArray(int size) {
            return new WinterEvent[size];
        }
    };

    public WinterEvent(Context context, DatePosition moment) {
        // A new SunBody2 is made per event, so the caller cannot choose the body.
        super(context, 32, moment, 0.0, new SunBody2());

    }

    @Override
    public int getIconResource() {
        // The same drawable regardless of moment.
        return R.drawable.icon_winter;
    }

    @Override
    public void setIcons(ImageView iv1, ImageView iv2) {
        iv1.setImageResource(getIconResource());
    }

    @Override
    public TextView createView() {
        String date, time;
        SkyTimeFormatter skyFormat = SkyTimeFormatter.getInstance(context, moment);
        date = skyFormat.formatWeekdayDate(moment.getDateTime());
        time = skyFormat.formatShortTime(moment.getDateTime());

        // Day length from CelestialMath is formatted as hours and minutes, then parsed from HTML
        // into a Spanned before it fills the string.
        Spanned duration = Html.fromHtml(SkyFormatter.formatRaHoursMinutes(CelestialMath.getDayLength(moment)));

        NiceTextView view = new NiceTextView(context, null);
        // Arguments in order: date, time, then the day length.
        view.setTextHtml(context.getString(R.string.WinterDescription, date, time, duration));
        view.setTextAppearance(context, R.style.TextViewNormal);
        return view;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String getTitle() {
        return context.getString(R.string.WinterTitle);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // No extra fields are written; the Parcel constructor likewise only calls super.
        super.writeToParcel(dest, flags);
    }

    protected WinterEvent(Parcel in) {
        super(in);
    }
}
