/*
 * Panel that shows a moon-positions page and lets the user scrub time with the shared slider.
 * onTouchDown copies the controller's date into location, and each onDrag shifts it by a
 * unit-scaled number of hours and redraws the page. onTouchUp then commits location back to the
 * controller. The panel is Parcelable, writing and reading five fields in matching order.
 */
package com.sollazo.mobileobservatorypro.ephemerisview;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.astronomy.EarthOrientation;
import com.sollazo.mobileobservatorypro.callbacks.DatePositionModel;
import com.sollazo.mobileobservatorypro.draw.TimeSliderView;

public class JupiterMoonPositionsView extends BasisInformationPanel implements TimeSliderView.TimeSliderListener {

	public static final Parcelable.Creator<JupiterMoonPositionsView> CREATOR = new Parcelable.Creator<JupiterMoonPositionsView>() {
		@Override
		public JupiterMoonPositionsView createFromParcel(final Parcel incoming) {
			return new JupiterMoonPositionsView(incoming);
		}

		@Override
		public JupiterMoonPositionsView[] newArray(final int size) {
			return new JupiterMoonPositionsView[size];
		}
	};
	/**
	 * Page drawn by this panel. It is created in show, so updateLocation, onDrag and onTouchUp
	 * need show to have succeeded first.
	 */
	private SaturnMoonsPage positionsView;

	public JupiterMoonPositionsView() {
		super(new EarthOrientation(), R.string.MoonPositions, -1, "JupiterMoonsView");
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them, so changing one without the
	 * other scrambles restored fields.
	 */
	protected JupiterMoonPositionsView(final Parcel incoming) {
		modelName = incoming.readString();
		titleResId = incoming.readInt();
		tag = incoming.readString();
		helpResId = incoming.readInt();
		location = incoming.readParcelable(DatePosition.class.getClassLoader());
	}

	@Override
	public DatePosition onDrag(final float scale, final int unit, final float direction) {
		// scale the drag distance to the selected time step
		float twist;
		switch (unit) {
			case 0:
				twist = scale * 0.00001f;
				break;
			case 1:
				twist = scale * 0.0001f;
				break;
			case 2:
				twist = scale * 0.001f;
				break;
			case 3:
				twist = scale * 0.01f;
				break;
			case 5:
				twist = scale * 0.000001f;
				break;
			default:
				twist = scale;
		}
		location.addHours(twist);
		positionsView.update(location);
		modelController.updateOverlays(context, location);
		return location;
	}

	@Override
	public void onTouchDown() {
		// Starts each drag from the controller's current date, discarding any earlier location.
		location = modelController.getDateTime();
	}

	@Override
	public void onTouchUp(final Context context) {
		// Commits the dragged date to the controller, then redraws the page with it.
		modelController.updateDate(context, location, false, false);
		positionsView.update(location);
	}

	@Override
	public void pauseTimeSlider() {
		super.releaseTimeSlider();
		timeSlider.attach();
		timeSlider.addListener(this);
	}

	@Override
	public boolean show(final Context context, final ViewGroup content, final DatePositionModel controller, final TimeSliderView slider) {
		if (!super.show(context, content, controller, slider)) {
			return false;
		}
		positionsView = new SaturnMoonsPage(context, model, controller, false);

		// Shows the slider and turns on time display for the five step sizes set below.
		slider.setVisibility(View.VISIBLE);
		slider.setShowTimeForTimeStepS(true);
		slider.setShowTimeForTimeStepH(true);
		slider.setShowTimeForTimeStepD(true);
		slider.setShowTimeForTimeStepW(true);
		slider.setShowTimeForTimeStepM(true);

		// Replaces whatever the container held with the new page's view.
		content.removeAllViews();
		content.addView(positionsView.createView());
		return true;
	}

	@Override
	public void writeToParcel(final Parcel outgoing, final int flags) {
		outgoing.writeString(modelName);
		outgoing.writeInt(titleResId);
		outgoing.writeString(tag);
		outgoing.writeInt(helpResId);
		outgoing.writeParcelable(location, flags);
	}

	@Override
	public void releaseTimeSlider() {
		super.releaseTimeSlider();
		// Unregisters before detaching, the reverse of pauseTimeSlider.
		timeSlider.removeListener(this);
		timeSlider.detach();
	}

	@Override
	public void updateLocation(final DatePosition location) {
		positionsView.update(location);
	}

}
