/*
 * Describes a morning-visibility event for one body at a fixed moment. Unlike the evening event,
 * it runs no visibility search, passes an amount of 0.0 and parcels only superclass state. The
 * view joins an HTML description with the body's own visibility message, and the icon and title
 * come from the body's display data.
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

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class BestMorningVisibilityEvent extends CelestialEvent {

    /**
     * Rebuilds events through the protected Parcel constructor, which reads only what the
     * superclass wrote.
     */
    public static final Parcelable.Creator<BestMorningVisibilityEvent> CREATOR = new Parcelable.Creator<BestMorningVisibilityEvent>() {
        @Override
        public BestMorningVisibilityEvent createFromParcel(Parcel source) {
            return new BestMorningVisibilityEvent( source );
        }

        @Override
        public BestMorningVisibilityEvent[] newArray(int size) {
            return new BestMorningVisibilityEvent[size];
        }
    };


    /**
     * Assigned in the static block at the end of the class.
     */
    public static final Companion Companion;


    public BestMorningVisibilityEvent(Context context, DatePosition moment,
                                      CelestialObject primaryBody) {
        // No search is made here, so observable keeps whatever value the superclass sets.
        super(context, 19, moment, 0.0, primaryBody);
    }

    @Override
    public void setIcons(ImageView iv1, ImageView iv2) {
        iv1.setImageResource(this.primaryBody.getStringIdFor(this.moment, this.context));
    }

    @Override
    public TextView createView() {
        SkyTimeFormatter skyFormat;
        skyFormat = SkyTimeFormatter.getInstance(this.context, this.moment);
        String nameObject1 = this.primaryBody.getDisplayName(this.context);
        DatePosition datePosition = this.moment;
        // The date comes from the stored moment, not from getMoment.
        String date = skyFormat.formatWeekdayDate(datePosition.getDateTime());
        NiceTextView view = new NiceTextView(this.context, null);
        view.setTextHtml(this.context.getString(R.string.BestMorningVisibilityDescription, new Object[]{nameObject1, date}));
        view.setTextAppearance(this.context, R.style.TextViewNormal);
        this.primaryBody.getPosition(this.moment);
        // The body's visibility message follows the description after a space, so both read as one
        // paragraph.
        view.append(" " + this.primaryBody.getVisibilityMessage(this.context, this.moment));
        return view;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String getTitle() {
        String nameObject1 = this.primaryBody.getDisplayName(this.context);
        String str = this.context.getString(R.string.BestMorningVisibilityTitle, new Object[]{nameObject1});
        return str;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only superclass state is written. The Parcel constructor reads nothing more, so both
        // must change together if fields are added.
        super.writeToParcel(dest, flags);
    }


    protected BestMorningVisibilityEvent(Parcel p) {
        super(p);
    }



     /**
      * Empty holder whose public constructor ignores the marker argument and calls the private
      * one.
      */
     public static final class Companion {
        private Companion() {
        }

        // $FF: synthetic method
        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }
    static {
        Companion = new Companion((DefaultConstructorMarker)null);
    }
}
