/*
 * Describes an evening-visibility event for one body. The constructor searches between the
 * inherited start and end fields with RiseSetCalculator.findAlternating and keeps the found time
 * in obsDate. If no time is found, the event is marked unobservable. getMoment, getTime and
 * getHeader then report obsDate when it exists and the base moment otherwise. createView builds
 * HTML text from the base moment and adds an observing sentence picked at random. obsDate travels
 * through a Parcel after the superclass fields.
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
import com.sollazo.mobileobservatorypro.astronomy.RiseSetCalculator;
import com.sollazo.mobileobservatorypro.tools.ObjectLabel;

import java.util.Random;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class BestEveningVisibilityEvent extends CelestialEvent {
    /**
     * Created once when the class loads; the holder carries no state.
     */
    public static final Companion Companion = new Companion( null );

    /**
     * Private and not named CREATOR; it is exposed to the Android Parcelable lookup through CREATOR.
     */
    private static final Parcelable.Creator<BestEveningVisibilityEvent> creator = new Parcelable.Creator<BestEveningVisibilityEvent>() {
        @Override
        public BestEveningVisibilityEvent createFromParcel(Parcel source) {
            return new BestEveningVisibilityEvent( source );
        }

        @Override
        public BestEveningVisibilityEvent[] newArray(int size) {
            return new BestEveningVisibilityEvent[size];
        }
    };

    public static final Parcelable.Creator<BestEveningVisibilityEvent> CREATOR = creator;



    /**
     * Time found by the alternating search, or null when the search fails. A null value also
     * leaves the event unobservable, and it can come back as null from a Parcel.
     */
    private com.sollazo.mobileobservatorypro.DatePosition obsDate;


    public BestEveningVisibilityEvent(Context context, com.sollazo.mobileobservatorypro.DatePosition moment, double az,
                                      com.sollazo.mobileobservatorypro.astronomy.CelestialObject primaryBody) {
        // The az argument is kept by the superclass as amount, which createView later treats as an
        // azimuth in degrees.
        super(context, 41, moment, az, primaryBody);
        RiseSetCalculator rsc = new RiseSetCalculator(this.moment, start, end);
        // The search runs on this.moment after the superclass constructor has run; the second
        // argument is passed through unchanged.
        obsDate = rsc.findAlternating(this.primaryBody, 5);

        // A failed search hides the event instead of throwing; otherwise observable keeps the
        // value the superclass gave it.
        if (obsDate == null) observable = false;
    }

    @Override
    public void setIcons(ImageView iv1, ImageView iv2) {
        // The icon comes from the body and depends on the moment; iv2 is left untouched.
        iv1.setImageResource(this.primaryBody.getStringIdFor(this.moment, this.context));
    }

    @Override
    public TextView createView() {
        SkyTimeFormatter skyFormat = SkyTimeFormatter.getInstance(this.context, this.moment);
        String nameObject1 = this.primaryBody.getDisplayName(this.context);
        DatePosition datePosition = this.moment;
        // The date text uses the base moment, while the observing sentence below uses getMoment,
        // which prefers obsDate, so the two can refer to different times.
        String date = skyFormat.formatWeekdayDate(datePosition.getDateTime());
        NiceTextView view = new NiceTextView(this.context, null);
        view.setTextHtml(this.context.getString(R.string.BestEveningVisibilityDescription, new Object[]{nameObject1, date}));
        view.setTextAppearance(this.context, R.style.TextViewNormal);
        this.primaryBody.getPosition(this.moment);
        view.append(" " + this.primaryBody.getVisibilityMessage(this.context, this.moment));
        // A new unseeded Random is made on each call, so the wording can change whenever the view
        // is rebuilt. nextInt(3) yields 0, 1 or 2, and each value maps to one string below.
        Random r = new Random();
        int i = r.nextInt(3);
        int j = R.string.BestObservingX1;
        switch(i) {
            case 0:
                j = R.string.BestObservingX1;
                break;
            case 1:
                j = R.string.BestObservingX2;
                break;
            case 2:
                j = R.string.BestObservingX3;
        }

        // amount is multiplied by π/180 to get radians for the direction name and is also shown
        // unconverted with no decimals and a degree sign. For example, 270 becomes about 4.712
        // radians for the lookup and is shown as 270°.
        view.append(" " + this.context.getString(j, new Object[]{skyFormat.formatShortTime(getMoment().getDateTime()), CelestialMath.getDirectionName(this.context, this.amount * 0.017453292519943295D), SkyFormatter.formatWithSuffix(this.amount, 0, "\u00b0")}) + " ");
        return view;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public DatePosition getMoment() {
        // Prefers obsDate and falls back to moment, returning copy() of the chosen field instead
        // of the field itself.
        DatePosition mom = obsDate != null ? obsDate.copy() : moment.copy();
        return mom;
    }

    @Override
    public String getTitle() {
        String nameObject1 = this.primaryBody.getDisplayName(this.context);
        String str = context.getString(R.string.BestEveningVisibilityTitle, new Object[]{nameObject1});
        return str;
    }

    @Override
    public double getTime() {
        // Makes the same choice as getMoment but reads only the Julian day, so no copy is taken.
        return (obsDate != null ? obsDate : moment).getJulianDay();
    }

    @Override
    public ObjectLabel getHeader() {
        DatePosition mom = getMoment();

        SkyTimeFormatter skyFormat = SkyTimeFormatter.getInstance(context, mom);
        // The header shows only the weekday date of getMoment, so it follows obsDate when one was
        // found.
        return new ObjectLabel(Html.fromHtml("" + skyFormat.formatWeekdayDate(mom.getDateTime())));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written after the superclass fields. The Parcel constructor must read it at the same
        // position, and a null obsDate is written as a null parcelable.
        dest.writeParcelable(obsDate, flags);
    }

    protected BestEveningVisibilityEvent(Parcel p) {
        super(p);
        // Uses the DatePosition class loader and keeps the order used by writeToParcel.
        obsDate = p.readParcelable(DatePosition.class.getClassLoader());
    }

    /**
     * Empty holder; the public constructor ignores its marker argument and delegates to the
     * private one.
     */
    public static final class Companion {
        private Companion() {
        }

        // $FF: synthetic method
        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }}
