/*
 * Overview screen that assembles a fixed list of fourteen pages for an object and hands the list
 * to an InformationAdapter. Each page that needs computed values is paired with a data loader
 * through setOwner. Pages are rebuilt on every buildViews call, while loaders are created once per
 * instance and reused. Parcel writing and reading carry the identifier, title, tag, help resource
 * and date/position, from which the base class can recreate the object.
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

public class EphemerisViewBasic extends BasisInformationView {
	
	private ImageCard imageCard;
	private SkyViewCard skyViewCard;
	private RiseSetEphemerisPage riseSetLoader;
	private RiseSetPanel riseSetPanel;
	private EphemerisTableView tablePanel;
	private PositionDataLoader positionDataLoader;
	private GeneralDataTableView generalDataSection;
	private GeneralDataLoader generalDataLoader;
	private OrbitalElementsCard orbitalElementsCard;
	private PhysicalDataCard physicalDataCard;
	private PhysicalDataTableView physicalDataTableView;
	private VisibilityYearCard visibilityYearCard;
	private VisibilityDataProvider visibilityDataProvider;
	private VisibilityDayPanel visibilityDayPanel;
	private EphemerisDescriptionLoader descriptionLoader;
	private PositionAngleView positionAngleLoader;
	private TypeView typeView;
	private AltitudeAzimuthView altitudeAzimuthView;
	private CompassDataLoader compassDataLoader;
	private DesignationsView designationsView;
	private DescriptionTextPage descriptionTextPage;
	
	/**
	 * Android uses this creator to rebuild instances from a Parcel; createFromParcel delegates to
	 * the Parcel constructor below.
	 */
	public static final Parcelable.Creator<EphemerisViewBasic> CREATOR = new Parcelable.Creator<EphemerisViewBasic>() {
		@Override
		public EphemerisViewBasic createFromParcel(Parcel source) {
			return new EphemerisViewBasic(source);
		};

		@Override
		public EphemerisViewBasic[] newArray(int size) {
			return new EphemerisViewBasic[size];
		}
	};
	
	/**
	 * Reads the fields in exactly the order writeToParcel writes them: name, title, tag, help,
	 * location. Changing one side alone shifts every later value. model stays null and initialized
	 * stays false here.
	 */
	protected EphemerisViewBasic(Parcel source) {
		modelName = source.readString();
		titleResId = source.readInt();
		tag = source.readString();
		helpResId = source.readInt();
		location = source.readParcelable(DatePosition.class.getClassLoader());
	}

	public EphemerisViewBasic(CelestialObject model) {
		super(model, R.string.Overview, R.raw.help_ephemeris, "EphemerisView");
	}

	@Override
	public void buildViews(Context context, DatePositionModel settings) {
		// Every page is created anew on each call, so only the loader fields below carry over from
		// an earlier build.
		ArrayList<EphemerisPage> items = new ArrayList<>();
		
		imageCard = new ImageCard(context, model, settings, false);
		typeView = new TypeView(context, model, settings, false);
		designationsView = new DesignationsView(context, model, settings, false);
		descriptionTextPage = new DescriptionTextPage(context, model, settings, false);
		
		riseSetPanel = new RiseSetPanel(context, model, settings, false);
		// The null checks keep one loader of each kind per screen, so a rebuilt page is attached
		// to the same loader object as the page it replaces.
		if(riseSetLoader == null)
			riseSetLoader = new RiseSetEphemerisPage(context, model, settings);
		riseSetPanel.setOwner(riseSetLoader);
		
		tablePanel = new EphemerisTableView(context, model, settings, false);
		if(positionDataLoader == null)
			positionDataLoader = new PositionDataLoader(context, model, settings);
		tablePanel.setOwner(positionDataLoader);
		
		physicalDataCard = new PhysicalDataCard(context, model, settings, false);
		if(positionAngleLoader == null)
			positionAngleLoader = new PositionAngleView(context, model, settings);
		physicalDataCard.setOwner(positionAngleLoader);
		
		generalDataSection = new GeneralDataTableView(context, model, settings, false, 1);
		if(generalDataLoader == null)
			generalDataLoader = new GeneralDataLoader(context, model, settings);
		generalDataSection.setOwner(generalDataLoader);
		
		// The orbital elements and physical data table pages get no loader here, and neither do
		// the image, type, designations, description or sky view pages.
		orbitalElementsCard = new OrbitalElementsCard(context, model, settings, false);
		
		physicalDataTableView = new PhysicalDataTableView(context, model, settings, false);
		
		visibilityDayPanel = new VisibilityDayPanel(context, model, settings, false);
		if(descriptionLoader == null)
			descriptionLoader = new EphemerisDescriptionLoader(context, model, settings);
		visibilityDayPanel.setOwner(descriptionLoader);
		
		visibilityYearCard = new VisibilityYearCard(context, model, settings, false);
		if(visibilityDataProvider == null)
			visibilityDataProvider = new VisibilityDataProvider(context, model, settings);
		visibilityYearCard.setOwner(visibilityDataProvider);
		
		altitudeAzimuthView = new AltitudeAzimuthView(context, model, settings, false);
		if(compassDataLoader == null)
			compassDataLoader = new CompassDataLoader(context, model, settings);
		altitudeAzimuthView.setOwner(compassDataLoader);
		
		skyViewCard = new SkyViewCard(context, model, settings, false);

		// Fourteen pages in total; the list order is the order passed to InformationAdapter.
		items.add(imageCard);
		items.add(designationsView);
		items.add(typeView);
		items.add(descriptionTextPage);
		items.add(skyViewCard);
		items.add(visibilityDayPanel);
		items.add(visibilityYearCard);
		items.add(riseSetPanel);
		items.add(tablePanel);
		items.add(physicalDataCard);
		items.add(physicalDataTableView);
		items.add(orbitalElementsCard);
		items.add(altitudeAzimuthView);
		items.add(generalDataSection);
		
		// This replaces any earlier adapter, so the page set from a previous build is no longer
		// referenced here.
		viewList = new InformationAdapter(context, items);
	}
	
	@Override
	public void onResume() {
		if(skyViewCard != null) skyViewCard.onHide();
		// super.onResume pushes the stored location into viewList, so buildViews must have run
		// before this.
		super.onResume();
	}
	
	@Override
	public void onPause() {
		if(skyViewCard != null) skyViewCard.onShow();
	}

	/**
	 * Writes the same five values, in the same order, that the Parcel constructor reads. model
	 * itself is not written.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(modelName);
		dest.writeInt(titleResId);
		dest.writeString(tag);
		dest.writeInt(helpResId);
		dest.writeParcelable(location, flags);
	}

}
