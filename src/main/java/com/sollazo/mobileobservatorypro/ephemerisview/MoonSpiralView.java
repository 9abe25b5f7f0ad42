/*
 * Parcelable information panel for Jupiter that puts a NextDaysView into the given root when shown
 * and forwards each time change to that view's update method. It does not register with the time
 * slider. The parcel constructor and writeToParcel read and write the same five fields in the same
 * order, so a restored panel keeps its model name, title, tag, help resource and time.
 */
package com.sollazo.mobileobservatorypro.ephemerisview;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.ViewGroup;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.astronomy.JupiterPlanet;
import com.sollazo.mobileobservatorypro.callbacks.DatePositionModel;
import com.sollazo.mobileobservatorypro.draw.TimeSliderView;

/**
 * Moon Spiral View
 *
 * Ephemeris page that shows the spiral of the Jupiter moon positions
 *
 */
public class MoonSpiralView extends BasisInformationPanel {
    public final static Parcelable.Creator<MoonSpiralView> CREATOR = new Parcelable.Creator<MoonSpiralView>() {

        public MoonSpiralView createFromParcel(Parcel source) {
            return new MoonSpiralView(source);
        }

        public MoonSpiralView[] newArray(int size) {
            return new MoonSpiralView[size];
        }
    };
    private NextDaysView moonSpiralTable;

    public MoonSpiralView() {
        super(new JupiterPlanet(), R.string.MoonSpiral, -1, "JupiterMoonsSpiralView");
    }

    /**
     * Fields are read in the order writeToParcel writes them, so the two must change together.
     */
    protected MoonSpiralView(Parcel in) {
        super();

        modelName = in.readString();
        titleResId = in.readInt();
        tag = in.readString();
        helpResId = in.readInt();
        location = in.readParcelable(DatePosition.class.getClassLoader());
    }

    @Override
    public boolean show(Context context, ViewGroup viewroot, DatePositionModel settings, TimeSliderView timeslider) {
        if (!super.show(context, viewroot, settings, timeslider)) {
            return false;
        }

        // moonSpiralTable exists only after a successful show, so calling updateLocation before
        // that throws NullPointerException.
        moonSpiralTable = new NextDaysView(context, model, settings, false);

        // Removes any earlier children so that only the spiral view stays in the root.
        viewroot.removeAllViews();
        viewroot.addView(moonSpiralTable.createView());

        return true;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(modelName);
        dest.writeInt(titleResId);
        dest.writeString(tag);
        dest.writeInt(helpResId);
        dest.writeParcelable(location, flags);
    }

    @Override
    public void updateLocation(DatePosition time) {
        moonSpiralTable.update(time);
    }
}
