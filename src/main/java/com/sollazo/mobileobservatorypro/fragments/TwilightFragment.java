/*
 * Shows the Sun's twilight times as a diagram plus three tables (twilight, blue hour and golden
 * hour), each filled for a base date and two later dates. Two shared preferences drive it.
 * preferenceTwilightDayStepNew holds one of four step modes, which savePageSelection turns into
 * dayStepType, firstDayStep and secondDayStep. preferenceTwilightCenter sets whether the diagram
 * centres on midnight or noon. onCreateView builds the sections and tables, and updateView
 * recomputes every cell with a fresh SunBody2. Menu choices only commit preferences, and the
 * change callback then ticks the menu, derives the steps and refreshes.
 */
package com.sollazo.mobileobservatorypro.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.InfoItemList;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.ScreenMetrics;
import com.sollazo.mobileobservatorypro.SkyTimeFormatter;
import com.sollazo.mobileobservatorypro.activities.TwilightViewActivity;
import com.sollazo.mobileobservatorypro.astronomy.CelestialMath;
import com.sollazo.mobileobservatorypro.astronomy.ObjectField;
import com.sollazo.mobileobservatorypro.astronomy.SkyEvent;
import com.sollazo.mobileobservatorypro.astronomy.SunBody2;
import com.sollazo.mobileobservatorypro.astronomy.TimeAdjuster;
import com.sollazo.mobileobservatorypro.draw.EphemerisInformationSectionView;
import com.sollazo.mobileobservatorypro.draw.TipOfTheDayDialog;
import com.sollazo.mobileobservatorypro.draw.TwilightDiagramView;
import com.sollazo.mobileobservatorypro.draw.YearDataBuilder;
import com.sollazo.mobileobservatorypro.table.TableView;
import com.sollazo.mobileobservatorypro.tools.TimeDateDialog;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.joda.time.DurationFieldType;

/**
 * Listens to preference changes only between onResume and onPause. Every preference read in this
 * class falls back to a noon-centred diagram and step mode 0.
 */
