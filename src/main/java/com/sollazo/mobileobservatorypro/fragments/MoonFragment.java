/*
 * Shows the Moon page: a three-column table of rise, transit, set, illuminated fraction, age and
 * libration for a date and the two days after it, plus a list of upcoming Moon events built off
 * the main thread. updateView stores the date in the fragment arguments and asks shouldRefresh
 * whether to recompute. If not, it redraws cachedEvents. Otherwise it fills the table at once and
 * starts LoadMoonDataTask, which snapshots datePosition, builds the events with buildEventRows,
 * caches a copy and calls populateEvents. onViewStateRestored must run before updateView, because
 * it creates the table rows and eventsTable that updateView writes to, and it sets needsRefresh so
 * the first update recomputes.
 */
package com.sollazo.mobileobservatorypro.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.InfoItemList;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.tools.ObjectLabel;
import com.sollazo.mobileobservatorypro.SkyTimeFormatter;
import com.sollazo.mobileobservatorypro.activities.CelestialPageFactory;
import com.sollazo.mobileobservatorypro.astronomy.CelestialMath;
import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;
import com.sollazo.mobileobservatorypro.astronomy.Coordinates;
import com.sollazo.mobileobservatorypro.astronomy.EclipseResult;
import com.sollazo.mobileobservatorypro.astronomy.EclipseResult2;
import com.sollazo.mobileobservatorypro.astronomy.Moon2;
import com.sollazo.mobileobservatorypro.astronomy.MoonPosition;
import com.sollazo.mobileobservatorypro.astronomy.ObjectField;
import com.sollazo.mobileobservatorypro.astronomy.SkyEvent;
import com.sollazo.mobileobservatorypro.astronomy.TimeAdjuster;
import com.sollazo.mobileobservatorypro.draw.EphemerisInformationSectionView;
import com.sollazo.mobileobservatorypro.draw.ObjectOpenGLPanel;
import com.sollazo.mobileobservatorypro.draw.TextProgressBar;
import com.sollazo.mobileobservatorypro.ephemerisview.NewObjectImageView;
import com.sollazo.mobileobservatorypro.events.CelestialEvent;
import com.sollazo.mobileobservatorypro.events.EventFactory2;
import com.sollazo.mobileobservatorypro.events.EventInformationDialog;
import com.sollazo.mobileobservatorypro.events.EventList;
import com.sollazo.mobileobservatorypro.table.TableView;
import com.sollazo.mobileobservatorypro.tools.TimeDateDialog;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DurationFieldType;

