/*
 * Star overview screen. It builds the page list like the other overview screens, but treats the
 * model as a StarObject2 and adds binary-star and variable-star pages only when the star
 * qualifies. The binary flag is recomputed from the star database on each buildViews call, while
 * the variable flag is read from the star as already set. Pages are recreated on each build,
 * loaders only once per instance, and each loader is tied to its page through setOwner. Only the
 * identifier, title, tag, help resource and date/position go through a Parcel.
 */
package com.sollazo.mobileobservatorypro.ephemerisview;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;
import com.sollazo.mobileobservatorypro.astronomy.StarObject2;
import com.sollazo.mobileobservatorypro.callbacks.DatePositionModel;
import com.sollazo.mobileobservatorypro.database.StarDatabaseHelper;

import java.util.ArrayList;

public class EphemerisViewExtended extends BasisInformationView {
	
	private ImageCard imageCard;
	private SkyViewCard skyViewCard;
	private RiseSetEphemerisPage riseSetLoader;
	private RiseSetPanel riseSetPanel;
	private EphemerisTableSection ephemerisTableSection;
	private EphemerisPositionLoader ephemerisPositionLoader;
	private PhysicalDataTableView physicalDataTableView;
	private VisibilityYearCard visibilityYearCard;
	private VisibilityDataProvider visibilityDataProvider;
	private VisibilityDayPanel visibilityDayPanel;
	private EphemerisDescriptionLoader descriptionLoader;
	private TypeView typeView;
	private AltitudeAzimuthView altitudeAzimuthView;
	private CompassDataLoader compassDataLoader;
	private DesignationsView designationsView;
	private VariableStarView variableStarView;
	private BinaryStarView binaryStarView;
	private PhysicalDataView physicalDataView;
	private PlanetInfoLoader planetInfoLoader;
	private BinaryDataLoader binaryDataLoader;
	private VariableStarLoader variableStarLoader;
	private GeneralDataTableView generalDataSection;
	private GeneralDataLoader generalDataLoader;
	private DescriptionTextPage descriptionTextPage;
	
	/**
	 * Android uses this creator to rebuild instances from a Parcel; it delegates to the Parcel
	 * constructor.
	 */
	public static final Parcelable.Creator<EphemerisViewExtended> CREATOR = new Parcelable.Creator<EphemerisViewExtended>() {
		@Override
		public EphemerisViewExtended createFromParcel(Parcel source) {
			return new EphemerisViewExtended(source);
		};

		@Override
		public EphemerisViewExtended[] newArray(int size) {
			return new EphemerisViewExtended[size];
		}
	};
	
	/**
	 * Must read in the same order writeToParcel writes: name, title, tag, help, location. model is
	 * left null, so getModel has to recreate it.
	 */
	protected EphemerisViewExtended(Parcel source) {
		modelName = source.readString();
		titleResId = source.readInt();
		tag = source.readString();
		helpResId = source.readInt();
		location = source.readParcelable(DatePosition.class.getClassLoader());
	}

	public EphemerisViewExtended(CelestialObject model) {
		super(model, R.string.Overview, R.raw.help_ephemeris, "EphemerisView");
	}

	@Override
	public void buildViews(Context context, DatePositionModel settings) {
		// Pages are new on each call; only loaders survive from a previous build.
		ArrayList<EphemerisPage> items = new ArrayList<>();
		
		imageCard = new ImageCard(context, model, settings, false);
		typeView = new TypeView(context, model, settings, false);
		designationsView = new DesignationsView(context, model, settings, false);
		descriptionTextPage = new DescriptionTextPage(context, model, settings, false);
		
		riseSetPanel = new RiseSetPanel(context, model, settings, false);
		if(riseSetLoader == null)
			riseSetLoader = new RiseSetEphemerisPage(context, model, settings);
		riseSetPanel.setOwner(riseSetLoader);
		
		ephemerisTableSection = new EphemerisTableSection(context, model, settings, false);
		// Like every loader here, this one is created only on the first build and then reattached
		// to each new page.
		if(ephemerisPositionLoader == null)
			ephemerisPositionLoader = new EphemerisPositionLoader(context, model, settings);
		ephemerisTableSection.setOwner(ephemerisPositionLoader);
		
		physicalDataView = new PhysicalDataView(context, model, settings, false);
		if(planetInfoLoader == null)
			planetInfoLoader = new PlanetInfoLoader(context, model, settings);
		physicalDataView.setOwner(planetInfoLoader);
		
		generalDataSection = new GeneralDataTableView(context, model, settings, false, 1);
		if(generalDataLoader == null)
			generalDataLoader = new GeneralDataLoader(context, model, settings);
		generalDataSection.setOwner(generalDataLoader);
		
		// The physical data table page is one of several pages with no loader.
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
		
		// The star's catalogue numbers decide which optional sections are shown
		StarDatabaseHelper doubleStarSQLite = StarDatabaseHelper.Companion.getInstance(context);
		((StarObject2)model).setBinary(doubleStarSQLite.hasDoubleStar(((StarObject2)model).getHipNumber(), ((StarObject2)model).getHdNumber(), ((StarObject2)model).getHrNumber()));
		// model must be a StarObject2, or the casts above throw ClassCastException. The binary
		// page and its loader are built only when hasDoubleStar reported a match and setBinary
		// stored it.
		if(((StarObject2)model).isBinary()) {
			binaryStarView = new BinaryStarView(context, model, settings, false);
			if(binaryDataLoader == null)
				binaryDataLoader = new BinaryDataLoader(context, model, settings);
			binaryStarView.setOwner(binaryDataLoader);
		}
		
		// Variability is read from the model as it stands; nothing in this method sets it.
		if(((StarObject2)model).isVariable()) {
			variableStarView = new VariableStarView(context, model, settings, false);
			if(variableStarLoader == null)
				variableStarLoader = new VariableStarLoader(context, model, settings);
			variableStarView.setOwner(variableStarLoader);
		}

		// Thirteen pages are always added, plus up to two more; the list order is the order passed
		// to the adapter.
		items.add(imageCard);
		items.add(designationsView);
		items.add(typeView);
		items.add(descriptionTextPage);
		items.add(skyViewCard);
		items.add(visibilityDayPanel);
		items.add(visibilityYearCard);
		items.add(riseSetPanel);
		items.add(ephemerisTableSection);
		items.add(physicalDataView);
		// The adds repeat the same checks, so a page not built in this call is never added. A
		// field left over from an earlier build is skipped once its flag has turned false.
		if(((StarObject2)model).isBinary())
			items.add(binaryStarView);
		if(((StarObject2)model).isVariable())
			items.add(variableStarView);
		items.add(physicalDataTableView);
		items.add(altitudeAzimuthView);
		items.add(generalDataSection);
		
		// Replaces any earlier adapter with one built from this call's pages.
		viewList = new InformationAdapter(context, items);
	}
	
	@Override
	public void onResume() {
		if(skyViewCard != null) skyViewCard.onHide();
		super.onResume();
	}
	
	@Override
	public void onPause() {
		if(skyViewCard != null) skyViewCard.onShow();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes the five values in the order the Parcel constructor reads them. The StarObject2
		// and its binary flag are not written.
		dest.writeString(modelName);
		dest.writeInt(titleResId);
		dest.writeString(tag);
		dest.writeInt(helpResId);
		dest.writeParcelable(location, flags);
	}

}
