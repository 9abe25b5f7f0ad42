/*
 * Describes every value the app can show for a celestial object and writes that value into a table
 * cell or into styled text. Each constant carries a title string resource, a Format, a decimal
 * count, a unit suffix and a sortable flag, and these drive two paths. bindValue and
 * bindNumberWithFlag write straight into a NiceTextView through its own setText helpers.
 * formatSpanned first computes the value with valueFor and then turns it into HTML-backed text,
 * using formatNumber for numbers. valueFor prepares the object for the date before reading its
 * position, and it fills the caller's coordinate buffers as a side effect.
 */
package com.sollazo.mobileobservatorypro.astronomy;

import android.content.Context;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.NiceTextView;
import com.sollazo.mobileobservatorypro.ObjectCoordinatesManager;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.SkyFormatter;
import com.sollazo.mobileobservatorypro.SkyTimeFormatter;
import com.sollazo.mobileobservatorypro.database.StarDatabaseHelper;
import com.sollazo.mobileobservatorypro.table.CellBinder;

/**
 * A value shown for a celestial object in lists, tables and headers: its title, how its number is
 * written (degrees, hours, times of day, distances, ...) and whether lists can be sorted by it.
 */
public enum ObjectField implements CellBinder {
    /**
     * Constructor arguments are, in order: title string resource, Format, decimal count, unit
     * suffix and sortable flag. The unit suffix is only read for formats that reach the default
     * branch of the two number writers (NUMBER, TEXT, NONE), so it must stay empty on the others.
     */
    AbsoluteMagnitude(R.string.field_AbsoluteMagnitude, Format.NUMBER, 2, "", true),
    Altitude(R.string.field_Altitude, Format.DEGREES, 2, "", true),
    AltitudeSatellite(R.string.field_AltitudeSatellite, Format.KM, 1, "", true),
    AngularDiameter(R.string.field_AngularDiameter, Format.ARCSEC, 1, "", true),
    /**
     * A NUMBER field with a unit is written as number, space and unit. For example, 12.345 with 2
     * decimals becomes "12.35 °/d" in formatNumber.
     */
    AngularVelocity(R.string.field_AngularVelocity, Format.NUMBER, 2, "°/d", true),
    AntiTransit(R.string.field_AntiTransit, Format.TIME, 1, "", true),
    Aphelion(R.string.field_Aphelion, Format.KM, 1, "", true),
    Apogee(R.string.field_Apogee, Format.KM, 1, "", true),
    ArgumentPerihelion(R.string.field_ArgumentPerihelion, Format.DEGREES, 2, "", true),
    AscendingNode(R.string.field_AscendingNode, Format.DEGREES, 2, "", true),
    AstronomicalTwilightEnd(R.string.field_AstronomicalTwilightEnd, Format.TIME, 1, "", true),
    AstronomicalTwilightStart(R.string.field_AstronomicalTwilightStart, Format.TIME, 1, "", true),
    Azimuth(R.string.field_Azimuth, Format.DEGREES, 2, "", true),
    Binary(R.string.field_Binary, Format.TEXT, 1, "", true),
    CivilTwilightEnd(R.string.field_CivilTwilightEnd, Format.TIME, 1, "", true),
    CivilTwilightStart(R.string.field_CivilTwilightStart, Format.TIME, 1, "", true),
    Comments(R.string.field_Comments, Format.TEXT, 1, "", true),
    /**
     * Report and toggle modes are created with sortable false, so getSortOrder gives them 0 and
     * lists are not sorted by them.
     */
    CompactReport(R.string.field_CompactReport, Format.NONE, 1, "", false),
    CompleteReport(R.string.field_CompleteReport, Format.NONE, 1, "", true),
    Constellation(R.string.field_Constellation, Format.TEXT, 1, "", true),
    DayVisibility(R.string.field_DayVisibility, Format.NONE, 1, "", false),
    DeclinationGeo(R.string.field_DeclinationGeo, Format.DEGREES, 2, "", true),
    DeclinationTopo(R.string.field_DeclinationTopo, Format.DEGREES, 2, "", true),
    DeepSkySubType(R.string.field_DeepSkySubType, Format.TEXT, 1, "", true),
    /**
     * Unlike the other NONE modes, Default is sortable. valueFor gives it the object's display
     * name, so its order follows names.
     */
    Default(R.string.field_Default, Format.NONE, 1, "", true),
    Description(R.string.field_Description, Format.NONE, 1, "", false),
    Diameter(R.string.field_Diameter, Format.KM, 1, "", true),
    Distance(R.string.field_Distance, Format.AU, 1, "", true),
    DistanceAU(R.string.field_DistanceAU, Format.AU, 1, "", true),
    DistanceEarthAU(R.string.field_DistanceEarthAU, Format.AU, 1, "", true),
    DistanceLy(R.string.field_DistanceLy, Format.LIGHTYEARS, 1, "", true),
    DistanceSatelliteTopo(R.string.field_DistanceSatelliteTopo, Format.KM, 1, "", true),
    DistanceSun(R.string.field_DistanceSun, Format.AU, 1, "", true),
    EclipticLatitudeGeo(R.string.field_EclipticLatitudeGeo, Format.DEGREES, 2, "", true),
    EclipticLatitudeHelio(R.string.field_EclipticLatitudeHelio, Format.DEGREES, 2, "", true),
    EclipticLongitudeGeo(R.string.field_EclipticLongitudeGeo, Format.DEGREES, 2, "", true),
    EclipticLongitudeHelio(R.string.field_EclipticLongitudeHelio, Format.DEGREES, 2, "", true),
    Elongation(R.string.field_Elongation, Format.DEGREES, 2, "", true),
    Epoch(R.string.field_Epoch, Format.TEXT, 1, "", true),
    EquationOfTime(R.string.field_EquationOfTime, Format.DURATION, 1, "", true),
    FavoriteToggler(R.string.field_FavoriteToggler, Format.NONE, 1, "", false),
    From(R.string.field_From, Format.TEXT, 1, "", true),
    GreatRedSpotLongitude(R.string.field_GreatRedSpotLongitude, Format.DEGREES, 2, "", true),
    HourAngle(R.string.field_HourAngle, Format.HOURS, 1, "", true),
    IlluminatedFraction(R.string.field_IlluminatedFraction, Format.PERCENT, 1, "", true),
    /**
     * Five decimals keep fractions of a day visible in a Julian date.
     */
    JulianDate(R.string.field_JulianDate, Format.NUMBER, 5, "", true),
    LaunchDate(R.string.field_LaunchDate, Format.TEXT, 1, "", true),
    LaunchSite(R.string.field_LaunchSite, Format.TEXT, 1, "", true),
    LaunchVehicle(R.string.field_LaunchVehicle, Format.TEXT, 1, "", true),
    LengthOfDay(R.string.field_LengthOfDay, Format.DURATION, 1, "", true),
    LengthOfNight(R.string.field_LengthOfNight, Format.DURATION, 1, "", true),
    Libration(R.string.field_Libration, Format.DEGREES, 2, "", true),
    LongitudeCentralMeridian(R.string.field_LongitudeCentralMeridian, Format.DEGREES, 2, "", true),
    Magnitude(R.string.field_Magnitude, Format.NUMBER, 2, "", true),
    Magnitude1(R.string.field_Magnitude1, Format.NUMBER, 2, "", true),
    Magnitude2(R.string.field_Magnitude2, Format.NUMBER, 2, "", true),
    MagnitudeBV(R.string.field_MagnitudeBV, Format.NUMBER, 2, "", true),
    MagnitudeDifference(R.string.field_MagnitudeDifference, Format.NUMBER, 2, "", true),
    Maximum(R.string.field_Maximum, Format.TEXT, 1, "", true),
    MeanAnomaly(R.string.field_MeanAnomaly, Format.DEGREES, 2, "", true),
    MeteorVelocity(R.string.field_MeteorVelocity, Format.NUMBER, 0, "km/s", true),
    MoonAge(R.string.field_MoonAge, Format.NUMBER, 1, "d", true),
    NORADNumber(R.string.field_NORADNumber, Format.TEXT, 0, "", true),
    Name(R.string.field_Name, Format.TEXT, 1, "", true),
    NauticalTwilightEnd(R.string.field_NauticalTwilightEnd, Format.TIME, 1, "", true),
    NauticalTwilightStart(R.string.field_NauticalTwilightStart, Format.TIME, 1, "", true),
    NextGreatRedSpotTransit0(R.string.field_NextGreatRedSpotTransit0, Format.TIME, 1, "", true),
    NextGreatRedSpotTransit1(R.string.field_NextGreatRedSpotTransit1, Format.TIME, 1, "", true),
    NextGreatRedSpotTransit2(R.string.field_NextGreatRedSpotTransit2, Format.TIME, 1, "", true),
    NumberOfStars(R.string.field_NumberOfStars, Format.NUMBER, 0, "", true),
    OperatorCountry(R.string.field_OperatorCountry, Format.TEXT, 1, "", true),
    OrbitType(R.string.field_OrbitType, Format.TEXT, 1, "", true),
    OrbitalEccentricity(R.string.field_OrbitalEccentricity, Format.NUMBER, 4, "", true),
    OrbitalInclination(R.string.field_OrbitalInclination, Format.DEGREES, 2, "", true),
    OrbitalPeriod(R.string.field_OrbitalPeriod, Format.NUMBER, 2, "d", true),
    OrbitalPeriodMoon(R.string.field_OrbitalPeriodMoon, Format.NUMBER, 2, "d", true),
    Parallax(R.string.field_Parallax, Format.NUMBER, 2, "mas", true),
    Perigee(R.string.field_Perigee, Format.KM, 1, "", true),
    Perihelion(R.string.field_Perihelion, Format.KM, 1, "", true),
    PerihelionDate(R.string.field_PerihelionDate, Format.TEXT, 1, "", true),
    PhaseAngle(R.string.field_PhaseAngle, Format.DEGREES, 2, "", true),
    PlanetocentricDeclinationEarth(R.string.field_PlanetocentricDeclinationEarth, Format.DEGREES, 2, "", true),
    PlanetocentricDeclinationSun(R.string.field_PlanetocentricDeclinationSun, Format.DEGREES, 2, "", true),
    PositionAngle(R.string.field_PositionAngle, Format.DEGREES, 2, "", true),
    PositionAngleBinary(R.string.field_PositionAngleBinary, Format.DEGREES, 2, "", true),
    Purpose(R.string.field_Purpose, Format.TEXT, 1, "", true),
    RAGeo(R.string.field_RAGeo, Format.HOURS, 1, "", true),
    RATopo(R.string.field_RATopo, Format.HOURS, 1, "", true),
    RadialVelocity(R.string.field_RadialVelocity, Format.NUMBER, 1, "km/s", true),
    RadioFlux(R.string.field_RadioFlux, Format.NUMBER, 1, "sfu", true),
    Rise(R.string.field_Rise, Format.TIME, 1, "", true),
    SatellitePeriod(R.string.field_SatellitePeriod, Format.NUMBER, 1, "min", true),
    SeenItToggler(R.string.field_SeenItToggler, Format.NONE, 1, "", false),
    SemiMajorAxis(R.string.field_SemiMajorAxis, Format.KM, 1, "", true),
    Separation(R.string.field_Separation, Format.ARCSEC, 1, "", true),
    Set(R.string.field_Set, Format.TIME, 1, "", true),
    ShortReport(R.string.field_ShortReport, Format.NONE, 1, "", false),
    SiderealTime(R.string.field_SiderealTime, Format.HOURS, 1, "", true),
    SizeDeepSky(R.string.field_SizeDeepSky, Format.ARCSEC, 1, "", true),
    SlopeParameter(R.string.field_SlopeParameter, Format.NUMBER, 2, "", true),
    SpectralType(R.string.field_SpectralType, Format.TEXT, 1, "", true),
    SunspotNumber(R.string.field_SunspotNumber, Format.NUMBER, 0, "", true),
    SurfaceTempK(R.string.field_SurfaceTempK, Format.NUMBER, 0, "K", true),
    SystemI(R.string.field_SystemI, Format.DEGREES, 2, "", true),
    SystemII(R.string.field_SystemII, Format.DEGREES, 2, "", true),
    To(R.string.field_To, Format.TEXT, 1, "", true),
    Transit(R.string.field_Transit, Format.TIME, 1, "", true),
    Type(R.string.field_Type, Format.TEXT, 1, "", true),
    VarClass(R.string.field_VarClass, Format.TEXT, 1, "", true),
    VarFreq(R.string.field_VarFreq, Format.NUMBER, 3, "", true),
    VarMagAmp(R.string.field_VarMagAmp, Format.NUMBER, 2, "", true),
    VarMagMax(R.string.field_VarMagMax, Format.NUMBER, 2, "", true),
    VarMagMin(R.string.field_VarMagMin, Format.NUMBER, 2, "", true),
    VarName(R.string.field_VarName, Format.TEXT, 1, "", true),
    VarPeriod(R.string.field_VarPeriod, Format.NUMBER, 3, "d", true),
    VarType(R.string.field_VarType, Format.TEXT, 1, "", true),
    Variable(R.string.field_Variable, Format.TEXT, 1, "", true),
    /**
     * Velocitykmh is the only SPEED field. valueFor scales its source value by 3600 before it
     * reaches the SPEED writers.
     */
    Velocitykmh(R.string.field_Velocitykmh, Format.SPEED, 1, "", true),
    VisibilityReport(R.string.field_VisibilityReport, Format.NONE, 1, "", false),
    VisibleSunspots(R.string.field_VisibleSunspots, Format.NUMBER, 0, "", true),
    XRayFlux(R.string.field_XRayFlux, Format.NUMBER, 2, "", true),
    YearVisibility(R.string.field_YearVisibility, Format.NONE, 1, "", false),
    ZHR(R.string.field_ZHR, Format.NUMBER, 0, "", true);

