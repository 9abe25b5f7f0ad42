/*
 * Describes a lunar libration in latitude for the Moon, storing the degrees value as amount. The
 * sign of amount picks north or south for the icon, title and text. The constructor hides the
 * event when RiseSetCalculator finds no time between start and end. No MoonPosition is kept:
 * createView computes one from the moment on each call, and only superclass state is parcelled.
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

public class LibrationLatitudeEvent extends CelestialEvent {
    public static final Parcelable.Creator<LibrationLatitudeEvent> CREATOR = new Parcelable.Creator<LibrationLatitudeEvent>() {
        @Override
        public LibrationLatitudeEvent createFromParcel(Parcel source) {
            return new LibrationLatitudeEvent(source);
        }

        @Override
        public LibrationLatitudeEvent[] newArray(int size) {
            return new LibrationLatitudeEvent[size];
        }
    };

    public LibrationLatitudeEvent(Context context, DatePosition moment, double degreesLatitude) {
        super(context, 26, moment, degreesLatitude, new Moon2());

        // find out if the event is visible (and if not, hide it)
        RiseSetCalculator rsc = new RiseSetCalculator(this.moment, start, end);
        // Only the success or failure of the search is used; the time it returns is dropped.
        if (rsc.findAlternating(primaryBody, 10) == null) observable = false;
    }

    @Override
    public int getIconResource() {
        // Strictly positive amounts give the north icon, while zero and negative amounts give the
        // south icon.
        return amount > 0.0 ? R.drawable.icon_libration_n : R.drawable.icon_libration_s;
    }

    @Override
    public void setIcons(ImageView iv1, ImageView iv2) {
        iv1.setImageResource(getIconResource());
    }

    @Override
    public TextView getView() {
        // The detailed view is the plain view with an explanatory paragraph appended after a
        // space.
        TextView view = createView();
        view.append(" " + context.getString(R.string.LibrationDescriptionDialog));
        return view;
    }

    @Override
    public TextView createView() {
        String date, time;
        SkyTimeFormatter skyFormat = SkyTimeFormatter.getInstance(context, moment);
        date = skyFormat.formatWeekdayDate(moment.getDateTime());
        time = skyFormat.formatShortTime(moment.getDateTime());

        // Computed fresh from the stored moment on each call, since no libration state is kept or
        // parcelled.
        MoonPosition libration = new MoonPosition();
        libration.setLocation(moment);
        // Only the Y offset is read, converted from radians to degrees by 180/π and shown as a
        // longitude with one decimal.
        double MoonPhi = 57.29577951308232 * libration.getOffsetY();
        String deg = SkyFormatter.formatLongitude(context, MoonPhi, 1);

        // Follows the same sign rule as getIconResource, so zero reads as south.
        String NS = amount > 0 ? context.getString(R.string.LibrationNorth) : context.getString(R.string.LibrationSouth);

        NiceTextView view = new NiceTextView(context, null);
        // Arguments in order: date, time, latitude from getDetails, the north/south word, then the
        // longitude.
        view.setTextHtml(context.getString(R.string.LibrationLatitudeDescriptionTable, date, time, getDetails(), NS, deg));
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
        String NS = amount > 0 ? context.getString(R.string.DirectionN) : context.getString(R.string.DirectionS);

        return context.getString(R.string.LibrationLatitudeTitle, NS);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    protected LibrationLatitudeEvent(Parcel in) {
        super(in);
    }

    @Override
    public String getDetails() {
        // amount is narrowed to float before being formatted as a latitude with one decimal.
        return SkyFormatter.formatLatitude(context, (float) amount, 1);
    }
}