public class MoonFragment extends AbstractSubPageFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
    private TextView phaseNameView;
    private TableView riseSetTable;
    /**
     * Last event list produced by the background task; updateView redraws it instead of
     * recomputing when shouldRefresh returns false, and a cancelled task sets it back to null.
     */
    private EventList cachedEvents;
    private ProgressBar dialogProgressBar;
    private TextProgressBar progressBar;
    private NewObjectImageView objectImageView;
    private TableView eventsTable;
    /**
     * Task started by the latest updateView; it is cancelled before a replacement starts, so only
     * the newest task reaches populateEvents.
     */
    private LoadMoonDataTask loadTask;
    /**
     * Copy of datePosition taken on the main thread in onPreExecute, so buildEventRows reads a
     * fixed date while the field may change.
     */
    private DatePosition loadStartDate;
    private EphemerisInformationSectionView eventsSection;
    /**
     * Moon model shared by the table, the options menu, the phase-name click, the image view and
     * the OpenGL panel; buildEventRows uses its own separate instance instead.
     */
    private final Moon2 ephemeris = new Moon2();

    /**
     * Starts with an empty arguments bundle; updateView later writes the "datePosition" entry that
     * onCreateView reads back when the view is recreated.
     */
    public static MoonFragment newInstance(Context context) {
        final Bundle args = new Bundle();
        final MoonFragment fragment = new MoonFragment();
        fragment.setArguments(args);
        fragment.setTabInfo(context);
        return fragment;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.moon_fragment, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_moon, null);

        final Bundle args = getArguments();
        // Reads back the date that updateView last stored, so a recreated view resumes at the date
        // shown before.
        datePosition = args.getParcelable("datePosition");
        model.updateDate(getContext(), datePosition, false, true);

        riseSetTable = (TableView) view.findViewById(R.id.tableViewRiseSet);
        eventsSection = (EphemerisInformationSectionView) view.findViewById(R.id.ephemerisInformationSectionViewEvents);
        phaseNameView = (TextView) view.findViewById(R.id.textViewPhaseName);
        progressBar = (TextProgressBar) view.findViewById(R.id.progressBarLong);
        objectImageView = (NewObjectImageView) view.findViewById(R.id.newObjectImageView);
        dialogProgressBar = (ProgressBar) view.findViewById(R.id.progressBarOpenDialog);

        // An event dialog opened earlier can still exist under this tag after the view is
        // recreated; this rewires it to this fragment instance so that dismissing it hides this
        // view's spinner.
        final Fragment frag = getFragmentManager().findFragmentByTag("EventInformationDialogFragment");
        if (frag != null) {
            final EventInformationDialog dialog = (EventInformationDialog) frag;
            dialog.setLayout(fragmentHost);
            dialog.setSettings(model);
            dialog.setDismissListener(() -> hideDialogProgress());
        }
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Runs on the worker thread from doInBackground, so every progress bar change goes through
     * post to reach the main thread. Each block restarts from the snapshot date and finds a series
     * of events, moving time to two days after the latest event found so the next call finds a
     * later occurrence. For phases, round one finds four events from the start date,
     * maxDateOfLast(4) gives the latest of those four, two days are added, and three rounds give
     * 12 phase events.
     */
    private EventList buildEventRows() {
        // Snapshot taken on the main thread in onPreExecute.
        final DatePosition datePosition = loadStartDate;
        final EventList events = new EventList(false);
        DatePosition time = datePosition.copy();

        // Moon Phases
        progressBar.post(() -> {
            // The maximum of 3 matches the three advance calls in this method: phases, physical
            // ephemeris and librations.
            progressBar.setMax(3);
            progressBar.advance();
            progressBar.setText(R.string.Phases);
        });
        for (int i = 0; i < 3; i++) {
            events.add(EventFactory2.createPhaseEvent(this.getContext(), 0, time, 0, 35));
            events.add(EventFactory2.createPhaseEvent(this.getContext(), 0, time, 0.25, 35));
            events.add(EventFactory2.createPhaseEvent(this.getContext(), 0, time, 0.5, 35));
            events.add(EventFactory2.createPhaseEvent(this.getContext(), 0, time, 0.75, 35));
            time = events.maxDateOfLast(4);
            time.addField(DurationFieldType.days(), 2);
        }

        // Moon Apogee/Perigee
        time = datePosition.copy();
        progressBar.post(() -> {
            progressBar.advance();
            progressBar.setText(R.string.PhysicalEphemeris);
        });

        // A separate Moon2 instance from the field, so these background computations do not share
        // that object with the main thread's table code.
        final Moon2 ephemeris = new Moon2();

        // Each round adds the events for codes 2 and 3 and then moves on from the later of the
        // two, giving six events over three rounds.
        for (int i = 0; i < 3; i++) {
            events.add(EventFactory2.createMoonEvent(2, 0, this.getContext(), ephemeris, null, time, 35, "preferenceShowMoonEventPeroApogee"));
            events.add(EventFactory2.createMoonEvent(3, 0, this.getContext(), ephemeris, null, time, 35, "preferenceShowMoonEventPeroApogee"));
            time = events.maxDateOfLast(2);
            time.addField(DurationFieldType.days(), 2);
        }

        // Moon Node
        time = datePosition.copy();
        // Same pattern for codes 23 and 24, again three rounds and six events, starting over from
        // the snapshot date.
        for (int i = 0; i < 3; i++) {
            events.add(EventFactory2.createMoonEvent(23, 0, this.getContext(), ephemeris, null, time, 35, "preferenceShowMoonEventNodes"));
            events.add(EventFactory2.createMoonEvent(24, 0, this.getContext(), ephemeris, null, time, 35, "preferenceShowMoonEventNodes"));
            time = events.maxDateOfLast(2);
            time.addField(DurationFieldType.days(), 2);
        }

        // Librations
        time = datePosition.copy();
        progressBar.post(() -> {
            progressBar.advance();
            progressBar.setText(R.string.Librations);
        });
        // A single event type per round, so lastDate() of that one event sets the next start; six
        // rounds give six events per type.
        for (int i = 0; i < 6; i++) {
            events.add(EventFactory2.createMoonEvent(25, 0, this.getContext(), ephemeris, null, time, 35, "preferenceShowMoonEventLibrations"));
            time = events.lastDate();
            time.addField(DurationFieldType.days(), 2);
        }

        // Librations
        time = datePosition.copy();
        for (int i = 0; i < 6; i++) {
            events.add(EventFactory2.createMoonEvent(26, 0, this.getContext(), ephemeris, null, time, 35, "preferenceShowMoonEventLibrations"));
            time = events.lastDate();
            time.addField(DurationFieldType.days(), 2);
        }

        // Librations
        time = datePosition.copy();
        for (int i = 0; i < 6; i++) {
            events.add(EventFactory2.createMoonEvent(27, 0, this.getContext(), ephemeris, null, time, 35, "preferenceShowMoonEventLibrations"));
            time = events.lastDate();
            time.addField(DurationFieldType.days(), 2);
        }

        // Maximum declination
        time = datePosition.copy();
        for (int i = 0; i < 6; i++) {
            events.add(EventFactory2.createMoonEvent(28, 0, this.getContext(), ephemeris, null, time, 35, "preferenceShowMoonEventMaxDeclination"));
            time = events.lastDate();
            time.addField(DurationFieldType.days(), 2);
        }

        // Eclipses are looked up once from the snapshot date, with no repeat loop.
        time = datePosition.copy();
        final EclipseResult2 eclipsesObject = new EclipseResult2();
        events.add(eclipsesObject.createVisibilityView(this.getContext(), time, 35));

        final EclipseResult eclipseResult = new EclipseResult();
        events.add(eclipseResult.createRenderer(this.getContext(), time, 35));

        // Leaves the list sorted with its cursor reset; populateEvents sorts and resets again
        // before reading it.
        events.sortAndReset();
        return events;
    }

    private void setTabInfo(Context context) {
        super.initFromResources(context, "Moon", R.drawable.ic_tab_moon, R.string.Moon, R.raw.help_moon);
    }

    /**
     * Row 0 of the table is the header row, so rows 1 to 6 hold the six header items in the order
     * added here, which is the order updateView writes cells[1..6]. The column labels "0", "1" and
     * "2" are replaced with dates by updateDayHeaders.
     */
    private void setupRiseSetTable() {
        final InfoItemList firstColumn = new InfoItemList(this.getContext(), true);
        firstColumn.addHeaderItem(ObjectField.Rise);
        firstColumn.addHeaderItem(ObjectField.Transit);
        firstColumn.addHeaderItem(ObjectField.Set);
        firstColumn.addHeaderItem(ObjectField.IlluminatedFraction);
        firstColumn.addHeaderItem(ObjectField.MoonAge);
        firstColumn.addHeaderItem(ObjectField.Libration);
        final InfoItemList columns = new InfoItemList(this.getContext());
        columns.addHtmlItem("0");
        columns.addHtmlItem("1");
        columns.addHtmlItem("2");
        riseSetTable.setData(firstColumn, columns, R.style.TextViewTableRowHeader, R.style.TextViewTableCell, null, null);
        riseSetTable.rows[1].setBackgroundDrawable(this.getContext().getResources().getDrawable(R.drawable.gradient_sunrise));
        riseSetTable.rows[2].setBackgroundDrawable(this.getContext().getResources().getDrawable(R.drawable.gradient_transit));
        riseSetTable.rows[3].setBackgroundDrawable(this.getContext().getResources().getDrawable(R.drawable.gradient_sunset));
        riseSetTable.rows[4].setBackgroundDrawable(this.getContext().getResources().getDrawable(R.drawable.gradient_full_moon));
        riseSetTable.rows[5].setBackgroundDrawable(this.getContext().getResources().getDrawable(R.drawable.gradient_full_moon));
        riseSetTable.rows[6].setBackgroundDrawable(this.getContext().getResources().getDrawable(R.drawable.gradient_full_moon));
    }

    // Updates the view for the given date.
    @Override
    public void updateView(DatePosition sourceDate, boolean calledFromJump) {

        // Take the new date when jumping or when no date is set yet,
        // otherwise keep a copy of the current one.

        DatePosition cacheKey = null;
        if (datePosition != null) cacheKey = datePosition.copy();
        if (calledFromJump || this.datePosition == null) {
            cacheKey = sourceDate.copy();
        }

        // Storing the chosen date in the arguments lets onCreateView restore it when the view is
        // rebuilt.
        final Bundle args = getArguments();
        args.putParcelable("datePosition", cacheKey);
        this.setArguments(args);

        // With the same day and location and a cached list, only the events table is redrawn; the
        // rise/set table is left as it is.
        if (!shouldRefresh(cacheKey)) {
            populateEvents(cachedEvents);
            return;
        }
        super.updateView(cacheKey, calledFromJump);
        // The image follows sourceDate itself, while the table columns follow cacheKey.
        objectImageView.updateImage(sourceDate);

        updateDayHeaders();

        final MoonPosition position = new MoonPosition();
        // Column 0 is cacheKey and columns 1 and 2 are one and two units later, matching the
        // headers set in updateDayHeaders.
        for (int col = 0; col < riseSetTable.getNumCols(); col++) {
            final DatePosition rowDate = cacheKey.copy();
            if (col == 1) rowDate.addField(DurationFieldType.days(), 1);
            if (col == 2) rowDate.addField(DurationFieldType.days(), 2);

            final SkyEvent riseTime = ephemeris.computeRiseEvent(rowDate);
            final SkyEvent culminationTime = ephemeris.computeCulminationEvent(rowDate);
            final SkyEvent setTime = ephemeris.computeSetEvent(rowDate);
            ephemeris.getPosition(rowDate);
            position.setLocation(rowDate);

            // The fraction is scaled by 100 to a percentage, for example 0.37 becomes 37 shown
            // with a "%" unit.
            final double illuminatedFraction = ephemeris.getFallbackValue() * 100;
            final float ageOfMoon = ephemeris.getPhaseValue(rowDate);

            // The tag holds the offset-adjusted event time; the click listener below reads it back
            // to open the time dialog at that moment.
            riseSetTable.cells[1][col].setTag(TimeAdjuster.applyOffsetTime(rowDate, riseTime));
            riseSetTable.cells[1][col].setTextRiseSet(riseTime, sourceDate.isDaylightSaving(), true);
            riseSetTable.cells[2][col].setTag(TimeAdjuster.applyOffsetTime(rowDate, culminationTime));
            riseSetTable.cells[2][col].setTextTransit(culminationTime, sourceDate.isDaylightSaving(), true);
            riseSetTable.cells[3][col].setTag(TimeAdjuster.applyOffsetTime(rowDate, setTime));
            riseSetTable.cells[3][col].setTextRiseSet(setTime, sourceDate.isDaylightSaving(), true);
            riseSetTable.cells[4][col].setTextValueWithUnit(illuminatedFraction, 2, "%");
            riseSetTable.cells[5][col].setTextDH(ageOfMoon);
            // radians to degrees
            riseSetTable.cells[6][col].setTextTwoLines(position.getOffsetX() * 57.29577951308232, position.getOffsetY() * 57.29577951308232);

            // Only rows 1 to 3 (rise, transit, set) get click listeners, since only they carry a
            // DatePosition tag.
            for (int i = 1; i < 4; i++) {
                riseSetTable.cells[i][col].setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        TimeDateDialog.showTimeDateDialog(getContext(), (DatePosition) v.getTag(), model, null);
                    }
                });
            }
        }
        final Coordinates radec = ephemeris.getPosition(sourceDate);
        final boolean circumpolar = CelestialMath.isAlwaysUp(sourceDate.getGeoLocation(), radec, ephemeris.getObserverLatitude());
        if (circumpolar) {
            final String circumpolarString = this.getContext().getString(R.string.isCircumpolarThe,
                    ephemeris.getBlankName(this.getContext()), ephemeris.getDisplayName(this.getContext()));
        } else {
            final boolean isNeverVisible = CelestialMath.neverRises(sourceDate.getGeoLocation(), radec, ephemeris.getObserverLatitude());
            if (isNeverVisible) {
                final String neverVisibleString = this.getContext().getString(R.string.isNeverVisibleThe,
                        ephemeris.getBlankName(this.getContext()), ephemeris.getDisplayName(this.getContext()));
            }
        }
        if (phaseNameView != null) phaseNameView.setText(ephemeris.getPhaseName(this.getContext()));

        // Cancelling the previous task keeps its result away from the table: its onPostExecute
        // skips populateEvents when cancelled, and onCancelled clears cachedEvents.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        loadTask = new LoadMoonDataTask();
        loadTask.execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final SharedPreferences.Editor editor = preferences.edit();

        // Only MoreInformation is handled here, by opening the full page for the Moon; any other
        // item goes to the superclass.
        switch (item.getItemId()) {
            case R.id.MoreInformation:
                CelestialPageFactory.INSTANCE.showCelestialPage(context, ephemeris, fragmentHost, 0);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Column 0 is labelled "Today" above the date when datePosition is the current date at the
     * location, otherwise it shows the date alone. The same copy is moved forward one day for
     * column 1 and another day for column 2, so the headers read date, date + 1 and date + 2. The
     * labels use HTML markup for the line break and small text.
     */
    private void updateDayHeaders() {
        final SkyTimeFormatter stf = SkyTimeFormatter.getInstance(this.getContext(), this.datePosition);
        if (datePosition.isSameDateAsLocation(this.getContext())) {
            riseSetTable.setColumnName(0, this.getContext().getString(R.string.Today) + "<br><small>" + stf.formatDate(datePosition.getDateTime()) + "</small>");
        } else {
            riseSetTable.setColumnName(0, stf.formatDate(datePosition.getDateTime()));
        }
        final DatePosition tomorrow = datePosition.copy();
        tomorrow.addField(DurationFieldType.days(), 1);
        riseSetTable.setColumnName(1, this.getContext().getString(R.string.Tomorrow) + "<br><small>" + stf.formatDate(tomorrow.getDateTime()) + "</small>");
        tomorrow.addField(DurationFieldType.days(), 1);
        riseSetTable.setColumnName(2, this.getContext().getString(R.string.InTwoDays) + "<br><small>" + stf.formatDate(tomorrow.getDateTime()) + "</small>");
    }

    /**
     * onPreExecute runs on the main thread and takes the date snapshot, doInBackground builds the
     * list on a worker thread, and onPostExecute shows it back on the main thread.
     */
    private class LoadMoonDataTask extends AsyncTask<String, Void, EventList> {

        @Override
        protected EventList doInBackground(String... params) {
            return buildEventRows();
        }

        @Override
        protected void onPostExecute(EventList result) {
            // The progress bar is hidden before the cancelled check, so it also disappears when
            // the result is dropped.
            progressBar.setVisibility(View.GONE);
            if (!isCancelled()) {
                if (result != null) {
                    // A null result keeps the previous cache, which is then drawn again.
                    cachedEvents = result.copy();
                }
                populateEvents(cachedEvents);
            }
        }

        @Override
        protected void onCancelled() {
            // Clearing the cache makes the next shouldRefresh call return true, because it needs a
            // non-null cachedEvents to skip work.
            cachedEvents = null;
        }

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(0);
            // Snapshot read by buildEventRows on the worker thread.
            loadStartDate = datePosition.copy();
        }
    }

    private void hideDialogProgress() {
        dialogProgressBar.setVisibility(View.GONE);
    }

    /**
     * Rebuilds the events table with one row per event and a single column. Row 0 is the header,
     * so event i goes to row i + 1. Each row is tagged with its celestial object and event for the
     * click handler. Does nothing on a null list.
     */
    private void populateEvents(EventList events) {
        if (events == null) return;
        events.sortAndReset();
        events.reset();
        final InfoItemList rowHeaders = new InfoItemList(this.getContext());

        // next() moves the list cursor, so this loop reads event headers in sorted order and
        // leaves the cursor at the end; reset() is called again before the second pass.
        for (int i = 0; i < events.size(); i++) {
            final CharSequence chs = events.next().getHeader();
            rowHeaders.addRawItem(new ObjectLabel(chs));
        }
        final ArrayList<Object> dates = new ArrayList<Object>();
        events.collectDates(dates);
        final InfoItemList columnHeaders = new InfoItemList(this.getContext());
        columnHeaders.addHtmlItem(this.getContext().getString(R.string.EmptyString));

        final List<Integer> icons = new ArrayList<Integer>();
        // Icons are read by index with get(i), so they follow the same sorted order as the row
        // headers.
        for (int i = 0; i < events.size(); i++) {
            icons.add(events.get(i).getSecondaryIconResource());
        }
        eventsTable.clearTable();

        eventsTable.setCellGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        eventsTable.setVerticalFieldPadding(5);
        eventsTable.setBoldHeaders(false);
        eventsTable.setRowHeaderTopLeft(true);
        eventsTable.setStretchAllColumns(true);
        eventsTable.setScrollPaddingDp(8);
        final int maxImageSize = (int) this.getContext().getResources().getDimension(R.dimen.ImageViewObjectListHeightEventsView);
        eventsTable.setMaxRowHeightPixels(maxImageSize);
        eventsTable.setDataWithTags(rowHeaders, columnHeaders, dates, R.style.TextViewTableRowHeader, R.style.TextViewTableCell, icons, null);

        events.reset();
        // current() is read for the background, text and object tag, and next() is called last,
        // both to tag the event and to move on, so every value set on row i + 1 comes from the
        // same event i.
        for (int i = 0; i < events.size(); i++) {
            if (events.current().isObservable()) {
                eventsTable.rows[i + 1].setBackgroundDrawable(getResources().getDrawable(R.drawable.gradient_event));
                eventsTable.cells[i + 1][0].setTextColor(Color.LTGRAY);
            } else {
                eventsTable.rows[i + 1].setBackgroundDrawable(getResources().getDrawable(R.drawable.gradient_event_notvisible));
                eventsTable.cells[i + 1][0].setTextColor(Color.LTGRAY);
            }

            eventsTable.rows[i + 1].setTag(R.id.idCelestialObject, events.current().getPrimaryBody());
            eventsTable.cells[i + 1][0].setText(events.current().getText2());
            eventsTable.rows[i + 1].setTag(R.id.idEvent, events.next());
            eventsTable.cells[i + 1][0].setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
        // Starts at row 1 so the header row is not clickable.
        for (int i = 1; i < eventsTable.getNumRows(); i++) {
            eventsTable.rows[i].setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialogProgressBar.setVisibility(View.VISIBLE);

                    final CelestialObject clickedObject = (CelestialObject) v.getTag(R.id.idCelestialObject);
                    final CelestialEvent event = (CelestialEvent) v.getTag(R.id.idEvent);

                    final EventInformationDialog dialog = EventInformationDialog.newInstance(event, clickedObject, model, fragmentHost);
                    dialog.setDismissListener(() -> hideProgress());
                    dialog.setFallbackContext(MoonFragment.this.getContext());
                    // Uses the same tag that onCreateView looks up, which is how a dialog left
                    // open across view recreation is found again.
                    dialog.show(MoonFragment.this.getFragmentManager(), "EventInformationDialogFragment");
                }

                private void hideProgress() {
                    dialogProgressBar.setVisibility(View.GONE);
                }
            });
        }
        eventsTable.setBoldHeaders(false);
        eventsTable.setRowHeaderTopLeft(false);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        Log.d("MoonFragment", "onViewStateRestored " + this.hashCode());

        preferences.registerOnSharedPreferenceChangeListener(this);

        setupRiseSetTable();
        new ObjectOpenGLPanel(this.getContext(), null).bind(ephemeris, model);
        if (phaseNameView != null) {
            phaseNameView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    CelestialPageFactory.INSTANCE.showCelestialPage(getContext(), ephemeris, fragmentHost, 0);
                }
            });
        }
        needsRefresh = true;

        // A new events table each time, added to the section here; populateEvents later fills it.
        eventsTable = new TableView(this.getContext(), null);
        eventsSection.setHeaderFromResource(R.string.Events, true, -1,
                false, true);
        eventsSection.addContentView(eventsTable);

        objectImageView.bind(ephemeris, model);
        objectImageView.updateImage(model.getDateTime());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d("MoonFragment", "onActivityCreated " + this.hashCode());
    }

    @Override
    protected boolean shouldRefresh(DatePosition date) {
        if (needsRefresh) {
            needsRefresh = false;
            return true;
        } else {
            if (datePosition.isSameDayAndLocation(date) && cachedEvents != null) {
                return false;
            } else {
                return true;
            }
        }

    }

    @Override
    public void onItemChanged(DatePosition date, boolean calledFromJump) {
        this.updateView(date, calledFromJump);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (key.equals("preferenceShowMoonEventPeroApogee") ||
                key.equals("preferenceShowMoonEventLibrations") ||
                key.equals("preferenceShowMoonEventMaxDeclination") ||
                key.equals("preferenceShowMoonEventNodes")) {
            needsRefresh = true;
        }
    }
}
