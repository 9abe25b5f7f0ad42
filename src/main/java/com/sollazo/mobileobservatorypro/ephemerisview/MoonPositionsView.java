/*
 * Parcelable information panel for Jupiter that shows help text above a JupiterMoonsView and lets
 * the time slider move the shown time. show builds the moon view and configures the slider.
 * onTouchDown takes the model controller's current time. onDrag then shifts that time, redraws the
 * moons and updates the overlays, and onTouchUp finally commits the time to the controller. The
 * parcel constructor and writeToParcel handle the same five fields in the same order.
 */
package com.sollazo.mobileobservatorypro.ephemerisview;

import android.content.Context;
import android.os.Parcel;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.astronomy.JupiterPlanet;
import com.sollazo.mobileobservatorypro.callbacks.DatePositionModel;
import com.sollazo.mobileobservatorypro.draw.TimeSliderView;

/**
 * Moon Positions View
 *
 * Ephemeris page that shows the apparent positions of the Jupiter moons
 *
 */
public class MoonPositionsView extends BasisInformationPanel implements TimeSliderView.TimeSliderListener {
    public final static Creator<MoonPositionsView> CREATOR = new Creator<MoonPositionsView>() {

        public MoonPositionsView createFromParcel(Parcel source) {
            return new MoonPositionsView(source);
        }

        public MoonPositionsView[] newArray(int size) {
            return new MoonPositionsView[size];
        }
    };
    private JupiterMoonsView moonTable;

    public MoonPositionsView() {
        super(new JupiterPlanet(), R.string.MoonPositions, -1, "JupiterMoonsView");
    }

    protected MoonPositionsView(Parcel in) {
        // Reads the fields in exactly the order writeToParcel writes them; changing the order in
        // one place without the other mixes up the values.
        super();

        modelName = in.readString();
        titleResId = in.readInt();
        tag = in.readString();
        helpResId = in.readInt();
        location = in.readParcelable(DatePosition.class.getClassLoader());
    }

    @Override
    public DatePosition onDrag(float distanceX, int state, float scale) {
        // scale the drag distance according to the selected time step
        switch (state) {
            case 0:
                distanceX *= 1e-05F;
                break;
            case 1:
                distanceX *= 0.0001F;
                break;
            case 2:
                distanceX *= 0.001F;
                break;
            case 3:
                distanceX *= 0.01F;
                break;
            case 5:
                distanceX *= 1e-06F;
                break;
        }
        location.addHours(distanceX);
        // The drag passes false, while onTouchUp and updateLocation pass true.
        moonTable.updatePosition(location, false);
        // Only the overlays follow the drag; the controller's date itself is updated in onTouchUp.
        modelController.updateOverlays(context, location);

        return location;
    }

    @Override
    public void onTouchDown() {
        // Starting from the controller's time makes each drag relative to the date shown at
        // touch-down.
        location = modelController.getDateTime();
    }

    @Override
    public void onTouchUp(Context context) {
        // This is the only place where the dragged time is handed back to the model controller as
        // its date.
        modelController.updateDate(context, location, false, false);
        moonTable.updatePosition(location, true);
    }

    @Override
    public void pauseTimeSlider() {
        // Runs the base release, then reattaches the slider and registers this panel as a listener
        // again.
        super.releaseTimeSlider();

        timeSlider.attach();
        timeSlider.addListener(this);
    }

    @Override
    public boolean show(Context context, ViewGroup viewroot, DatePositionModel settings, TimeSliderView timeslider) {
        if (!super.show(context, viewroot, settings, timeslider)) {
            return false;
        }

        // moonTable is created only here, so onDrag, onTouchUp and updateLocation need a show call
        // that returned true first.
        moonTable = new JupiterMoonsView(context, model, settings, false);

        timeslider.setVisibility(View.VISIBLE);
        timeslider.setShowTimeForTimeStepS(true);
        timeslider.setShowTimeForTimeStepH(true);
        timeslider.setShowTimeForTimeStepD(true);
        timeslider.setShowTimeForTimeStepW(true);
        timeslider.setShowTimeForTimeStepM(true);

        // Clears the root, then adds the help text first and the moon view below it.
        viewroot.removeAllViews();
        View textView = LayoutInflater.from(context).inflate(R.layout.simple_text_view, null);
        TextView helpTextView = (TextView) textView.findViewById(R.id.textView);
        helpTextView.setText(R.string.JupiterMoonsHelp);
        viewroot.addView(textView);
        viewroot.addView(moonTable.createView());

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
    public void releaseTimeSlider() {
        super.releaseTimeSlider();

        // Removes this listener and then detaches the slider, after the base release has run.
        timeSlider.removeListener(this);
        timeSlider.detach();
    }

    @Override
    public void updateLocation(DatePosition time) {
        moonTable.updatePosition(time, true);
    }
}