    /** How the value of a field is written into its cell. */
    public enum Format {
        /** Plain number with the field's decimals and unit. */
        NUMBER,
        /** Angle in degrees. */
        DEGREES,
        /** Angle in hours (right ascension, hour angle, sidereal time), given in hours. */
        HOURS,
        /** Time of day in hours. */
        TIME,
        /** Duration in hours. */
        DURATION,
        /** Distance in astronomical units. */
        AU,
        /** Distance in kilometres. */
        KM,
        /** Distance in light years. */
        LIGHTYEARS,
        /** Small angle in degrees, written in arc minutes and seconds. */
        ARCSEC,
        /** Percent (0..100), as the pages' loaders give it. */
        PERCENT,
        /** Speed in km/h. */
        SPEED,
        /** Text value. */
        TEXT,
        /** A list mode, not a value. */
        NONE
    }

    /** Marks a value that is not known. */
    public static final double NO_VALUE = -99.999000549316406;

    /**
     * The title resource doubles as the view type that getViewType reports, so two constants must
     * not share a title resource if views are told apart by type.
     */
    private final int titleResId;
    private final Format format;
    /**
     * Read by the DEGREES, ARCSEC, PERCENT, SPEED and default branches. The HOURS, TIME, DURATION,
     * KM and LIGHTYEARS writers ignore it, and formatNumber's AU branch always uses 6.
     */
    private final int decimals;
    private final String unit;
    /**
     * Only turned into 0 or 1 by getSortOrder. Nothing else in this enum reads it.
     */
    private final boolean sortable;

