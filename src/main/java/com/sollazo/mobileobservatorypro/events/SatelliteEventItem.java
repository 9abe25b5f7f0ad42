/*
 * Wraps one satellite pass, described by an EphemerisState, as a CelestialEvent for lists and
 * dialogs. The constructor takes the pass window from the ephemeris's first and third ranges. The
 * display methods read the same ephemeris again: createView for the full description, getDayLabel
 * for a short time span and getExtraInfo for magnitude and peak altitude. isIssEvent, fixed from
 * the body identifier, selects the ISS wording in createView and getTitle. The ephemeris and that
 * flag are the only state added to the Parcel after the superclass fields.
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
import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;
import com.sollazo.mobileobservatorypro.ephemerisview.EphemerisState;
import com.sollazo.mobileobservatorypro.tools.ObjectLabel;

import java.util.Objects;

public class SatelliteEventItem extends CelestialEvent implements Parcelable {


    public static final Creator<SatelliteEventItem> CREATOR = new Creator<SatelliteEventItem>() {
        @Override
        public SatelliteEventItem createFromParcel(Parcel in) {
            return new SatelliteEventItem(in);
        }

        @Override
        public SatelliteEventItem[] newArray(int size) {
            return new SatelliteEventItem[size];
        }
    };
    /**
     * Set once in the constructor by an exact identifier match and restored from the Parcel; it
     * switches both the title and the description template.
     */
    private boolean isIssEvent = false;
    private EphemerisState ephemeris;

    public SatelliteEventItem(Context context, DatePosition moment, EphemerisState ephemeris, CelestialObject primaryBody) {
        super(context, 38, moment, 0, primaryBody);
        this.ephemeris = ephemeris;
        // start and end are replaced by the observer positions of the first and third ranges, so
        // the event window runs from the start of the pass to its end.
        start = ephemeris.firstRange.getObserver().copy();
        end = ephemeris.thirdRange.getObserver().copy();
        isIssEvent = Objects.equals(primaryBody.getIdentifier(), "ID90ArtificialSatellite25544");
    }

    /**
     * Reads in the same order writeToParcel writes: superclass fields, then the ephemeris, then
     * the flag as a byte.
     */
    protected SatelliteEventItem(Parcel in) {
        super(in);
        ephemeris = in.readParcelable(EphemerisState.class.getClassLoader());
        isIssEvent = in.readByte() != 0;
    }

    @Override
    public void setIcons(ImageView icon1, ImageView icon2) {
        icon1.setImageResource(primaryBody.getStringIdFor(moment, context));
    }

    @Override
    public TextView createView() {
        SkyTimeFormatter timeFormatter = SkyTimeFormatter.getInstance(context, moment);
        String name = primaryBody.getDisplayName(context);
        String sDate = timeFormatter.formatWeekdayDate(moment.getDateTime());
        String sFirst = timeFormatter.formatShortTime(ephemeris.firstRange.getObserver().getDateTime());
        String sThird = timeFormatter.formatShortTime(ephemeris.thirdRange.getObserver().getDateTime());
        float scale = ephemeris.scale;
        // A scale above 50 is shown as 0: for example 12.3 is kept and printed with one decimal,
        // while 99 is printed as zero.
        if (scale > 50) scale = 0;
        Spanned magnitudeString = Html.fromHtml("m<sub><small>v</small></sub> = "
                + SkyFormatter.formatNumber(scale, 1));
        double elevation = ephemeris.secondRange.getAltitude();

        // The second range's altitude is multiplied by 57.295776F and formatted with no decimals;
        // an altitude of 0.5 becomes about 28.65 before formatting.
        String sElevation = SkyFormatter.formatDegrees((float) elevation * 57.295776F, 0);
        NiceTextView view = new NiceTextView(context, null);
        String string;

        // The ISS template takes the elevation as its fifth argument, while the generic template
        // takes the body's display name in that place instead.
        if (isIssEvent)
            string = context.getString(R.string.ISSEventDescription, sDate, sFirst, sThird, magnitudeString, sElevation);
        else
            string = context.getString(R.string.ArtificialSatelliteEventDescription, sDate, sFirst, sThird, magnitudeString, primaryBody.getDisplayName(context));
        view.setTextHtml(string);
        view.setTextAppearance(context, R.style.TextViewNormal);
        primaryBody.getPosition(moment);
        return view;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public DatePosition getCurrent() {
        // Returns the start of the pass rather than moment, so callers asking for the current
        // position get the pass beginning.
        return start;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(ephemeris, flags);
        dest.writeByte((byte) (isIssEvent ? 1 : 0));
    }

    @Override
    public ObjectLabel getDayLabel(DatePosition date) {
        DatePosition itemTime = getMoment();
        SkyTimeFormatter dateFormatter = SkyTimeFormatter.getInstance(context, itemTime);
        DatePosition localDate = date.copy();
        localDate.loadLocalDate(context);
        // loadLocalDate is applied to localDate, not to the caller's date; any day other than the
        // item's own local day is labelled with the tomorrow text.
        String sDate = itemTime.isSameDayAndLocation(localDate) ? context.getString(R.string.Today) : context.getString(R.string.TomorrowText);
        String sFirst = dateFormatter.formatShortTime(ephemeris.firstRange.getObserver().getDateTime());
        String sThird = dateFormatter.formatShortTime(ephemeris.thirdRange.getObserver().getDateTime());
        // The label is the chosen day word, the pass start time, a dash and the pass end time.
        Spanned labelString = Html.fromHtml(sDate + " " + sFirst + " - " + sThird);
        return new ObjectLabel(labelString);

    }

    @Override
    public String getExtraInfo() {
        float scale = ephemeris.scale;
        if (scale > 50) scale = 0;
        Spanned magnitudeString = Html.fromHtml("m<sub><small>v</small></sub> = "
                + SkyFormatter.formatNumber(scale, 1));
        double elevation = ephemeris.secondRange.getAltitude();
        String sElevation = SkyFormatter.formatDegrees((float) elevation * 57.295776F, 0);
        // Applies the same magnitude and elevation rules as createView; toString drops the HTML
        // subscript markup, leaving plain text joined by a comma.
        return magnitudeString.toString() + ", " + sElevation;
    }

    @Override
    public String getTitle() {
        String name = primaryBody.getDisplayName(context);
        String sTitle = isIssEvent ? context.getString(R.string.ISSEventTitle) : name;
        return sTitle;
    }

}
