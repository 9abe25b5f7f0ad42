/*
 * Marks the date of best morning visibility for a celestial object. The constructor asks
 * RiseSetCalculator for an observing time inside the event's window and keeps it as obsDate. When
 * no time is found the event is unobservable, and getMoment, getTime and getHeader fall back to
 * the event moment. createView describes the object's visibility and adds one of three randomly
 * chosen sentences giving the observing time, a compass direction and the angle held in amount.
 * obsDate is parceled after the base fields.
 */
package com.sollazo.mobileobservatorypro.events;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.NiceTextView;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.SkyFormatter;
import com.sollazo.mobileobservatorypro.SkyTimeFormatter;
import com.sollazo.mobileobservatorypro.astronomy.CelestialMath;
import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;
import com.sollazo.mobileobservatorypro.astronomy.RiseSetCalculator;
import com.sollazo.mobileobservatorypro.tools.ObjectLabel;

import java.util.Random;

public final class MorningVisibility extends CelestialEvent {


    public static final Parcelable.Creator<MorningVisibility> CREATOR = new Parcelable.Creator<MorningVisibility>() {
        @Override
        public MorningVisibility createFromParcel(Parcel in) {
            return new MorningVisibility(in);
        }

        @Override
        public MorningVisibility[] newArray(int size) {
            return new MorningVisibility[size];
        }
    };
    /**
     * The Companion class holds nothing and has a private constructor, so this field is its only
     * instance.
     */
    public static final Companion Companion = new Companion();
    /**
     * The observing time found in the constructor; it is null when none was found, and the event
     * moment is used in its place.
     */
    private DatePosition obsDate;

    public final static class Companion {
        private Companion() {
        }
    }

    public MorningVisibility(Context context2, DatePosition moment, double amount2, CelestialObject primaryBody) {
        super(context2, 40, moment, amount2, primaryBody);
        RiseSetCalculator riseSet = new RiseSetCalculator(this.moment, this.start, this.end);
        // findAlternating with 5 returns null when no time fits the window; observable is only
        // ever cleared here.
        this.obsDate = riseSet.findAlternating(this.primaryBody, 5);
        if (this.obsDate == null) {
            this.observable = false;
        }
    }

    protected MorningVisibility(Parcel in) {
        super(in);
        // A null obsDate is written and read back as null, so the fallbacks still apply after
        // restore.
        this.obsDate = in.readParcelable(DatePosition.class.getClassLoader());
    }

    @Override
    public void setIcons(ImageView iv1, ImageView iv2) {
        // The icon resource is taken from the body for this moment.
        iv1.setImageResource(this.primaryBody.getStringIdFor(this.moment, this.context));
    }

    @Override
    public TextView createView() {
        SkyTimeFormatter dateFormatter = SkyTimeFormatter.getInstance(this.context, this.moment);
        String objectName = this.primaryBody.getDisplayName(this.context);
        DatePosition datePosition = this.moment;
        String date = dateFormatter.formatWeekdayDate(datePosition.getDateTime());
        NiceTextView tv = new NiceTextView(this.context, null);
        tv.setTextHtml(this.context.getString(R.string.BestMorningVisibilityDescription, new Object[]{objectName, date}));
        tv.setTextAppearance(this.context, R.style.TextViewNormal);
        this.primaryBody.getPosition(this.moment);
        tv.append(" " + this.primaryBody.getVisibilityMessage(this.context, this.moment));
        // nextInt() % 3 lies in -2..2; 0, -1 and -2 keep BestObservingX1, 1 selects X2 and 2
        // selects X3.
        int nsuffix = new Random().nextInt() % 3;
        int entry = R.string.BestObservingX1;
        if (nsuffix != 0) {
            if (nsuffix != 1) {
                if (nsuffix == 2) {
                    entry = R.string.BestObservingX3;
                }
            } else {
                entry = R.string.BestObservingX2;
            }
        }
        // The time comes from getMoment, so it is obsDate when one was found. amount is in
        // degrees: it is converted to radians for the direction name, so 90 becomes π/2, and it is
        // also shown rounded to whole degrees.
        tv.append(" " + this.context.getString(entry, new Object[]{dateFormatter.formatShortTime(getMoment().getDateTime()), CelestialMath.getDirectionName(this.context, this.amount * 0.017453292519943295d), SkyFormatter.formatWithSuffix(this.amount, 0, "°")}) + " ");
        return tv;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public DatePosition getMoment() {
        // Prefers obsDate and uses the event moment when it is null.
        DatePosition copy;
        DatePosition datePosition = this.obsDate;
        if (datePosition != null) {
            copy = datePosition.copy();
        } else {
            copy = this.moment.copy();
        }
        return copy;
    }

    @Override
    public String getTitle() {
        String objectName = this.primaryBody.getDisplayName(this.context);
        String string = this.context.getString(R.string.BestMorningVisibilityTitle, new Object[]{objectName});
        return string;
    }

    @Override
    public double getTime() {
        // The Julian day of obsDate when found, otherwise of the moment, consistent with
        // getMoment.
        double value;
        DatePosition datePosition = this.obsDate;
        if (datePosition == null) {
            datePosition = this.moment;
        }
        value = datePosition.getJulianDay();
        return value;
    }

    @Override
    public ObjectLabel getHeader() {
        // The header shows the weekday date of the same time that getMoment returns.
        DatePosition date;
        DatePosition datePosition = this.obsDate;
        if (datePosition != null) {
            date = datePosition.copy();
        } else {
            date = this.moment.copy();
        }
        SkyTimeFormatter dateFormatter = SkyTimeFormatter.getInstance(this.context, date);
        return new ObjectLabel(Html.fromHtml("" + dateFormatter.formatWeekdayDate(date.getDateTime())));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written after the base fields, in the order the Parcel constructor reads it.
        dest.writeParcelable(this.obsDate, flags);
    }

}