    ObjectField(int titleResId, Format format, int decimals, String unit, boolean sortable) {
        this.titleResId = titleResId;
        this.format = format;
        this.decimals = decimals;
        this.unit = unit;
        this.sortable = sortable;
    }

    public Format getFormat() {
        return format;
    }

    public int getDecimals() {
        return decimals;
    }

    /** String resource of the field's title. */
    @Override
    public int getViewType() {
        return titleResId;
    }

    /**
     * Resolves the title in the given context's locale on every call. Nothing is cached, so a
     * language change shows at once.
     */
    public String getTitle(Context context) {
        return context.getString(titleResId);
    }

    /**
     * Lists that label their sort choice show the same text as the column header.
     */
    public String getSortLabel(Context context) {
        return getTitle(context);
    }

    /** Headers of value fields can show their full title in a tooltip. */
    public boolean hasMaxLines() {
        return format != Format.NONE;
    }

    /** 0 for fields a list cannot be sorted by, else 1: the lists' comparators sort ascending on 1. */
    public int getSortOrder() {
        return sortable ? 1 : 0;
    }

    /** Fields hold no per-sort state of their own; kept for the callers that reset a mode. */
    public void reset() {
    }

    /**
     * Every field fills exactly one column of a table row.
     */
    @Override
    public int getColumnCount() {
        return 1;
    }

