/*
 * Overview screen for solar-system objects that assembles fourteen pages and passes them to an
 * InformationAdapter. It matches the basic overview screen except that its physical section is a
 * PhysicalSolarSystemPage fed by a SunDataLoader. Pages are recreated on every buildViews call,
 * while each loader is made once per instance and re-linked with setOwner. A Parcel carries only
 * the identifier, title, tag, help resource and date/position.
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

public class EphemerisViewPro extends BasisInformationView {
	
	private DescriptionTextPage descriptionTextPage;
	private ImageCard imageCard;
	private SkyViewCard skyViewCard;
	private RiseSetEphemerisPage riseSetLoader;
	private RiseSetPanel riseSetPanel;
	private EphemerisTableView tablePanel;
	private PositionDataLoader positionDataLoader;
	private GeneralDataTableView generalDataSection;
	private GeneralDataLoader generalDataLoader;
	private OrbitalElementsCard orbitalElementsCard;
	private PhysicalSolarSystemPage physicalSolarSystemPage;
	private SunDataLoader sunDataLoader;
	private PhysicalDataTableView physicalDataTableView;
	private VisibilityYearCard visibilityYearCard;
	private VisibilityDataProvider visibilityDataProvider;
	private VisibilityDayPanel visibilityDayPanel;
	private EphemerisDescriptionLoader descriptionLoader;
	private TypeView typeView;
	private AltitudeAzimuthView altitudeAzimuthView;
	private CompassDataLoader compassDataLoader;
	private DesignationsView designationsView;
	
	/**
	 * Android uses this creator to rebuild instances from a Parcel through the constructor below.
	 */
	public static final Parcelable.Creator<EphemerisViewPro> CREATOR = new Parcelable.Creator<EphemerisViewPro>() {
		@Override
		public EphemerisViewPro createFromParcel(Parcel source) {
			return new EphemerisViewPro(source);
		};

		@Override
		public EphemerisViewPro[] newArray(int size) {
			return new EphemerisViewPro[size];
		}
	};
	
	/**
	 * Reads the fields in the same order writeToParcel writes them. model is not restored here and
	 * must come from getModel.
	 */
	protected EphemerisViewPro(Parcel source) {
		modelName = source.readString();
		titleResId = source.readInt();
		tag = source.readString();
		helpResId = source.readInt();
		location = source.readParcelable(DatePosition.class.getClassLoader());
	}

	public EphemerisViewPro(CelestialObject model) {
		super(model, R.string.Overview, R.raw.help_ephemeris, "EphemerisView");
	}

	@Override
	public void buildViews(Context context, DatePositionModel settings) {
		// Each call builds fresh page objects; existing loader fields are reused.
		ArrayList<EphemerisPage> items = new ArrayList<>();
		
		imageCard = new ImageCard(context, model, settings, false);
		typeView = new TypeView(context, model, settings, false);
		designationsView = new DesignationsView(context, model, settings, false);
		descriptionTextPage = new DescriptionTextPage(context, model, settings, false);
		
		riseSetPanel = new RiseSetPanel(context, model, settings, false);
		// The null checks create each loader on the first build only, so later builds attach new
		// pages to the same loaders.
		if(riseSetLoader == null)
			riseSetLoader = new RiseSetEphemerisPage(context, model, settings);
		riseSetPanel.setOwner(riseSetLoader);
		
		tablePanel = new EphemerisTableView(context, model, settings, false);
		if(positionDataLoader == null)
			positionDataLoader = new PositionDataLoader(context, model, settings);
		tablePanel.setOwner(positionDataLoader);
		
		// The physical section uses PhysicalSolarSystemPage with a SunDataLoader, kept for the
		// life of this screen like the other loaders.
		physicalSolarSystemPage = new PhysicalSolarSystemPage(context, model, settings, false);
		if(sunDataLoader == null)
			sunDataLoader = new SunDataLoader(context, model, settings);
		physicalSolarSystemPage.setOwner(sunDataLoader);
		
		generalDataSection = new GeneralDataTableView(context, model, settings, false, 1);
		if(generalDataLoader == null)
			generalDataLoader = new GeneralDataLoader(context, model, settings);
		generalDataSection.setOwner(generalDataLoader);
		
		// The orbital elements and physical data table pages have no loader attached.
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

		// Fourteen pages; this order is the order handed to InformationAdapter.
		items.add(imageCard);
		items.add(designationsView);
		items.add(typeView);
		items.add(descriptionTextPage);
		items.add(skyViewCard);
		items.add(visibilityDayPanel);
		items.add(visibilityYearCard);
		items.add(riseSetPanel);
		items.add(tablePanel);
		items.add(physicalSolarSystemPage);
		items.add(physicalDataTableView);
		items.add(orbitalElementsCard);
		items.add(altitudeAzimuthView);
		items.add(generalDataSection);
		
		// Assigning viewList here is what updateLocation and onResume in the base class depend on.
		viewList = new InformationAdapter(context, items);
	}
	
	@Override
	public void onResume() {
		if(skyViewCard != null) skyViewCard.onHide();
		// super.onResume re-applies the stored location to viewList, which needs buildViews to
		// have run.
		super.onResume();
	}
	
	@Override
	public void onPause() {
		if(skyViewCard != null) skyViewCard.onShow();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes the same five values in the order the Parcel constructor reads them.
		dest.writeString(modelName);
		dest.writeInt(titleResId);
		dest.writeString(tag);
		dest.writeInt(helpResId);
		dest.writeParcelable(location, flags);
	}

}
