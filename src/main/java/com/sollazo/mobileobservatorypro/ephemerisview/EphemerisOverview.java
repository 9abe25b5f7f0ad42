/*
 * Overview page that collects the object's cards into one InformationAdapter and can be passed in
 * a Parcel. buildViews creates every card from the shared model and observer. The three
 * data-driven cards each get a loader that is created on the first build and reused on later ones.
 * The Parcel constructor and writeToParcel must handle the same five fields in the same order.
 * onPause and onResume forward to the sky view card's onShow and onHide.
 */
package com.sollazo.mobileobservatorypro.ephemerisview;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;
import com.sollazo.mobileobservatorypro.callbacks.DatePositionModel;

import java.util.ArrayList;

public class EphemerisOverview extends BasisInformationView {

	//region Fields

	//basic cards
	private GeneralDataTableView tableCard;

	private SatelliteView satelliteCard;
	private PropertiesCard propertiesCard;

	private EphemerisSection planetCard;
	private VisibilityDayPanel chartCard;
	private ImageCard imageCard;
	private AlertSection positionCard;
	private TypeView visibilityCard;
	private EarthMapPage navigationCard;
	private SkyViewCard skyViewCard;
	private DescriptionTextPage sunCard;
	private DesignationsView moonCard;

	//calculators
	private CelestialInfo planetSource;
	private GeneralDataLoader tableSource;
	private EphemerisDescriptionLoader chartSource;

	//endregion

	//region Constructor

	public EphemerisOverview(CelestialObject ephemeris) {
		// Passes the fixed title string, help resource and tag for this page to the base class.
		super(ephemeris, R.string.Overview, R.raw.help_ephemeris, "EphemerisView");
	}


	//endregion

	//region Parcelable implementation

	public static final Parcelable.Creator<EphemerisOverview> CREATOR = new Parcelable.Creator<EphemerisOverview>() {
		@Override
		public EphemerisOverview createFromParcel(Parcel source) {
			return new EphemerisOverview(source);
		}

		@Override
		public EphemerisOverview[] newArray(int size) {
			return new EphemerisOverview[size];
		}
	};

	/**
	 * Reads in exactly the order writeToParcel writes: model name, title id, tag, help id,
	 * location. Any change to one side must be mirrored on the other, or every later read is
	 * shifted.
	 */
	protected EphemerisOverview(Parcel source) {
		modelName = source.readString();
		titleResId = source.readInt();
		tag = source.readString();
		helpResId = source.readInt();
		// The DatePosition class loader lets the parcelled location be instantiated when it is
		// read back.
		location = source.readParcelable(DatePosition.class.getClassLoader());
	}

	@Override
	public int describeContents() {
		// Nothing special, such as a file descriptor, is written, so no content flags are
		// reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(modelName);
		dest.writeInt(titleResId);
		dest.writeString(tag);
		dest.writeInt(helpResId);
		dest.writeParcelable(location, flags);
	}

	//endregion

	//region BasisInformationView overrides

	@Override
	public void buildViews(Context context, DatePositionModel observer) {
		ArrayList<EphemerisPage> list = new ArrayList<>();

		this.imageCard = new ImageCard(context, model, observer, false);
		this.positionCard = new AlertSection(context, model, observer, false);
		this.visibilityCard = new TypeView(context, model, observer, false);
		this.moonCard = new DesignationsView(context, model, observer, false);
		this.sunCard = new DescriptionTextPage(context, model, observer, false);
		this.navigationCard = new EarthMapPage(context, model, observer, false);
		this.satelliteCard = new SatelliteView(context, model, observer, false);
		this.propertiesCard = new PropertiesCard(context, model, observer, false);

		this.planetCard = new EphemerisSection(context, model, observer, false);
		// The loader survives repeated buildViews calls because of the null check. The card is
		// always new, but it is attached to the same loader as before.
		if (planetSource == null) planetSource = new CelestialInfo(context, model, observer);
		planetCard.setOwner(planetSource);

		this.tableCard = new GeneralDataTableView(context, model, observer, false, 1);
		if (tableSource == null) tableSource = new GeneralDataLoader(context, model, observer);
		tableCard.setOwner(tableSource);
		this.skyViewCard = new SkyViewCard(context, model, observer, false);

		this.chartCard = new VisibilityDayPanel(context, model, observer, false);
		chartCard.setHideLabel(true).setBarHeight(150);
		if (chartSource == null) chartSource = new EphemerisDescriptionLoader(context, model, observer);
		chartCard.setOwner(chartSource);

		// The insertion order below is the order the adapter receives the cards: the position card
		// first and the table card last.
		list.add(positionCard);

		list.add(imageCard);
		list.add(moonCard);
		list.add(visibilityCard);
		list.add(sunCard);
		list.add(propertiesCard);
		list.add(skyViewCard);
		list.add(navigationCard);
		list.add(satelliteCard);
		list.add(chartCard);
		list.add(planetCard);

		list.add(tableCard);
		// A new adapter replaces any previous one, so after every rebuild the page shows only the
		// cards created in this call.
		viewList = new InformationAdapter(context, list);
	}

	@Override
	public void onPause() {
		// In SkyViewCard, onShow unregisters the renderer's listeners and pauses it.
		if (skyViewCard != null) skyViewCard.onShow();
	}

	@Override
	public void onResume() {
		// In SkyViewCard, onHide restarts rendering, re-centres on the object and re-registers
		// listeners. This runs before the base class resume.
		if (skyViewCard != null) skyViewCard.onHide();
		super.onResume();
	}

	//endregion

}
