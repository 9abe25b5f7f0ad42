/*
 * Describes an extreme of lunar libration for the Moon, storing the given degrees value as amount.
 * The constructor fixes a MoonPosition at the event moment and hides the event when
 * RiseSetCalculator finds no time between start and end. That MoonPosition supplies the offsets
 * for the N/S and E/W words in the title and for the longitude and latitude in the view. It is
 * written to a Parcel after the superclass fields and read back in the same order.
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

public class LibrationExtremumEvent extends CelestialEvent {
    public static final Parcelable.Creator<LibrationExtremumEvent> CREATOR = new Parcelable.Creator<LibrationExtremumEvent>() {
        @Override
        public LibrationExtremumEvent createFromParcel(Parcel source) {
            return new LibrationExtremumEvent(source);
        }

        @Override
        public LibrationExtremumEvent[] newArray(int size) {
            return new LibrationExtremumEvent[size];
        }
    };
    /**
     * Holds the libration offsets for the event moment. It is set in the constructor and replaced
     * by the parcelled copy when the event is rebuilt from a Parcel.
     */
    private MoonPosition librationCalculator = new MoonPosition();

    public LibrationExtremumEvent(Context context, DatePosition moment, double degreesLatitude)
    {
        super(context, 27, moment, degreesLatitude, new Moon2());

        // find out if the event is visible (and if not, hide it)
        RiseSetCalculator rsc = new RiseSetCalculator(this.moment, start, end);
        // Must run before getTitle or createView read the offsets.
        librationCalculator.setLocation(this.moment);
        // The time the search returns is discarded; only whether the search succeeds matters.
        if (rsc.findAlternating(primaryBody, 10) == null) observable = false;
    }

    @Override
    public int getIconResource() {
        return R.drawable.icon_libration_extremum;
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

        // 57.2957… is 180/π, which converts radians to degrees; an offset of 0.1 becomes about
        // 5.73. The Y offset feeds longitude and the X offset feeds latitude, the same pairing
        // getTitle uses for E/W and N/S.
        double MoonLongitude = 57.29577951308232 * librationCalculator.getOffsetY();
        double MoonLatitude = 57.29577951308232 * librationCalculator.getOffsetX();

        String deg1 = SkyFormatter.formatLongitude(context, MoonLongitude, 1);
        String deg2 = SkyFormatter.formatLatitude(context, MoonLatitude, 1);

        NiceTextView view = new NiceTextView(context, null);
        // Format arguments in order: date, time, amount from getDetails, longitude, then latitude,
        // each shown with one decimal.
        view.setTextHtml(context.getString(R.string.LibrationExtremumDescriptionTable, date, time, getDetails(), deg1, deg2));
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
        // Only strictly positive offsets give N or E, so an offset of exactly zero reads as S or
        // W.
        String NS = librationCalculator.getOffsetX() > 0 ? context.getString(R.string.DirectionN) : context.getString(R.string.DirectionS);
        String EW = librationCalculator.getOffsetY() > 0 ? context.getString(R.string.DirectionE) : context.getString(R.string.DirectionW);

        return context.getString(R.string.LibrationExtremumTitle, NS, EW);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Parcelled after the superclass fields; the Parcel constructor reads it at that same
        // position.
        dest.writeParcelable(librationCalculator, flags);
    }

    protected LibrationExtremumEvent(Parcel in) {
        super(in);
        // Overwrites the fresh MoonPosition from the field initializer, which runs just after
        // super(in).
        librationCalculator = in.readParcelable(MoonPosition.class.getClassLoader());
    }

    @Override
    public String getDetails() {
        // Shows amount as degrees with one decimal.
        return SkyFormatter.formatDegrees(amount, 1);
    }
}