public class TwilightFragment extends AbstractSubPageFragment implements
		SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * Created in createDiagram and used as the marker that the view exists;
	 * onSharedPreferenceChanged does nothing while it is null.
	 */
	private TwilightDiagramView twilightDiagram;
	private EphemerisInformationSectionView diagramSection;
	private EphemerisInformationSectionView twilightSection;
	private EphemerisInformationSectionView blueHourSection;
	private EphemerisInformationSectionView goldenHourSection;
	private TableView twilightTable;
	private TableView blueHourTable;
	private TableView goldenHourTable;
	/**
	 * Unit and sizes of the two date steps. The second step is added on top of the first, so the
	 * last column lies firstDayStep + secondDayStep units after the base date. The initial values
	 * match mode 0.
	 */
	private DurationFieldType dayStepType = DurationFieldType.days();
	private int firstDayStep = 1;
	private int secondDayStep = 1;

	protected int sdkVersion = Build.VERSION.SDK_INT;

	/**
	 * Writes only into the editor, so the caller must commit or apply it. The values written are
	 * the same fallbacks used by every read of these keys here.
	 */
	public static void setDefaultPreferences(SharedPreferences.Editor editor) {
		editor.putBoolean("preferenceTwilightCenter", false);
		editor.putInt("preferenceTwilightDayStepNew", 0);
	}

	/**
	 * Menu kept from onCreateOptionsMenu so that later preference changes can move the check
	 * marks; it is null until the menu has been created.
	 */
	private Menu optionsMenu4;
	/**
	 * Replaced by a new instance on every updateView; the table header is taken from this instance
	 * after the date loop.
	 */
	private SunBody2 ephemerisCalculator;
	/**
	 * Display size in pixels, filled in onCreateView before createDiagram compares width with
	 * height to detect landscape.
	 */
	private Point screenSize;

	/**
	 * Maps a step mode to its menu item with the values onOptionsItemSelected stores: 0 is
	 * tomorrow and in two days, 1 is tomorrow and in one week, 2 is one and two weeks, 3 is one
	 * and two months. Returns early while no menu is stored, and ignores any other mode.
	 */
	private void checkDayStepMenuItem(int pageMode) {
		if (optionsMenu4 == null)
			return;
		switch (pageMode) {
		case 0:
			optionsMenu4.findItem(R.id.Today1D2D).setChecked(true);
			break;
		case 1:
			optionsMenu4.findItem(R.id.Today1D1W).setChecked(true);
			break;
		case 2:
			optionsMenu4.findItem(R.id.Today1W2W).setChecked(true);
			break;
		case 3:
			optionsMenu4.findItem(R.id.Today1M2M).setChecked(true);
			break;
		default:
		}
	}

	/**
	 * Same mapping as checkDayStepMenuItem, but applied to the menu passed in, which
	 * onCreateOptionsMenu is still setting up; that menu must contain all four items.
	 */
	private void checkDayStepItem(Menu menu, int pageMode) {
		switch (pageMode) {
		case 0:
			menu.findItem(R.id.Today1D2D).setChecked(true);
			break;
		case 1:
			menu.findItem(R.id.Today1D1W).setChecked(true);
			break;
		case 2:
			menu.findItem(R.id.Today1W2W).setChecked(true);
			break;
		case 3:
			menu.findItem(R.id.Today1M2M).setChecked(true);
			break;
		default:
		}
	}

	/**
	 * Ticks the midnight item when onMidnight is true, otherwise the noon item.
	 */
	private void checkCenterItem(Menu menu, boolean onMidnight) {
		if (onMidnight) {
			menu.findItem(R.id.DiagramCenterMidnight).setChecked(true);
		} else {
			menu.findItem(R.id.DiagramCenterNoon).setChecked(true);
		}
	}

	/**
	 * Variant used on later preference changes; it is skipped while no menu is stored.
	 */
	private void checkCenterMenuItem(boolean onMidnight) {
		if (optionsMenu4 == null)
			return;
		if (onMidnight) {
			optionsMenu4.findItem(R.id.DiagramCenterMidnight).setChecked(true);
		} else {
			optionsMenu4.findItem(R.id.DiagramCenterNoon).setChecked(true);
		}
	}

	/**
	 * Registers the tab key, icon, title and help page through the superclass, using the context
	 * that newInstance receives because the new fragment is not yet attached.
	 */
	private void setTabInfo(Context context) {
		super.initFromResources(context, "Twilight", R.drawable.ic_tab_twilight,
				R.string.Twilight, R.raw.help_twilight);
	}

	/**
	 * Requires blueHourSection to be looked up first, since the finished table is added into it.
	 * The four headings are morning start and end, then evening start and end. updateView fills
	 * them from the -8 and -2 degree crossings and later rewrites the three date labels.
	 */
	private void createBlueHourTable() {
		blueHourTable = new TableView(getContext(), null);
		InfoItemList columnNames = new InfoItemList(getContext());
		columnNames.addHtmlItem(getContext().getString(R.string.Morning) + " "
				+ getContext().getString(R.string.from));
		columnNames.addHtmlItem(getContext().getString(R.string.to));
		columnNames.addHtmlItem(getContext().getString(R.string.Evening) + " "
				+ getContext().getString(R.string.from));
		columnNames.addHtmlItem(getContext().getString(R.string.to));
		InfoItemList rowNames = new InfoItemList(getContext());
		rowNames.addHtmlItem(getContext().getString(R.string.Today));
		rowNames.addHtmlItem(getContext().getString(R.string.Tomorrow));
		rowNames.addHtmlItem(getContext().getString(R.string.InTwoDays));
		blueHourTable.setData(columnNames, rowNames,
				R.style.TextViewTableRowHeader, R.style.TextViewTableCell,
				null, null);
		blueHourSection.setHeaderFromResource(R.string.BlueHour, true,
				R.raw.help_blue_hour, false, true);
		blueHourSection.addContentView(blueHourTable);
	}

	/**
	 * Built like the blue hour table. Its four time headings are filled by updateView from the 0
	 * and 10 degree crossings of the Sun.
	 */
	private void createGoldenHourTable() {
		goldenHourTable = new TableView(getContext(), null);
		InfoItemList columnNames = new InfoItemList(getContext());
		columnNames.addHtmlItem(getContext().getString(R.string.Morning) + " "
				+ getContext().getString(R.string.from));
		columnNames.addHtmlItem(getContext().getString(R.string.to));
		columnNames.addHtmlItem(getContext().getString(R.string.Evening) + " "
				+ getContext().getString(R.string.from));
		columnNames.addHtmlItem(getContext().getString(R.string.to));
		InfoItemList rowNames = new InfoItemList(getContext());
		rowNames.addHtmlItem(getContext().getString(R.string.Today));
		rowNames.addHtmlItem(getContext().getString(R.string.Tomorrow));
		rowNames.addHtmlItem(getContext().getString(R.string.InTwoDays));
		goldenHourTable.setData(columnNames, rowNames,
				R.style.TextViewTableRowHeader, R.style.TextViewTableCell,
				null, null);
		goldenHourSection.setHeaderFromResource(R.string.GoldenHour, true,
				R.raw.help_golden_hour, false, true);
		goldenHourSection.addContentView(goldenHourTable);
	}

	/**
	 * Thirteen field headings, matching the quantity indexes 1 to 13 that updateView writes for
	 * each date: ten event times, day length, night length and equation of time.
	 */
	private void createTwilightTable() {
		InfoItemList columnNames = new InfoItemList(getContext(), true);
		columnNames.addHeaderItem(ObjectField.AstronomicalTwilightStart);
		columnNames.addHeaderItem(ObjectField.NauticalTwilightStart);
		columnNames.addHeaderItem(ObjectField.CivilTwilightStart);
		columnNames.addHeaderItem(ObjectField.Rise);
		columnNames.addHeaderItem(ObjectField.Transit);
		columnNames.addHeaderItem(ObjectField.Set);
		columnNames.addHeaderItem(ObjectField.CivilTwilightEnd);
		columnNames.addHeaderItem(ObjectField.NauticalTwilightEnd);
		columnNames.addHeaderItem(ObjectField.AstronomicalTwilightEnd);
		columnNames.addHeaderItem(ObjectField.AntiTransit);
		columnNames.addHeaderItem(ObjectField.LengthOfDay);
		columnNames.addHeaderItem(ObjectField.LengthOfNight);
		columnNames.addHeaderItem(ObjectField.EquationOfTime);
		InfoItemList rowNames = new InfoItemList(getContext());
		rowNames.addHtmlItem(getContext().getString(R.string.Today));
		rowNames.addHtmlItem(getContext().getString(R.string.Tomorrow));
		rowNames.addHtmlItem(getContext().getString(R.string.InTwoDays));
		twilightTable = new TableView(getContext(), null);
		twilightTable.setData(columnNames, rowNames,
				R.style.TextViewTableRowHeader, R.style.TextViewTableCell,
				null, null);
		twilightSection.setHeaderFromResource(R.string.Twilight, true,
				R.raw.help_twilight, false, true);
		twilightSection.addContentView(twilightTable);
	}

	/**
	 * Reads screenSize, so onCreateView must fill it first. In landscape the section is narrowed
	 * to half the screen width, capped at the short side, and stretched to full height; a 1920 by
	 * 1080 display gives min(960, 1080) = 960 pixels. In both orientations the diagram gets 90
	 * percent of the short side, and the landscape flag is the second argument.
	 */
	private void createDiagram() {
		twilightDiagram = new TwilightDiagramView(getContext(), null);
		twilightDiagram.setVisibility(View.VISIBLE);
		twilightDiagram.setGravity(Gravity.CENTER);
		if (screenSize.x > screenSize.y) {
			ViewGroup.LayoutParams params = diagramSection.getLayoutParams();
			params.width = Math.min(screenSize.x / 2,
					ScreenMetrics.getShortSide(getContext()));
			params.height = ViewGroup.LayoutParams.MATCH_PARENT;
			diagramSection.setLayoutParams(params);
			twilightDiagram.setWidth(
					ScreenMetrics.getShortSide(getContext()) * .9f,
					screenSize.x > screenSize.y);
		} else {
			twilightDiagram.setWidth(ScreenMetrics.getShortSide(getContext()) * .9f,
					screenSize.x > screenSize.y);
		}
		// A tap opens TwilightViewActivity with an intent that carries no extras.
		twilightDiagram.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(), TwilightViewActivity.class);
				getContext().startActivity(intent);
			}
		});

		// Passes -1 where the other three sections pass a raw help resource.
		diagramSection.setHeaderFromResource(R.string.TwilightDiagram, true,
				-1, false, true);
		diagramSection.addContentView(twilightDiagram);
	}

	/**
	 * The arguments bundle stays empty; the mode and centring come from shared preferences when
	 * the fragment resumes.
	 */
	public static TwilightFragment newInstance(Context context) {
		Bundle retValue = new Bundle();
		TwilightFragment f = new TwilightFragment();
		f.setArguments(retValue);
		f.setTabInfo(context);
		return f;
	}

	/**
	 * Reads exactly one boolean and then one int, the order savePreferences writes them; changing
	 * one side alone shifts every later value in the stream. The editor is not committed here.
	 */
	public static void restorePreferences(ObjectInputStream in, SharedPreferences.Editor editor,
			int version, int packageVersionCode) throws IOException {
		editor.putBoolean("preferenceTwilightCenter", in.readBoolean());
		editor.putInt("preferenceTwilightDayStepNew", in.readInt());
	}

	/**
	 * Writes the centre flag and then the step mode, using the usual defaults when a key is
	 * absent.
	 */
	public static void savePreferences(ObjectOutputStream out,
			SharedPreferences preferences) throws IOException {
		out.writeBoolean(preferences.getBoolean("preferenceTwilightCenter", false));
		out.writeInt(preferences.getInt("preferenceTwilightDayStepNew", 0));
	}

	/**
	 * Labels date columns 1 and 2 of all three tables as the given text over the formatted date,
	 * in HTML with a line break and small print. The dates come from datePosition stepped with the
	 * same fields as the loop in updateView, so savePageSelection must already have run for the
	 * current mode. In mode 1, column 1 is one day later and column 2 is 1 + 6 = 7 days later.
	 */
	private void setDayLabels(int label1, int label2) {
		SkyTimeFormatter skyForm = SkyTimeFormatter
				.getInstance(getContext(), datePosition);
		DatePosition labelDate = datePosition.copy();
		labelDate.addField(dayStepType, firstDayStep);
		twilightTable.setColumnName(
				1,
				getContext().getString(label1)
						+ "<br>"
						+ "<small>"
						+ skyForm.formatDate(labelDate.getDateTime())
						+ "</small>");
		blueHourTable.setColumnName(
				1,
				getContext().getString(label1)
						+ "<br>"
						+ "<small>"
						+ skyForm.formatDate(labelDate.getDateTime())
						+ "</small>");
		goldenHourTable.setColumnName(
				1,
				getContext().getString(label1)
						+ "<br>"
						+ "<small>"
						+ skyForm.formatDate(labelDate.getDateTime())
						+ "</small>");

		// The second step is added on top of the first one
		labelDate.addField(dayStepType, secondDayStep);
		twilightTable.setColumnName(
				2,
				getContext().getString(label2)
						+ "<br>"
						+ "<small>"
						+ skyForm.formatDate(labelDate.getDateTime())
						+ "</small>");
		blueHourTable.setColumnName(
				2,
				getContext().getString(label2)
						+ "<br>"
						+ "<small>"
						+ skyForm.formatDate(labelDate.getDateTime())
						+ "</small>");
		goldenHourTable.setColumnName(
				2,
				getContext().getString(label2)
						+ "<br>"
						+ "<small>"
						+ skyForm.formatDate(labelDate.getDateTime())
						+ "</small>");
	}

	/**
	 * Runs because onCreateView enables the options menu. It stores the menu for later check-mark
	 * updates and ticks the items from the stored preferences.
	 */
	@Override
	public void onCreateOptionsMenu(android.view.Menu menu,
			android.view.MenuInflater inflater) {
		inflater.inflate(R.menu.twilight, menu);
		super.onCreateOptionsMenu(menu, inflater);
		optionsMenu4 = menu;
		checkDayStepItem(menu,
				preferences.getInt("preferenceTwilightDayStepNew", 0));
		checkCenterItem(menu,
				preferences.getBoolean("preferenceTwilightCenter", false));
	}

	/**
	 * Order matters here. The sections are looked up first because each create method adds content
	 * into one, and screenSize is measured before createDiagram reads it. The host context must be
	 * an AppCompatActivity, because it is cast twice.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View result = inflater.inflate(R.layout.fragment_twilight, null);
		diagramSection = (EphemerisInformationSectionView) result
				.findViewById(R.id.ephemerisInformationSectionViewDiagram);
		twilightSection = (EphemerisInformationSectionView) result
				.findViewById(R.id.ephemerisInformationSectionViewTwilight);
		blueHourSection = (EphemerisInformationSectionView) result
				.findViewById(R.id.ephemerisInformationSectionViewBlueHour);
		goldenHourSection = (EphemerisInformationSectionView) result
				.findViewById(R.id.ephemerisInformationSectionViewGoldenHour);

		// getSize reports the width and height for the current rotation, which is what the
		// landscape test in createDiagram relies on.
		screenSize = new Point();
		((androidx.appcompat.app.AppCompatActivity) getContext()).getWindowManager().getDefaultDisplay()
				.getSize(screenSize);

		createDiagram();
		createTwilightTable();
		createBlueHourTable();
		createGoldenHourTable();

		// Derives the step fields from currentPage and marks the page for refresh, so that the
		// first updateView fills every table.
		savePageSelection();
		needsRefresh = true;

		// Shows the diagram tip only when showIfNeeded decides it is due for the TwilightDiagram
		// key.
		TipOfTheDayDialog.newInstance(R.string.TwilightView,
				R.string.TwilightDiagramHelp, "TwilightDiagram")
				.showIfNeeded(((androidx.appcompat.app.AppCompatActivity) getContext()).getSupportFragmentManager(),
						"TwilightDiagram", getContext(),
						"TwilightDiagram");

		setHasOptionsMenu(true);
		return result;
	}

	/**
	 * Does nothing unless shouldRefresh allows it. Column 0 always holds the refresh date. It is
	 * labelled Today plus the date when that date matches today at the location, otherwise just
	 * the date.
	 */
	@Override
	public void updateView(DatePosition refreshPosition,
			boolean isUserInitiated) {
		if (!shouldRefresh(refreshPosition))
			return;
		super.updateView(refreshPosition, isUserInitiated);

		twilightDiagram.setDate(refreshPosition);

		SkyTimeFormatter skyForm = SkyTimeFormatter.getInstance(getContext(),
				refreshPosition);

		if (refreshPosition.isSameDateAsLocation(getContext())) {
			twilightTable.setColumnName(
					0,
					getContext().getString(R.string.Today)
							+ "<br>"
							+ "<small>"
							+ skyForm.formatDate(refreshPosition.getDateTime())
							+ "</small>");

			blueHourTable.setColumnName(
					0,
					getContext().getString(R.string.Today)
							+ "<br>"
							+ "<small>"
							+ skyForm.formatDate(refreshPosition.getDateTime())
							+ "</small>");

			goldenHourTable.setColumnName(
					0,
					getContext().getString(R.string.Today)
							+ "<br>"
							+ "<small>"
							+ skyForm.formatDate(refreshPosition.getDateTime())
							+ "</small>");

		} else {
			twilightTable.setColumnName(0,
					skyForm.formatDate(refreshPosition.getDateTime()));
			blueHourTable.setColumnName(0,
					skyForm.formatDate(refreshPosition.getDateTime()));
			goldenHourTable.setColumnName(0,
					skyForm.formatDate(refreshPosition.getDateTime()));
		}

		// Labels for columns 1 and 2 follow the step mode. A currentPage outside 0 to 3 leaves
		// those labels as they were.
		switch (currentPage) {
		case 1:
			setDayLabels(R.string.Tomorrow, R.string.InOneWeek);
			break;
		case 2:
			setDayLabels(R.string.InOneWeek, R.string.InTwoWeeks);
			break;
		case 3:
			setDayLabels(R.string.InOneMonth, R.string.InTwoMonths);
			break;
		case 0:
			setDayLabels(R.string.Tomorrow, R.string.InTwoDays);
			break;
		}

		// currentDate is stepped in place and carried from one pass to the next. Column 0 uses the
		// refresh date, column 1 adds firstDayStep, and column 2 adds secondDayStep on top. In
		// mode 2 the columns are therefore the base date, 7 days later and 14 days later.
		DatePosition currentDate;
		currentDate = refreshPosition.copy();
		ephemerisCalculator = new SunBody2();

		for (int i = 0; i < twilightTable.getNumCols(); i++) {
			switch (i) {
			case 1:
				currentDate.addField(dayStepType, firstDayStep);
				break;
			case 2:
				currentDate.addField(dayStepType, secondDayStep);
				break;
			default:
			}

			// The calculator is updated for each date before any event for that date is requested.
			ephemerisCalculator.update(currentDate);

			SkyEvent sun = ephemerisCalculator.computeRiseEvent(currentDate);

			SkyEvent antiTransit = ephemerisCalculator.computeTransitEvent(currentDate);

			SkyEvent sunriseMinusSixDegrees = ephemerisCalculator
					.getAntiTransit(currentDate);

			SkyEvent sunsetPlusSixDegrees = ephemerisCalculator
					.computeSetEvent(currentDate);

			// Morning and evening times at which the sun reaches the given altitude
			SkyEvent astronomicalTwilightEnd = ephemerisCalculator
					.positionWithAltitudeOffset(currentDate, Math.toRadians(-18));

			SkyEvent astronomicalTwilightStart = ephemerisCalculator
					.settingWithAltitudeOffset(currentDate, Math.toRadians(-18));

			// The pairs at -12 and -6 degrees work like the -18 degree pair above: a morning
			// crossing from positionWithAltitudeOffset and an evening crossing from
			// settingWithAltitudeOffset.
			SkyEvent nauticalTwilightEnd = ephemerisCalculator
					.positionWithAltitudeOffset(currentDate, Math.toRadians(-12));
			SkyEvent nauticalTwilightStart = ephemerisCalculator
					.settingWithAltitudeOffset(currentDate, Math.toRadians(-12));

			SkyEvent civilTwilightEnd = ephemerisCalculator
					.positionWithAltitudeOffset(currentDate, Math.toRadians(-6));
			SkyEvent civilTwilightStart = ephemerisCalculator
					.settingWithAltitudeOffset(currentDate, Math.toRadians(-6));

			// Blue hour bounds are the morning crossings of -8 and -2 degrees and the evening
			// crossings of -2 and -8, in the order they fill the four time cells.
			SkyEvent transitPlusEightDegees = ephemerisCalculator
					.positionWithAltitudeOffset(currentDate, Math.toRadians(-8));
			SkyEvent transitPlusTwoDegees = ephemerisCalculator
					.positionWithAltitudeOffset(currentDate, Math.toRadians(-2));
			SkyEvent transitMinusTwoDegees = ephemerisCalculator
					.settingWithAltitudeOffset(currentDate, Math.toRadians(-2));
			SkyEvent transitMinusEightDegees = ephemerisCalculator
					.settingWithAltitudeOffset(currentDate, Math.toRadians(-8));

			// Golden hour bounds are the morning crossings of 0 and 10 degrees and the evening
			// crossings of 10 and 0.
			SkyEvent transitPlusZeroDegrees = ephemerisCalculator
					.positionWithAltitudeOffset(currentDate, Math.toRadians(0));
			SkyEvent transitPlusTenDegees = ephemerisCalculator
					.positionWithAltitudeOffset(currentDate, Math.toRadians(10));
			SkyEvent transitMinusTenDegees = ephemerisCalculator
					.settingWithAltitudeOffset(currentDate, Math.toRadians(10));
			SkyEvent transitMinusZeroDegrees = ephemerisCalculator
					.settingWithAltitudeOffset(currentDate, Math.toRadians(0));

			// Day length in hours, with night taken as the rest of 24; a 9.5 hour day gives a 14.5
			// hour night.
			double dayLength = CelestialMath.getDayLength(currentDate);
			double nightLength = 24 - dayLength;

			double timeDifference = SunBody2
					.equationOfTimeAt(currentDate);

			// Each time cell gets a tag, which is the event turned into a DatePosition by
			// TimeAdjuster.applyOffsetTime for the click dialog, and its text using the
			// daylight-saving flag of refreshPosition.
			twilightTable.cells[1][i].setTag(TimeAdjuster.applyOffsetTime(
					currentDate, astronomicalTwilightEnd));
			twilightTable.cells[1][i].setTextTime(
					astronomicalTwilightEnd.getTime(),
					refreshPosition.isDaylightSaving());

			twilightTable.cells[2][i].setTag(TimeAdjuster.applyOffsetTime(
					currentDate, nauticalTwilightEnd));
			twilightTable.cells[2][i].setTextTime(
					nauticalTwilightEnd.getTime(),
					refreshPosition.isDaylightSaving());

			twilightTable.cells[3][i].setTag(TimeAdjuster.applyOffsetTime(
					currentDate, civilTwilightEnd));
			twilightTable.cells[3][i].setTextTime(
					civilTwilightEnd.getTime(),
					refreshPosition.isDaylightSaving());

			// Indexes 4 to 6 and 10 pass the whole event to setTextRiseSet or setTextTransit
			// instead of only its time.
			twilightTable.cells[4][i].setTag(TimeAdjuster.applyOffsetTime(
					currentDate, sun));
			twilightTable.cells[4][i].setTextRiseSet(sun,
					refreshPosition.isDaylightSaving(), true);

			twilightTable.cells[5][i].setTag(TimeAdjuster.applyOffsetTime(
					currentDate, antiTransit));
			twilightTable.cells[5][i].setTextTransit(
					antiTransit,
					refreshPosition.isDaylightSaving(), true);

			twilightTable.cells[6][i].setTag(TimeAdjuster.applyOffsetTime(
					currentDate, sunsetPlusSixDegrees));
			twilightTable.cells[6][i].setTextRiseSet(sunsetPlusSixDegrees,
					refreshPosition.isDaylightSaving(), true);

			twilightTable.cells[7][i].setTag(TimeAdjuster.applyOffsetTime(
					currentDate, civilTwilightStart));
			twilightTable.cells[7][i].setTextTime(
					civilTwilightStart.getTime(),
					refreshPosition.isDaylightSaving());

			twilightTable.cells[8][i].setTag(TimeAdjuster.applyOffsetTime(
					currentDate, nauticalTwilightStart));
			twilightTable.cells[8][i].setTextTime(
					nauticalTwilightStart.getTime(),
					refreshPosition.isDaylightSaving());

			twilightTable.cells[9][i].setTag(TimeAdjuster.applyOffsetTime(
					currentDate, astronomicalTwilightStart));
			twilightTable.cells[9][i].setTextTime(
					astronomicalTwilightStart.getTime(),
					refreshPosition.isDaylightSaving());

			twilightTable.cells[10][i].setTag(TimeAdjuster.applyOffsetTime(
					currentDate, sunriseMinusSixDegrees));
			twilightTable.cells[10][i].setTextTransit(
					sunriseMinusSixDegrees,
					refreshPosition.isDaylightSaving(), true);

			// Indexes 11 to 13 are durations and get no tag, so they are left out of the click
			// loop below.
			twilightTable.cells[11][i].setTextRAHM(dayLength);
			twilightTable.cells[12][i].setTextRAHM(nightLength);

			twilightTable.cells[13][i].setTextMS(timeDifference);

			// Indexes 1 to 10 carry the tags set above. A tap casts the tag to DatePosition and
			// opens TimeDateDialog on the shared model. setOnClickListener replaces any handler
			// from an earlier update rather than adding another.
			for (int j = 1; j < 11; j++) {
				twilightTable.cells[j][i]
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								TimeDateDialog.showTimeDateDialog(getContext(),
										(DatePosition) v.getTag(), model, null);
							}
						});
			}

			// The four blue hour cells get tags and text exactly like the twilight time cells.
			blueHourTable.cells[1][i].setTag(TimeAdjuster.applyOffsetTime(
					currentDate, transitPlusEightDegees));
			blueHourTable.cells[1][i].setTextTime(
					transitPlusEightDegees.getTime(),
					refreshPosition.isDaylightSaving());

			blueHourTable.cells[2][i].setTag(TimeAdjuster.applyOffsetTime(
					currentDate, transitPlusTwoDegees));
			blueHourTable.cells[2][i].setTextTime(
					transitPlusTwoDegees.getTime(),
					refreshPosition.isDaylightSaving());

			blueHourTable.cells[3][i].setTag(TimeAdjuster.applyOffsetTime(
					currentDate, transitMinusTwoDegees));
			blueHourTable.cells[3][i].setTextTime(
					transitMinusTwoDegees.getTime(),
					refreshPosition.isDaylightSaving());

			blueHourTable.cells[4][i].setTag(TimeAdjuster.applyOffsetTime(
					currentDate, transitMinusEightDegees));
			blueHourTable.cells[4][i].setTextTime(
					transitMinusEightDegees.getTime(),
					refreshPosition.isDaylightSaving());

			// Same tap handler for the four blue hour cells, which are all tagged above.
			for (int j = 1; j < 5; j++) {
				blueHourTable.cells[j][i]
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								TimeDateDialog.showTimeDateDialog(getContext(),
										(DatePosition) v.getTag(), model, null);
							}
						});
			}

			// The golden hour cells are filled the same way from the 0 and 10 degree events.
			goldenHourTable.cells[1][i].setTag(TimeAdjuster.applyOffsetTime(
					currentDate, transitPlusZeroDegrees));
			goldenHourTable.cells[1][i].setTextTime(
					transitPlusZeroDegrees.getTime(),
					refreshPosition.isDaylightSaving());

			goldenHourTable.cells[2][i].setTag(TimeAdjuster.applyOffsetTime(
					currentDate, transitPlusTenDegees));
			goldenHourTable.cells[2][i].setTextTime(
					transitPlusTenDegees.getTime(),
					refreshPosition.isDaylightSaving());

			goldenHourTable.cells[3][i].setTag(TimeAdjuster.applyOffsetTime(
					currentDate, transitMinusTenDegees));
			goldenHourTable.cells[3][i].setTextTime(
					transitMinusTenDegees.getTime(),
					refreshPosition.isDaylightSaving());

			goldenHourTable.cells[4][i].setTag(TimeAdjuster.applyOffsetTime(
					currentDate, transitMinusZeroDegrees));
			goldenHourTable.cells[4][i].setTextTime(
					transitMinusZeroDegrees.getTime(),
					refreshPosition.isDaylightSaving());

			// Same tap handler for the four golden hour cells.
			for (int j = 1; j < 5; j++) {
				goldenHourTable.cells[j][i]
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								TimeDateDialog.showTimeDateDialog(getContext(),
										(DatePosition) v.getTag(), model, null);
							}
						});
			}

		}

		// Backgrounds depend only on the quantity, so they are set once after the loop. They run
		// from astronomical through nautical and civil to sunrise, transit and sunset, then back
		// through the reversed civil, nautical and astronomical gradients.
		twilightTable.rows[1].setBackgroundDrawable(getContext().getResources()
				.getDrawable(R.drawable.gradient_astronomical_twilight));
		twilightTable.rows[2].setBackgroundDrawable(getContext().getResources()
				.getDrawable(R.drawable.gradient_nautical_twilight));
		twilightTable.rows[3].setBackgroundDrawable(getContext().getResources()
				.getDrawable(R.drawable.gradient_civil_twilight));
		twilightTable.rows[4].setBackgroundDrawable(getContext().getResources()
				.getDrawable(R.drawable.gradient_sunrise));
		twilightTable.rows[5].setBackgroundDrawable(getContext().getResources()
				.getDrawable(R.drawable.gradient_transit));
		twilightTable.rows[6].setBackgroundDrawable(getContext().getResources()
				.getDrawable(R.drawable.gradient_sunset));
		twilightTable.rows[7].setBackgroundDrawable(getContext().getResources()
				.getDrawable(R.drawable.gradient_civil_twilight_reverse));
		twilightTable.rows[8].setBackgroundDrawable(getContext().getResources()
				.getDrawable(R.drawable.gradient_nautical_twilight_reverse));
		twilightTable.rows[9].setBackgroundDrawable(getContext().getResources()
				.getDrawable(R.drawable.gradient_astronomical_twilight_reverse));

		// The header comes from the calculator as it stands after the last date in the loop.
		twilightTable.setHeader(ephemerisCalculator.getTableHeader(getContext(),
				refreshPosition));

		// Blue hour rows reuse the civil, sunrise and sunset gradients in morning-to-evening
		// order.
		blueHourTable.rows[1].setBackgroundDrawable(getContext().getResources()
				.getDrawable(R.drawable.gradient_civil_twilight));
		blueHourTable.rows[2].setBackgroundDrawable(getContext().getResources()
				.getDrawable(R.drawable.gradient_sunrise));
		blueHourTable.rows[3].setBackgroundDrawable(getContext().getResources()
				.getDrawable(R.drawable.gradient_sunset));
		blueHourTable.rows[4].setBackgroundDrawable(getContext().getResources()
				.getDrawable(R.drawable.gradient_civil_twilight_reverse));

		// Golden hour rows use the morning gradients and then their reversed forms for the
		// evening.
		goldenHourTable.rows[1].setBackgroundDrawable(getContext().getResources()
				.getDrawable(R.drawable.gradient_golden_morning_from));
		goldenHourTable.rows[2].setBackgroundDrawable(getContext().getResources()
				.getDrawable(R.drawable.gradient_golden_morning_to));
		goldenHourTable.rows[3].setBackgroundDrawable(getContext().getResources()
				.getDrawable(R.drawable.gradient_golden_morning_to_reverse));
		goldenHourTable.rows[4].setBackgroundDrawable(getContext().getResources()
				.getDrawable(R.drawable.gradient_golden_morning_from_reverse));
	}

	/**
	 * Each handled item only writes a preference and commits it. The registered listener then
	 * ticks the menu, derives the steps and refreshes through onSharedPreferenceChanged. Unhandled
	 * items go to the superclass without touching the editor.
	 */
	@Override
	public boolean onOptionsItemSelected(android.view.MenuItem item) {

		SharedPreferences.Editor editor = preferences.edit();
		switch (item.getItemId()) {
		case R.id.DiagramCenterMidnight: {
			editor.putBoolean("preferenceTwilightCenter", true);
			break;
		}
		case R.id.DiagramCenterNoon: {
			editor.putBoolean("preferenceTwilightCenter", false);
			break;
		}
		case R.id.Today1M2M: {
			editor.putInt("preferenceTwilightDayStepNew", 3);
			break;
		}
		case R.id.Today1W2W: {
			editor.putInt("preferenceTwilightDayStepNew", 2);
			break;
		}
		// These two cases commit and return inside the case, which gives the same result as
		// breaking to the commit below.
		case R.id.Today1D1W: {
			editor.putInt("preferenceTwilightDayStepNew", 1);
			editor.commit();
			return true;
		}
		case R.id.Today1D2D: {
			editor.putInt("preferenceTwilightDayStepNew", 0);
			editor.commit();
			return true;
		}
		default:
			return super.onOptionsItemSelected(item);
		}
		editor.commit();
		return true;
	}

	/**
	 * Stops change callbacks while paused. Changes committed meanwhile are applied by the forced
	 * call in onResume.
	 */
	@Override
	public void onPause() {
		preferences.unregisterOnSharedPreferenceChangeListener(this);
		super.onPause();
	}

	/**
	 * Registers after super.onResume, then runs the change handler once with an empty key so that
	 * current values are applied. The handler never reads the key.
	 */
	@Override
	public void onResume() {
		super.onResume();
		preferences.registerOnSharedPreferenceChangeListener(this);
		onSharedPreferenceChanged(preferences, "");
	}

	/**
	 * Returns while the view is not built. Otherwise currentPage is set from the stored mode
	 * before savePageSelection derives the steps from it, and both happen before updateView uses
	 * them. needsRefresh is raised before updateView runs its shouldRefresh check.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences preferences,
			String key) {
		if (twilightDiagram == null)
			return;
		needsRefresh = true;
		currentPage = this.preferences.getInt("preferenceTwilightDayStepNew", 0);
		twilightDiagram.setCenterOnMidnight(preferences.getBoolean(
				"preferenceTwilightCenter", false));
		checkDayStepMenuItem(this.preferences.getInt("preferenceTwilightDayStepNew", 0));
		checkCenterMenuItem(this.preferences.getBoolean("preferenceTwilightCenter", false));
		savePageSelection();
		updateView(datePosition, false);
	}

	/**
	 * After the superclass step, sets how far columns 1 and 2 lie from the base date. Mode 0 uses
	 * days 1 and 1, and mode 1 uses days 1 and 6, so the second column is 7 days out. Mode 2 uses
	 * days 7 and 7, and mode 3 uses months 1 and 1. Any other value keeps the previous steps.
	 */
	@Override
	public void savePageSelection() {
		super.savePageSelection();
		// Step sizes between the three table columns for the selected mode
		switch (currentPage) {
		case 1:
			dayStepType = DurationFieldType.days();
			firstDayStep = 1;
			secondDayStep = 6;
			break;
		case 2:
			dayStepType = DurationFieldType.days();
			firstDayStep = 7;
			secondDayStep = 7;
			break;
		case 3:
			dayStepType = DurationFieldType.months();
			firstDayStep = 1;
			secondDayStep = 1;
			break;
		case 0:
			dayStepType = DurationFieldType.days();
			firstDayStep = 1;
			secondDayStep = 1;

		}
	}

	/**
	 * Runs after onCreateView, so twilightDiagram already exists when it is given a
	 * YearDataBuilder created for twilight.dat.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		YearDataBuilder yearCalculator = new YearDataBuilder(getContext(),
				"twilight.dat");
		twilightDiagram.setTwilightDiagramCalculator(yearCalculator);
	}
}
