/*
 * Reports the date of best evening visibility for one body. The constructor gives the base class a
 * fixed event code, the date, a time of zero and the body, and nothing beyond the base state is
 * parceled. createView puts the body's name and the weekday date of moment into the description,
 * then appends the body's visibility message for that moment. setIcons shows the body's own icon
 * in the first image view and leaves the second unchanged.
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

public final class BestEveningVisibility extends CelestialEvent {
    /**
     * Companion has only a private constructor and no members, so this shared instance carries no
     * state or behaviour.
     */
    public static final Companion Companion = new Companion();
    public static final Parcelable.Creator<BestEveningVisibility> CREATOR;

    protected BestEveningVisibility(Parcel source) {
        super(source);
    }

    public BestEveningVisibility(Context context, DatePosition datePosition, CelestialObject object1) {
        super(context, 20, datePosition, 0.0d, object1);
    }

    static {
        // The creator is assigned in a static block and rebuilds instances through the protected
        // Parcel constructor.
        CREATOR = new Parcelable.Creator<BestEveningVisibility>() {

            public BestEveningVisibility createFromParcel(Parcel source) {
                return new BestEveningVisibility(source);
            }

            public BestEveningVisibility[] newArray(int size) {
                return new BestEveningVisibility[size];
            }
        };
    }

    @Override
    public void setIcons(ImageView iv1, ImageView iv2) {
        iv1.setImageResource(primaryBody.getStringIdFor(moment, context));
    }

    @Override
    public TextView createView() {
        SkyTimeFormatter skyTimeFormatter = SkyTimeFormatter.getInstance(context, moment);

        String nameObject1 = primaryBody.getDisplayName(context);

        // Only the date is formatted from moment; no time of day enters this description.
        DatePosition datePosition = moment;
        String date = skyTimeFormatter.formatWeekdayDate(datePosition.getDateTime());

        final NiceTextView niceTextView = new NiceTextView(context, null);

        niceTextView.setTextHtml(context.getString(
                R.string.BestEveningVisibilityDescription, nameObject1, date));
        niceTextView.setTextAppearance(context, R.style.TextViewNormal);
        // The position is computed for moment first so the visibility message refers to the
        // event moment.
        primaryBody.getPosition(moment);
        niceTextView.append(" " + primaryBody.getVisibilityMessage(context, moment));
        return niceTextView;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String getTitle() {
        String nameObject1 = primaryBody.getDisplayName(context);
        String title = context.getString( R.string.BestEveningVisibilityTitle, nameObject1);
        return title;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes only the base state, which is all the Parcel constructor reads back.
        super.writeToParcel(  dest, flags);
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
