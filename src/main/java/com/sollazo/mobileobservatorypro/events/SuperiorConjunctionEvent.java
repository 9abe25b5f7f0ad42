/*
 * Describes a superior conjunction between a primary and a secondary body, storing the separation
 * argument as amount. The event is always marked unobservable at construction. Its view and
 * details recompute the separation from both bodies' positions at getMoment instead of reading
 * amount. Only superclass state is parcelled.
 */
package com.sollazo.mobileobservatorypro.events;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.TextView;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.NiceTextView;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.SkyFormatter;
import com.sollazo.mobileobservatorypro.SkyTimeFormatter;
import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;

public class SuperiorConjunctionEvent extends CelestialEvent {
    public static final Parcelable.Creator<SuperiorConjunctionEvent> CREATOR = new Parcelable.Creator<SuperiorConjunctionEvent>() {
        @Override
        public SuperiorConjunctionEvent createFromParcel(Parcel source) {
            return new SuperiorConjunctionEvent(source);
        }

        @Override
        public SuperiorConjunctionEvent[] newArray(int size) {
            return new SuperiorConjunctionEvent[size];
        }
    };

    public SuperiorConjunctionEvent(Context context, DatePosition moment, double degreesOfAngularSeparation,
                                    CelestialObject primaryBody, CelestialObject secondaryBody) {
        super(context, 9, moment, degreesOfAngularSeparation, primaryBody, secondaryBody);
        // Set unconditionally after super, overriding the superclass value; no visibility search
        // is made.
        observable = false;
    }

    @Override
    public TextView createView() {
        String date, time;
        SkyTimeFormatter skyFormat = SkyTimeFormatter.getInstance(context, moment);
        String nameObject1 = primaryBody.getDisplayName(context);
        date = skyFormat.formatWeekdayDate(moment.getDateTime());
        time = skyFormat.formatShortTime(moment.getDateTime());
        // The fourth format argument is the formatted separation.
        String separation = getDetails();

        NiceTextView view = new NiceTextView(context, null);
        // Arguments in order: primary body name, date, time, then the recomputed separation.
        view.setTextHtml(context.getString(R.string.SuperiorConjunctionDescription, nameObject1, date, time, separation));
        view.setTextAppearance(context, R.style.TextViewNormal);
        return view;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String getTitle() {
        String nameObject1 = primaryBody.getDisplayName(context);
        // The title names only the primary body.
        return context.getString(R.string.SuperiorConjunctionTitle, nameObject1);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    protected SuperiorConjunctionEvent(Parcel in) {
        super(in);
    }

    @Override
    public String getDetails() {
        // Recomputes the separation with one decimal from both positions at getMoment on every
        // call; amount is not used.
        return SkyFormatter.formatSeparation(context, secondaryBody.getPosition(getMoment()), primaryBody.getPosition(getMoment()), 1);
    }
}
