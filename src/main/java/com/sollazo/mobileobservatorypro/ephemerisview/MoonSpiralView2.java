/*
 * Panel that shows a moon spiral page inside the given container. show creates the page once the
 * base class accepts, and updateLocation redraws it for a new date. Unlike the moon positions
 * panel, it has no slider handling. The panel is Parcelable, writing and reading five fields in
 * matching order.
 */
package com.sollazo.mobileobservatorypro.ephemerisview;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.ViewGroup;

import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.astronomy.EarthOrientation;
import com.sollazo.mobileobservatorypro.callbacks.DatePositionModel;
import com.sollazo.mobileobservatorypro.draw.TimeSliderView;

public class MoonSpiralView2 extends BasisInformationPanel {

	public static final Parcelable.Creator<MoonSpiralView2> CREATOR = new Parcelable.Creator<MoonSpiralView2>() {
		@Override
		public MoonSpiralView2 createFromParcel(final Parcel incoming) {
			return new MoonSpiralView2(incoming);
		}

		@Override
		public MoonSpiralView2[] newArray(final int size) {
			return new MoonSpiralView2[size];
		}
	};
	/**
	 * Created in show, so updateLocation requires show to have returned true first.
	 */
	private SaturnMoonsSpiralPage spiralView;

	public MoonSpiralView2() {
		super(new EarthOrientation(), R.string.MoonSpiral, -1, "JupiterMoonsSpiralView");
	}

	/**
	 * Reads in the same order writeToParcel writes; changing one without the other scrambles
	 * restored fields.
	 */
	protected MoonSpiralView2(final Parcel incoming) {
		modelName = incoming.readString();
		titleResId = incoming.readInt();
		tag = incoming.readString();
		helpResId = incoming.readInt();
		location = incoming.readParcelable(DatePosition.class.getClassLoader());
	}

	@Override
	public boolean show(final Context context, final ViewGroup content, final DatePositionModel controller, final TimeSliderView slider) {
		if (!super.show(context, content, controller, slider)) {
			return false;
		}

		spiralView = new SaturnMoonsSpiralPage(context, model, controller, false);

		// Clears the container before adding the spiral view.
		content.removeAllViews();
		content.addView(spiralView.createView());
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
	public void updateLocation(final DatePosition location) {
		spiralView.update(location);
	}

}
