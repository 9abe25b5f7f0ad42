/*
 * Describes a body halting and turning to retrograde motion. The constructor searches with
 * RiseSetCalculator.findAlternating over the base class's start and end around moment, and a null
 * result clears observable; the found date is not kept. createView chooses the inner or outer
 * table text by primaryBody's category, fills in the name, date and time of moment, and appends
 * the visibility message for moment. getView extends that view with the dialog sentence picked by
 * the same category test, and parceling covers the base state alone.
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
import com.sollazo.mobileobservatorypro.astronomy.RiseSetCalculator;

public class StationaryToRetrograde extends CelestialEvent {
    /**
     * Rebuilds instances through the protected Parcel constructor, which reads only the base
     * state.
     */
    public static final Parcelable.Creator<StationaryToRetrograde> CREATOR = new Parcelable.Creator<StationaryToRetrograde>() {
        public StationaryToRetrograde createFromParcel(final Parcel source) {
            return new StationaryToRetrograde(source);
        }

        public StationaryToRetrograde[] newArray(final int size) {
            return new StationaryToRetrograde[size];
        }
    };

    public StationaryToRetrograde(final Context context,
                                  final DatePosition datePosition, final double time,
                                  final CelestialObject object1) {
        super(context, 11, datePosition, time, object1);
        // The calculator gets the base class's moment, start and end; only whether findAlternating
        // finds something is used.
        final RiseSetCalculator riseSetCalculator = new RiseSetCalculator(
                moment, start, end);
        if (riseSetCalculator.findAlternating(primaryBody,
                10) == null)
            observable = false;
    }

    protected StationaryToRetrograde(final Parcel source) {
        super(source);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String getTitle() {
        final String nameObject1 = primaryBody.getDisplayName(context);
        return context.getString(R.string.StationaryToRetrogradeTitle, nameObject1);
    }

    @Override
    public TextView createView() {
        final SkyTimeFormatter skyTimeFormatter = SkyTimeFormatter
                .getInstance(context, moment);
        final String nameObject1 = primaryBody.getDisplayName(context);
        final String date = skyTimeFormatter.formatWeekdayDate(moment
                .getDateTime());
        final String time = skyTimeFormatter.formatShortTime(moment
                .getDateTime());
        final NiceTextView niceTextView = new NiceTextView(context, null);
        int stringId;
        // Category 2 or 3 gives the Inner table string, and every other category gives the Outer
        // one; getView makes the same choice for its dialog string.
        if (primaryBody.getCategory() == 2 || primaryBody.getCategory() == 3)
            stringId = R.string.StationaryToRetrogradeDescriptionInnerTable;
        else
            stringId = R.string.StationaryToRetrogradeDescriptionOuterTable;
        niceTextView.setTextHtml(context.getString(stringId, nameObject1, date,
                time));
        niceTextView.setTextAppearance(context, R.style.TextViewNormal);
        // The position is updated for moment first so the appended visibility message refers to
        // the event moment.
        primaryBody.getPosition(moment);
        niceTextView.append(" " + primaryBody.getVisibilityMessage(context, moment));
        return niceTextView;
    }

    @Override
    public void setIcons(final ImageView asteroid, final ImageView topLeft) {
        // The icon id is supplied by primaryBody for moment; the second image view is not set.
        asteroid.setImageResource(primaryBody.getStringIdFor(moment, context));
    }

    @Override
    public TextView getView() {
        int stringId;
        // Starts from the full table view, so the dialog sentence ends up after the description
        // and the visibility message.
        final TextView textView = createView();
        if (primaryBody.getCategory() == 2 || primaryBody.getCategory() == 3)
            stringId = R.string.StationaryToRetrogradeDescriptionInnerDialog;
        else
            stringId = R.string.StationaryToRetrogradeDescriptionOuterDialog;
        textView.append(" "
                + context.getString(stringId, primaryBody.getDisplayName(context)));
        return textView;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // Only the base state is written, which is all the Parcel constructor reads.
        super.writeToParcel(dest, flags);
    }
}
