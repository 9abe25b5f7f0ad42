/*
 * Describes a lunar libration extreme at a moment, with the sign of amount giving the side:
 * positive is east, anything else is west. The constructor marks the event unobservable when
 * RiseSetCalculator finds no suitable time for the Moon within the event's start-to-end window.
 * The views combine the formatted date, time, libration amount and the Moon's longitude offset
 * into string resources. Only base-class state is parceled.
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
import com.sollazo.mobileobservatorypro.SkyFormatter;
import com.sollazo.mobileobservatorypro.SkyTimeFormatter;
import com.sollazo.mobileobservatorypro.astronomy.Moon2;
import com.sollazo.mobileobservatorypro.astronomy.MoonPosition;
import com.sollazo.mobileobservatorypro.astronomy.RiseSetCalculator;

public class Libration extends CelestialEvent {


    public static final Parcelable.Creator<Libration> CREATOR = new Parcelable.Creator<Libration>() {
        @Override
        public Libration createFromParcel(Parcel in) {
            return new Libration(in);
        }

        @Override
        public Libration[] newArray(int size) {
            return new Libration[size];
        }
    };


    public Libration(Context context2, DatePosition moment2, double amount2) {
        // Type code 25 goes to the base class with a new Moon2 as primary body; moment, start and
        // end are then available as base fields.
        super(context2, 25, moment2, amount2, new Moon2());
        // findAlternating with 10 returns null when no time is found; this constructor only ever
        // clears observable, never sets it.
        if (new RiseSetCalculator(this.moment, this.start, this.end).findAlternating(this.primaryBody, 10) == null) {
            this.observable = false;
        }
    }

    protected Libration(Parcel in) {
        super(in);
    }

    @Override
    public int getIconResource() {
        // An amount of exactly zero counts as west.
        if (this.amount > 0.0d) {
            return R.drawable.icon_libration_e;
        }
        return R.drawable.icon_libration_w;
    }

    @Override
    public void setIcons(ImageView iv1, ImageView iv2) {
        iv1.setImageResource(getIconResource());
    }

    @Override
    public TextView getView() {
        // The dialog form is the createView text plus one extra descriptive sentence.
        TextView tv = createView();
        tv.append(" " + this.context.getString(R.string.LibrationDescriptionDialog));
        return tv;
    }

    @Override
    public TextView createView() {
        SkyTimeFormatter dateFormatter = SkyTimeFormatter.getInstance(this.context, this.moment);
        String date = dateFormatter.formatWeekdayDate(this.moment.getDateTime());
        String time = dateFormatter.formatShortTime(this.moment.getDateTime());
        MoonPosition moon = new MoonPosition();
        moon.setLocation(this.moment);
        // getOffsetX is in radians and the factor 180/π converts it to degrees, so 0.1 rad becomes
        // about 5.7°.
        String longitude = SkyFormatter.formatLatitude(this.context, moon.getOffsetX() * 57.29577951308232d, 1);
        String direction = this.amount > 0.0d ? this.context.getString(R.string.LibrationEast) : this.context.getString(R.string.LibrationWest);
        NiceTextView tv = new NiceTextView(this.context, null);
        tv.setTextHtml(this.context.getString(R.string.LibrationLongitudeDescriptionTable, new Object[]{date, time, getDetails(), direction, longitude}));
        tv.setTextAppearance(this.context, R.style.TextViewNormal);
        this.primaryBody.getPosition(this.moment);
        return tv;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String getTitle() {
        return this.context.getString(R.string.LibrationLongitudeTitle, new Object[]{this.amount > 0.0d ? this.context.getString(R.string.DirectionE) : this.context.getString(R.string.DirectionW)});
    }

    @Override
    public String getDetails() {
        // The amount is narrowed to float before it is formatted with one decimal.
        return SkyFormatter.formatLongitude(this.context, (float) this.amount, 1);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // There are no fields of its own, matching the Parcel constructor, which only calls super.
        super.writeToParcel(dest, flags);
    }
}