    @Override
    public int getLayoutResource(boolean isLandscape) {
        // Returns 0 in both orientations: a field supplies no layout of its own, so the table must
        // build the cell view itself.
        return 0;
    }

    @Override
    public View.OnClickListener createClickListener(final Context context, View view) {
        // The listener shows the field's full title in a short toast, using the context captured
        // here rather than the clicked view's. This lets a header whose title is clipped still be
        // read.
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(context, getTitle(context), Toast.LENGTH_SHORT).show();
            }
        };
    }

    @Override
    public void bindNumber(Context context, NiceTextView field, double number) {
        // The same as bindNumberWithFlag with flags off, so a negative DEGREES value keeps the
        // normal text colour.
        bindNumberWithFlag(context, field, number, false);
    }

    @Override
    public void bindNumberWithFlag(Context context, NiceTextView field, double number, boolean useFlags) {
        // The marker for an unknown value and NaN both become "-" before any formatter sees them.
        // Other sentinels and infinities are not caught here, unlike in formatNumber.
        if (number == NO_VALUE || Double.isNaN(number)) {
            field.setText("-");
            return;
        }
        // Each Format is delegated to a NiceTextView helper. NUMBER, TEXT and NONE all fall
        // through to the default branch, which writes a plain number.
        switch (format) {
            case DEGREES:
                field.setTextDegrees(number, decimals);
                break;
            case HOURS:
                field.setTextRAHMS(number);
                break;
            case TIME:
                // TIME cells always pass true as formatTime's second argument. formatSpanned
                // instead passes the date's daylight-saving flag when it writes an event time.
                field.setText(Html.fromHtml(SkyFormatter.formatTime(number, true)));
                break;
            case DURATION:
                field.setTextHMSDuration(number);
                break;
            case AU:
                field.setTextAU(number);
                break;
            case KM:
                field.setTextKmMi(number);
                break;
            case LIGHTYEARS:
                field.setTextLightyears(number);
                break;
            case ARCSEC:
                // ARCSEC values arrive in degrees, as Separation and AngularDiameter in valueFor
                // convert them. The helper picks the arc minute or second form.
                field.setTextAngleAuto(number, decimals);
                break;
            case PERCENT:
                field.setTextPercent(number, decimals);
                break;
            case SPEED:
                // The speed is narrowed to float, so very large values lose precision beyond about
                // seven significant digits.
                field.setTextSpeed((float) number, decimals);
                break;
            default:
                // An empty unit means no suffix is written. For example, Magnitude 3.456 with 2
                // decimals shows "3.46".
                if (unit.isEmpty()) {
                    field.setTextNumber(number, decimals);
                } else {
                    field.setTextValueWithUnit(number, decimals, unit);
                }
                break;
        }
        // With flags on, a negative DEGREES value, such as an altitude of −5° for an object below
        // the horizon, is recoloured after the text is set. The recolouring never happens for
        // other formats. A reused view keeps that colour, because the text colour is never set
        // back here.
        if (useFlags && number < 0.0 && (format == Format.DEGREES)) {
            field.setTextColor(0xFFAAAAAA);
        }
    }

    @Override
    public void bindValue(NiceTextView tV, Object value, boolean highlight, boolean formatted, boolean blank) {
        // When blank is true, a missing value leaves the cell empty instead of showing a dash.
        if (value == null) {
            tV.setText(blank ? "" : "-");
        } else if (value instanceof SkyEvent) {
            tV.setTextTransit((SkyEvent) value, true, formatted);
        } else if (value instanceof DatePosition) {
            tV.setText(SkyTimeFormatter.getInstance(tV.getContext(), (DatePosition) value).formatDateOnly(((DatePosition) value).getDateTime()));
        } else if (value instanceof Constellation) {
            tV.setTextConstellation((Constellation) value);
        } else if (value instanceof Number) {
            bindNumberWithFlag(tV.getContext(), tV, ((Number) value).doubleValue(), highlight);
        } else if (formatted) {
            tV.setText(Html.fromHtml(value.toString()));
        } else {
            tV.setText(value.toString());
        }
    }

    @Override
    public void bindObject(NiceTextView field, Object object) {
        // All flags are off: no negative-degree colour, plain text instead of HTML, and "-" for
        // null.
        bindValue(field, object, false, false, false);
    }

    @Override
    public void bindObjectWithClick(NiceTextView field, Object object, View.OnClickListener listener) {
        // The value is bound first and the listener attached afterwards. The listener replaces any
        // earlier one on the reused view.
        bindObject(field, object);
        field.setOnClickListener(listener);
    }

    /** Text values and reports start at the left of their column, numbers and times at the right. */
    public int getGravity() {
        return (format == Format.TEXT || format == Format.NONE)
                ? Gravity.START | Gravity.CENTER_VERTICAL : Gravity.END | Gravity.CENTER_VERTICAL;
    }

    /** Text appearance of the field's column: reports in small text, values in the normal one. */
    public int getStyleRes() {
        return format == Format.NONE ? R.style.TextViewSmall : R.style.TextViewNormal;
    }

    /**
     * The field's value for the object at the date, written as bindValue writes it into a cell.
     *
     * @param equatorial buffer for the object's topocentric right ascension and declination
     * @param horizontal buffer for its azimuth and altitude
     * @param extra      a row of the variable star table (database.CelestialObject) for the
     *                   variable star fields, else unused
     */
    public Spanned formatSpanned(Context context, CelestialObject object, DatePosition date,
                                 Coordinates equatorial, Coordinates horizontal, Object extra) {
        // Null buffers are replaced with fresh Coordinates, so valueFor can always write
        // positions. A caller that passes its own buffers gets them back filled with the object's
        // position at the date.
        Object value = valueFor(context, object, date,
                equatorial != null ? equatorial : new Coordinates(),
                horizontal != null ? horizontal : new Coordinates(), extra);
        // Null means the object has no such value, for example Distance on a star, which is not a
        // SolarSystemBody.
        if (value == null) {
            return new SpannableString("-");
        }
        // Values already styled are returned as they are, without another HTML pass.
        if (value instanceof Spanned) {
            return (Spanned) value;
        }
        // Event times are written with the date's daylight-saving flag. A missing event shows "-"
        // rather than a time.
        if (value instanceof SkyEvent) {
            SkyEvent event = (SkyEvent) value;
            return Html.fromHtml(event.isMissing() ? "-"
                    : SkyFormatter.formatTime(event.getDegrees(), date.isDaylightSaving()));
        }
        // Numbers are formatted to an HTML string and parsed once here. This is why the KM branch
        // of formatNumber turns its styled text back into HTML.
        if (value instanceof Number) {
            return Html.fromHtml(formatNumber(context, ((Number) value).doubleValue()));
        }
        // Remaining text, such as names, constellation labels and meteor dates, is parsed as HTML,
        // so markup in it is rendered.
        return Html.fromHtml(value.toString());
    }

    /** A number in the field's format, as bindNumberWithFlag writes it. */
    private String formatNumber(Context context, double number) {
        // Besides the unknown-value marker and NaN, this also rejects SkyEvent.MISSING and
        // infinities. For example, VarFreq never reaches here as infinite, because valueFor
        // returns null for a zero period.
        if (number == NO_VALUE || number == SkyEvent.MISSING || Double.isNaN(number) || Double.isInfinite(number)) {
            return "-";
        }
        switch (format) {
            case DEGREES:
                // Degrees get a plain degree sign with the field's decimals. For example, Altitude
                // 45.678 becomes "45.68°".
                return SkyFormatter.formatNumber(number, decimals) + "°";
            case HOURS:
                // Hours are written as hours, minutes and seconds. For example, 6.5 h is six hours
                // thirty minutes.
                return SkyFormatter.formatHmsHours(number);
            case TIME:
                return SkyFormatter.formatTime(number, true);
            case DURATION:
                // Durations of at least one hour use the hour form. Shorter ones switch to the
                // minute-second form. For example, an equation of time of 0.25 h, a quarter hour,
                // takes the second branch.
                return number >= 1 ? SkyFormatter.formatHmsSeconds(number) : SkyFormatter.formatArcMinSec(number);
            case AU:
                // AU distances always carry 6 decimals plus the localised unit, whatever the
                // field's decimal count says.
                return SkyFormatter.formatNumber(number, 6) + " " + context.getString(R.string.AU);
            case KM:
                // The distance helper returns styled text. Html.toHtml turns it back into markup,
                // so formatSpanned's single fromHtml call can rebuild it.
                return Html.toHtml(SkyFormatter.formatDistanceKmMi(context, number));
            case LIGHTYEARS:
                return SkyFormatter.formatLightYears(context, number);
            case ARCSEC:
                return SkyFormatter.formatAngle(number, decimals);
            case PERCENT:
                // Zero or negative percentages print "-". For example, a new moon with 0 %
                // illuminated shows a dash here, while a table cell written by bindNumberWithFlag
                // shows the number.
                return number <= 0.0 ? "-" : SkyFormatter.formatNumber(number, decimals) + " %";
            case SPEED:
                return SkyFormatter.formatNumber(number, decimals) + " " + context.getString(R.string.Unitkmh);
            default:
                // The same rule as the cell writer: the unit is appended after a space only when
                // the field has one.
                return unit.isEmpty() ? SkyFormatter.formatNumber(number, decimals)
                        : SkyFormatter.formatNumber(number, decimals) + " " + unit;
        }
    }

    /**
     * Computes the field's value: a number in the unit its format expects (degrees, hours, AU,
     * km, ...), a SkyEvent for times of events, or text; null when the object has no such value.
     */
    private Object valueFor(Context context, CelestialObject object, DatePosition date,
                            Coordinates equatorial, Coordinates horizontal, Object extra) {
        // onPrepare must run before getPosition, because the position it returns depends on state
        // prepared for this date.
        object.onPrepare(date);
        // The equatorial buffer receives the position returned for the date. The horizontal buffer
        // is then derived from it, so both buffers describe the same position at that moment.
        equatorial.copyFrom(object.getPosition(date));
        CelestialMath.computePositionFromPoint(date, equatorial, horizontal, ObjectCoordinatesManager.fallbackRenderer);
        // body, entry and variable are resolved once up front. Each case below tests the one it
        // needs and returns null when that is absent.
        SolarSystemBody body = object instanceof SolarSystemBody ? (SolarSystemBody) object : null;
        CatalogObject entry = object.getDescriptor();
        // extra is only used when it is a variable star table row. Any other object leaves every
        // Var field null.
        com.sollazo.mobileobservatorypro.database.CelestialObject variable =
                extra instanceof com.sollazo.mobileobservatorypro.database.CelestialObject
                        ? (com.sollazo.mobileobservatorypro.database.CelestialObject) extra : null;
        switch (this) {
            case Azimuth:
                // Azimuth and altitude come out of the horizontal buffer in radians and are turned
                // into the degrees that the DEGREES format writes.
                return Math.toDegrees(horizontal.getAzimuth());
            case Altitude:
                return Math.toDegrees(horizontal.getAltitude());
            case AltitudeSatellite:
                return entry instanceof ArtificialSatellite ? ((ArtificialSatellite) entry).getHeightKm() : null;
            case DistanceSatelliteTopo:
                // The object's distance is divided by 1000 for the KM format. For example, 420000
                // becomes 420.
                return object instanceof ArtificialSatellite2 ? ((ArtificialSatellite2) object).getDistance() / 1000.0 : null;
            case Velocitykmh:
                // The source value is multiplied by 3600 to give a per-hour figure. For example,
                // 7.66 per second becomes 27576 km/h.
                return object instanceof ArtificialSatellite2 ? ((ArtificialSatellite2) object).getVelocity() * 3600.0 : null;
            case Magnitude: {
                // Magnitudes outside the open range −30 to 30 are treated as unknown. For example,
                // 99 returns null and the cell shows "-".
                float magnitude = object.getMagnitude();
                return magnitude > -30 && magnitude < 30 ? (Object) (double) magnitude : null;
            }
            case Magnitude1:
            case Magnitude2:
            case MagnitudeDifference:
            case Separation:
            case PositionAngleBinary: {
                // The star's pair from the WDS table (StarDatabaseHelper.readDoubleStar); -99.999 marks a
                // value the row lacks, and a star without a row has no WDS identifier.
                com.sollazo.mobileobservatorypro.database.SatelliteDisplayData pair =
                        object instanceof StarObject2 ? ((StarObject2) object).getCachedLocation(context) : null;
                if (pair == null || pair.getSatelliteName() == null || pair.getSatelliteName().isEmpty()) {
                    return null;
                }
                // Each field reads a different member of the pair. Separation is divided by 3600,
                // so 7.2 becomes 0.002, the degrees that ARCSEC writes. Values at −99 or below
                // become null.
                double value = this == Magnitude1 ? pair.getAzimuth() : this == Magnitude2 ? pair.getElevation()
                        : this == MagnitudeDifference ? pair.getBrightness()
                        : this == Separation ? pair.getAltitude() / 3600.0 : pair.getMagnitude();
                return value > -99 ? (Object) value : null;
            }
            case RATopo:
                // Right ascension in radians goes to degrees and then to hours at 15° per hour.
                // For example, π/2 rad is 90°, which is 6 h.
                return Math.toDegrees(equatorial.getRightAscension()) / 15.0;
            case DeclinationTopo:
                return Math.toDegrees(equatorial.getDeclination());
            case RAGeo:
                // The Geo fields read the object's raw position rather than the topocentric buffer
                // filled above.
                return Math.toDegrees(object.getRawPosition().getRightAscension()) / 15.0;
            case DeclinationGeo:
                return Math.toDegrees(object.getRawPosition().getDeclination());
            case HourAngle:
            case SiderealTime: {
                double lst = CelestialMath.getLocalSiderealTime(date);
                // Sidereal time is the local sidereal angle itself. Hour angle is that angle minus
                // the right ascension, both in radians.
                double angle = this == SiderealTime ? lst : lst - equatorial.getRightAscension();
                angle %= 2.0 * Math.PI;
                // The remainder keeps the sign, so a negative angle is lifted by a full turn. For
                // example, with a sidereal angle of 1.0 and a right ascension of 2.0 rad, the
                // angle is −1.0, which becomes 5.283 rad, then 302.7°, then 20.18 h.
                return Math.toDegrees(angle < 0.0 ? angle + 2.0 * Math.PI : angle) / 15.0;
            }
            case JulianDate:
                return date.getJulianDay();
            case Rise:
                // Event fields return SkyEvent objects, not numbers. formatSpanned and bindValue
                // write them as times, or "-" when the event is missing.
                return object.computeRiseEvent(date);
            case Transit:
                return object.computeCulminationEvent(date);
            case AntiTransit:
                return object.getAntiTransit(date);
            case Set:
                return object.computeSetEvent(date);
            case Distance:
            case DistanceAU:
            case DistanceEarthAU:
                // Distance, DistanceAU and DistanceEarthAU all give the same Earth distance, and
                // only for solar system bodies.
                return body != null ? (Object) body.getEarthDistance() : null;
            case DistanceSun:
                return body != null ? (Object) body.getSunDistance() : null;
            case DistanceLy:
                // DistanceLy reads the generic Earth distance, but only when the object is a
                // StarObject2.
                return object instanceof StarObject2 ? (Object) object.getEarthDistance() : null;
            case Elongation:
                return body != null ? (Object) Math.toDegrees(body.getElongation()) : null;
            case PhaseAngle:
                return body != null ? (Object) Math.toDegrees(body.getPhaseAngle()) : null;
            case IlluminatedFraction:
                // The fraction is scaled to percent for the PERCENT format. For example, 0.42
                // becomes 42, written as "42.0 %" with one decimal.
                return body != null ? (Object) (body.getIlluminatedFraction() * 100.0) : null;
            case AngularDiameter:
                // arc seconds to degrees, the unit the ARCSEC format writes
                return (body != null ? body.getAngularDiameter() : object.getAngularSize()) / 3600.0;
            case SizeDeepSky:
                // Twice the angular radius gives the full size in degrees. For example, a radius
                // of 0.001 rad gives 0.1146°.
                return entry instanceof DeepSkyRecord ? (Object) Math.toDegrees(2.0 * ((DeepSkyRecord) entry).getAngularRadius()) : null;
            case Diameter:
                // Moons report the apparent size from their moon system. Other bodies report twice
                // their radius only when the radius is positive. For example, 6371 km gives 12742,
                // and 0 gives null.
                if (entry instanceof MoonObject) {
                    return (double) ((MoonObject) entry).getMoonSystem().getApparentSize();
                }
                return body != null && body.getRadiusKm() > 0 ? (Object) (2.0 * body.getRadiusKm()) : null;
            case SemiMajorAxis:
                return entry instanceof MoonObject ? (Object) (double) ((MoonObject) entry).getMoonSystem().getSemiMajorAxis() : null;
            case OrbitalPeriodMoon:
                return entry instanceof MoonObject ? (Object) (double) ((MoonObject) entry).getMoonSystem().getOrbitalPeriod() : null;
            case From:
            case Maximum:
            case To: {
                if (!(entry instanceof MeteorShower)) {
                    return null;
                }
                // From, To and Maximum each take a different date held by the shower entry. These
                // dates are formatted as date-only text using the formatter for the current date.
                DatePosition day = this == From ? entry.getInfoEntry() : this == To ? entry.getLink() : entry.getParent();
                return SkyTimeFormatter.getInstance(context, date).formatDateOnly(day.getDateTime());
            }
            case ZHR:
                // ZHR and MeteorVelocity read numbers that the shower entry stores in its offset
                // and extra members, widened to double.
                return entry instanceof MeteorShower ? (Object) (double) entry.getOffset() : null;
            case MeteorVelocity:
                return entry instanceof MeteorShower ? (Object) (double) entry.getExtra() : null;
            case Name:
                return object.getDisplayName(context);
            case Type:
                return entry.getDescription(context);
            case Constellation: {
                Constellation constellation = StarDatabaseHelper.Companion.getConstellationOf(context, object);
                // The constellation is returned as text, its English name followed by its short
                // name in brackets, not as a Constellation object. That is why formatSpanned
                // writes it as text.
                return constellation.getEnglishName() + " (" + constellation.getShortName() + ")";
            }
            case Description: {
                String description = object.getShortDescription(context);
                // The object's short description is preferred. When it is null, the catalogue
                // entry's description is used instead.
                return description != null ? description : entry.getDescription(context);
            }
            case VisibilityReport:
            case CompactReport:
            case ShortReport:
                // Visibility, compact and short reports all share the visibility status. Only
                // CompleteReport uses the fuller visibility message.
                return object.getVisibilityStatus(context, date);
            case CompleteReport:
                return object.getVisibilityMessage(context, date);
            case Parallax:
                // Parallax is shown only for stars with a positive value, so zero or a negative
                // parallax displays "-".
                return object instanceof StarObject2 && ((StarObject2) object).getParallax() > 0
                        ? (Object) ((StarObject2) object).getParallax() : null;
            case MagnitudeBV:
                return object instanceof StarObject2 ? (Object) (double) ((StarObject2) object).getColorIndex() : null;
            case SurfaceTempK:
                return object instanceof StarObject2 ? (Object) ((StarObject2) object).getTemperature() : null;
            case VarType:
                // The variable star's type code and class code are looked up and returned as
                // localised names rather than raw codes.
                return variable != null ? VarTypeLookup.Companion.fromCode(variable.getName()).getName(context) : null;
            case VarClass:
                return variable != null ? VariableStarTypes.companion.getVariableType(variable.getType()).getSingularName(context) : null;
            case VarName:
                return variable != null ? variable.getDescription() : null;
            case VarMagMin:
                return variable != null ? (Object) (double) variable.getRa() : null;
            case VarMagMax:
                return variable != null ? (Object) (double) variable.getDec() : null;
            case VarMagAmp:
                return variable != null ? (Object) (double) variable.getMagnitude() : null;
            case VarPeriod:
                // Period and frequency both need a positive period. This guard keeps VarFreq from
                // dividing by zero. For example, a period of 0.5 d gives a frequency of 2.0, and 0
                // gives null.
                return variable != null && variable.getDistance() > 0 ? (Object) (double) variable.getDistance() : null;
            case VarFreq:
                return variable != null && variable.getDistance() > 0 ? (Object) (1.0 / variable.getDistance()) : null;
            case Default:
                // The Default mode shows the same display name as Name.
                return object.getDisplayName(context);
            default:
                // toggles, bars and values these objects do not carry
                return null;
        }
    }
}
