/*
 * Shows the overview page for a natural satellite and saves that page through Android's Parcel
 * mechanism. The show method builds three section views, an image card, a designations section and
 * a notes page, and puts them into the given group in that order. The designations view is left
 * out when it yields none. The parcel constructor and writeToParcel must read and write the same
 * five values in the same order.
 */
package com.sollazo.mobileobservatorypro.ephemerisview;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;
import com.sollazo.mobileobservatorypro.callbacks.DatePositionModel;
import com.sollazo.mobileobservatorypro.draw.TimeSliderView;

public class NaturalSatelliteOverview extends BasisInformationPanel {
    /**
     * Rebuilds a panel through the protected parcel constructor, so it only works while that
     * constructor reads what writeToParcel writes.
     */
    public static final Parcelable.Creator<NaturalSatelliteOverview> CREATOR = new Parcelable.Creator<NaturalSatelliteOverview>() {
        @Override
        public NaturalSatelliteOverview createFromParcel(Parcel parcel) {
            return new NaturalSatelliteOverview(parcel);
        }

        @Override
        public NaturalSatelliteOverview[] newArray(int size) {
            return new NaturalSatelliteOverview[size];
        }
    };
    private DesignationsSection optionalView;
    private NotesPage secondaryView;
    private SectionImageCard primaryView;

    /**
     * Reads modelName, titleResId, tag, helpResId and location in exactly the order writeToParcel
     * writes them, so a change to either method must be made in the other too.
     */
    protected NaturalSatelliteOverview(Parcel parcel) {
        this.modelName = parcel.readString();
        this.titleResId = parcel.readInt();
        this.tag = parcel.readString();
        this.helpResId = parcel.readInt();
        this.location = (DatePosition) parcel.readParcelable(DatePosition.class.getClassLoader());
    }

    public NaturalSatelliteOverview(CelestialObject celestialObject) {
        super(celestialObject, R.string.Overview, R.raw.help_ephemeris, "EphemerisView");
    }

    @Override
    public boolean show(Context context, ViewGroup viewGroup, DatePositionModel datePositionModel, TimeSliderView timeSliderView) {
        // The three views are created on every call and kept in fields, so updateLocation always
        // reaches the most recently shown image card.
        this.primaryView = new SectionImageCard(context, this.model, datePositionModel, false);
        this.secondaryView = new NotesPage(context, this.model, datePositionModel, false);
        this.optionalView = new DesignationsSection(context, this.model, datePositionModel, false);
        // Clearing the group first keeps repeated calls from stacking a second copy of the
        // sections.
        viewGroup.removeAllViews();
        viewGroup.addView(this.primaryView.createView());
        // The designations section may produce no view, and then it is simply skipped.
        View createView = this.optionalView.createView();
        if (createView != null) {
            viewGroup.addView(createView);
        }
        viewGroup.addView(this.secondaryView.createView());
        return true;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // This order must match the parcel constructor field for field.
        parcel.writeString(this.modelName);
        parcel.writeInt(this.titleResId);
        parcel.writeString(this.tag);
        parcel.writeInt(this.helpResId);
        parcel.writeParcelable(this.location, flags);
    }

    @Override
    public void updateLocation(DatePosition datePosition) {
        // Only the image card follows a new date and place. primaryView is only set by show, so
        // show must run before this is called.
        this.primaryView.update(datePosition);
    }
}
