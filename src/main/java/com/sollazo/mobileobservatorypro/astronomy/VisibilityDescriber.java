/*
 * Works out, for one celestial object and one observing night, when and how well the object can be
 * seen, and turns that into localized text. updateForDate samples the sky from noon to the next
 * noon, comparing the Sun's and the object's positions. It stores rise, set, transit, sunset and
 * sunrise hours, visibility windows and the best time in the fields, and it searches ahead for a
 * future observable date when needed. getVisibilityDescription and getVisibilityDescriptionWithSun
 * only read those fields, so updateForDate must run for a date before either method. Objects whose
 * order is 100 are skipped by all three methods.
 */
package com.sollazo.mobileobservatorypro.astronomy;

import android.content.Context;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.ObjectCoordinatesManager;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.SkyFormatter;
import com.sollazo.mobileobservatorypro.SkyTimeFormatter;
import com.sollazo.mobileobservatorypro.database.StarDatabaseHelper;

import java.util.ArrayList;
import java.util.Random;

import org.joda.time.DateTimeFieldType;
import org.joda.time.DurationFieldType;

/**
 * Describes the visibility of a celestial object in textual form.
 */
public final class VisibilityDescriber {

    private final Context context;
    private final CelestialObject celestialObject;
    private final ArrayList<Vector3> segments = new ArrayList<>();
    /**
     * Supplies the Sun's set and rise events and its topocentric position at each sample of the
     * night scan.
     */
    private final SunBody2 sunCalculator = new SunBody2();

    // State computed during processing.
    private float objectPhase;
    private double apparentSize;
    private float angularDiameter;
    private float maxAltitude;
    private float maxAltitudeAzimuth;
    private Constellation constellation;

    /**
     * Event hours use a noon-to-noon scale from 12 to 36, where 24 is midnight and values past 24
     * fall after midnight.
     */
    private float transitHour;
    private float riseHour;
    private float setHour;
    private float sunsetHour;
    /**
     * Sunrise belongs to the following morning, so it is stored with 24 added, for example 6.2
     * becomes 30.2.
     */
    private float sunriseHour;

    /**
     * Day the cached state was computed for, and the day that updateForDate compares against to
     * skip repeated work.
     */
    private DatePosition dateStart;
    /**
     * Best time on the first future day found to be observable; it is also passed to getSummary
     * and getExtraInfo.
     */
    private DatePosition dateVisible;
    /**
     * Sample time of the highest altitude reached while the Sun was below the twilight angle; it
     * stays null if no such sample occurred.
     */
    private DatePosition dateAtMaxAltitude;

    private boolean visible;
    private boolean willBeObservable;
    private boolean visibleShortlyAfterSunset;
    private boolean visibleAfterSunset;
    private boolean visibleAfterTwilight;
    private boolean visibleBeforeSunrise;
    private boolean visibleBeforeTwilight;
    private boolean visibleAtNight;
    private boolean visibleAtDay;
    private boolean visibleAtMidnight;
    private boolean objectNeverRises;
    private boolean objectNeverRisesDuringDay;
    private boolean risesAfterMidnight;
    private boolean risesBeforeMidnight;
    private boolean risesNearSunrise;
    private boolean objectSetsBeforeRise;
    private boolean setsAfterMidnight;
    private boolean setsBeforeMidnight;
    private boolean setsNearSunset;
    private boolean visibleWholeNight;
    private boolean closeToSun;
    private boolean veryCloseToSun;
    private boolean circumpolar;

    /**
     * These four strings hold compass direction names taken from the object's azimuth in each
     * window, not clock times.
     */
    private String visibleAfterSunsetTime;
    private String visibleAfterTwilightTime;
    private String visibleBeforeTwilightTime;
    private String visibleBeforeSunriseTime;

    /**
     * These four floats hold the object's altitude in degrees at the matching window, as written
     * in the night scan.
     */
    private float azimuthAfterSunset;
    private float azimuthAfterTwilight;
    private float azimuthBeforeTwilight;
    private float azimuthBeforeSunrise;

    // Detailed visibility flags.
    private boolean twilightVisible;
    private boolean nightVisible;
    private boolean dayVisible;
    private boolean dawnVisible;
    private boolean duskVisible;

    /**
     * Filled from the object's getAltitude value and compared against 10 and 20 degrees expressed
     * in radians.
     */
    private float sunDistance;

    /**
     * Creates a visibility describer for the supplied celestial object.
     *
     * @param context Android context
     * @param object  celestial object to describe
     */
    public VisibilityDescriber(Context context, CelestialObject object) {
        // Nothing is computed here; updateForDate fills the state that the description methods
        // read.
        this.context = context;
        this.celestialObject = object;
    }

    /**
     * Maps an altitude in degrees to a word with a leading space: below 5 is very low, below 10 is
     * low, above 70 is very high and above 45 is high. Anything from 10 to 45 returns an empty
     * string, for example 30.
     */
    private java.lang.String altitudeLabel(float altitude) {
        StringBuilder sb;
        if (((float) altitude) < 5.0f) {
            sb = new StringBuilder();
            sb.append(" ");
            sb.append(context.getString(R.string.veryLow));
        } else if (((float) altitude) < 10.0f) {
            sb = new StringBuilder();
            sb.append(" ");
            sb.append(context.getString(R.string.low));
        } else if (altitude > 70) {
            sb = new StringBuilder();
            sb.append(" ");
            sb.append(context.getString(R.string.veryHigh));
        } else if (altitude > 45) {
            sb = new StringBuilder();
            sb.append(" ");
            sb.append(context.getString(R.string.high));
        } else {
            return "";
        }
        return sb.toString();
    }

    /**
     * Clears the per-day results before a new scan. Setting maxAltitude to -99 means the first
     * qualifying sample, whose altitude is in radians, always replaces it.
     */
    private void resetFlags() {
        visible = false;
        visibleShortlyAfterSunset = false;
        visibleAfterSunset = false;
        visibleAfterTwilight = false;
        visibleWholeNight = false;
        twilightVisible = false;
        nightVisible = false;
        dayVisible = false;
        dawnVisible = false;
        visibleBeforeTwilight = false;
        visibleBeforeSunrise = false;
        duskVisible = false;
        veryCloseToSun = false;
        closeToSun = false;
        visibleAtMidnight = false;
        setsBeforeMidnight = false;
        setsAfterMidnight = false;
        risesBeforeMidnight = false;
        risesAfterMidnight = false;
        visibleAtNight = false;
        visibleAtDay = false;
        objectSetsBeforeRise = false;
        circumpolar = false;
        objectNeverRisesDuringDay = false;
        willBeObservable = false;
        maxAltitude = -99;
        maxAltitudeAzimuth = 0;
    }

    /**
     * Looks up the constellation that contains the supplied celestial object.
     *
     * @param context         Android context
     * @param celestialObject object to locate
     * @return matching constellation
     */
    public Constellation findConstellation(Context context, CelestialObject celestialObject) {
        // Uses the catalog's stored constellation abbreviation when one exists. Otherwise it
        // locates the constellation from the raw right ascension and declination of the position.
        StarDatabaseHelper starDB = StarDatabaseHelper.Companion.getInstance(context);
        if (celestialObject.getBasisObject().getConstellationAbbrev() != null) {
            String constellationName = celestialObject.getBasisObject().getConstellationAbbrev();
            return starDB.getConstellation(constellationName);
        } else {
            Coordinates coords = celestialObject.getRawPosition();
            return starDB.findConstellationAt(coords.getRightAscension(), coords.getDeclination());
        }
    }

    /**
     * @return textual visibility description for the date of the last update
     */
    public String getVisibilityDescription() {
        // Order 100 marks objects that get no description, matching the early return in
        // updateForDate.
        if (celestialObject.getBasisObject().getOrder() == 100) {
            return "";
        }

        String visibilityDesc = "";

        SkyTimeFormatter mdf = SkyTimeFormatter.getInstance(context, dateStart);
        String timeOfDay;
        String date;
        try {
            timeOfDay = "";
            date = "";

            // Takes precedence over everything else and returns a single sentence.
            if (objectNeverRises) {
                visibilityDesc = context.getString(R.string.DoesNotRiseToday);
                return visibilityDesc;
            }

            // For Solar System bodies, minor planets and comets, the constellation text is carried
            // inside timeOfDay, so every template below that takes timeOfDay also names the
            // constellation. The constellation is looked up per date because these objects move.
            if (celestialObject.getObjectId().startsWith("SolarSystem")
                    || celestialObject.getObjectId().startsWith("MinorPlanet")
                    || celestialObject.getObjectId().startsWith("Comet")) {
                timeOfDay += " " + context.getString(R.string.inConstellationX, constellation.getEnglishName() + " (" + constellation.getShortName() + ")");
            }

            // This suffix is passed to the evening templates. It defaults to ". ", and the later
            // assignments below override it.
            String andIsVisible = ". ";
            if (Math.abs(transitHour - 24) < 1) {

            } else if (transitHour < 23 && transitHour > sunsetHour
                    || transitHour > 25 && transitHour < sunriseHour) {

            }

            if (setsBeforeMidnight) {
                andIsVisible = " " + context.getString(R.string.andSetsBeforeMidnight) + " ";
            } else if (setsAfterMidnight) {
                andIsVisible = " " + context.getString(R.string.andSetsAfterMidnight) + " ";
            }

            // Overrides the set-time suffix when the object is seen in both evening and morning
            // windows and near midnight.
            if (visibleAfterSunset && visibleBeforeTwilight && visibleAtMidnight && riseHour >= sunriseHour) {
                andIsVisible = " " + context.getString(R.string.andIsVisibleRestOfNight) + " ";
            }

            if (risesBeforeMidnight) {
                date = context.getString(R.string.RisesBeforeMidnightAndIs) + " ";
            } else if (risesAfterMidnight) {
                date = context.getString(R.string.RisesAfterMidnightAndIs) + " ";
            }

            if (visibleBeforeTwilight && visibleAfterSunset) {
                date = context.getString(R.string.IsVisibleFirstHalfOfNightAndIs) + " ";
            }

            // The branches are tested in order and only the first match adds text. For example,
            // visibility shortly after sunset, at midnight and shortly before sunrise yields the
            // whole-night sentence, even though later branches would also match.
            if (objectNeverRisesDuringDay) {
                visibilityDesc += context.getString(R.string.DoesNotRiseToday) + " ";
            } else if (visibleShortlyAfterSunset && visibleAtMidnight && visibleBeforeSunrise) {
                visibilityDesc += context.getString(R.string.DuringWholeNightXVisible, timeOfDay) + " ";
            } else if (visibleAtMidnight && !visibleAfterSunset && !visibleBeforeTwilight) {
                visibilityDesc += context.getString(R.string.OnlyVisibleAroundMidnight, timeOfDay) + " ";
            } else if (visibleShortlyAfterSunset && !visibleAfterSunset) {
                // altitudeLabel receives the altitude in degrees stored for the window, so a value
                // of 3 gives the very-low word. The direction name fills the next slot.
                visibilityDesc += context.getString(R.string.VisibleShortlyAfterSunset, altitudeLabel(azimuthAfterSunset), visibleAfterSunsetTime, timeOfDay, andIsVisible) + " ";
            } else if (visibleShortlyAfterSunset && visibleAfterSunset) {
                visibilityDesc += context.getString(R.string.VisibleAfterSunset, altitudeLabel(azimuthAfterSunset), visibleAfterSunsetTime, timeOfDay, andIsVisible) + " ";
            } else if (!visibleShortlyAfterSunset && visibleAfterSunset) {
                visibilityDesc += context.getString(R.string.VisibleAfterTwilight, altitudeLabel(azimuthAfterTwilight), visibleAfterTwilightTime, timeOfDay, andIsVisible) + " ";
            } else if (visibleBeforeSunrise && !visibleBeforeTwilight) {
                visibilityDesc += context.getString(R.string.VisibleShortlyBeforeSunrise, altitudeLabel(azimuthBeforeSunrise), visibleBeforeSunriseTime, timeOfDay) + " ";
            } else if (visibleBeforeSunrise && visibleBeforeTwilight) {
                visibilityDesc += context.getString(R.string.VisibleBeforeSunrise, altitudeLabel(azimuthBeforeSunrise), visibleBeforeSunriseTime, timeOfDay) + " ";
            } else if (!visibleBeforeSunrise && visibleBeforeTwilight) {
                visibilityDesc += context.getString(R.string.VisibleBeforeTwilight, altitudeLabel(azimuthBeforeTwilight), visibleBeforeTwilightTime, timeOfDay) + " ";
            }
        } catch (Exception ignored) {
            return "";
        }

        try {
            // Appends the always-above-horizon sentence to the text built so far.
            if (!objectNeverRisesDuringDay && circumpolar) {
                visibilityDesc += context.getString(R.string.CircumpolarXAndWholeDayAboveHorizon, timeOfDay) + " ";
            }
        } catch (Exception ignored) {
            return visibilityDesc;
        }

        int category;
        try {
            // When no sample passed the visibility test, the text built so far is replaced rather
            // than extended. Category 0 gets the not-visible-during-day sentence and all other
            // categories get the not-visible-at-night sentence.
            if (!visible) {
                String not = "";
                if (celestialObject.getCategory() == 0) {
                    not = context.getString(R.string.NotVisibleDuringDay) + " ";
                } else {
                    not = context.getString(R.string.NotVisibleAtNight) + " ";
                }

                visibilityDesc = not;

                if (willBeObservable) {
                    timeOfDay = "";
                    // For category 0 the time-of-day slot stays empty. For other categories, an
                    // hour before 12 on the found date gives morning and any later hour gives
                    // evening.
                    if (celestialObject.getCategory() == 0) {

                    } else {
                        if (dateVisible.getField(DateTimeFieldType.hourOfDay()) < 12) {
                            timeOfDay = context.getString(R.string.morning);
                        } else {
                            timeOfDay = context.getString(R.string.evening);
                        }
                    }
                    date = "";
                    String period = "";
                    // Category 1 is given the exact formatted date. Other categories are given a
                    // month name and a part of the month: days 1 to 9 give beginning, 10 to 19
                    // middle, and 20 and later end. For example, March 15 becomes month index 2
                    // with the middle period.
                    if (celestialObject.getCategory() == 1) {
                        date = mdf.formatDate(dateVisible.getDateTime());
                    } else {
                        String[] months = context.getResources().getStringArray(R.array.MonthNames);
                        date = months[dateVisible.getField(DateTimeFieldType.monthOfYear()) - 1];
                        if (dateVisible.getField(DateTimeFieldType.dayOfMonth()) < 10) {
                            period = context.getString(R.string.beginning);
                        } else {
                            if (dateVisible.getField(DateTimeFieldType.dayOfMonth()) < 20) {
                                period = context.getString(R.string.middle);
                            } else {
                                period = context.getString(R.string.end);
                            }
                        }
                    }
                    visibilityDesc += context.getString(R.string.WillBeObservable, period, date, timeOfDay) + " ";
                }
                return visibilityDesc;
            }
            // Only reached when the object is visible; the phase value stored from getMagnitude is
            // passed through.
            visibilityDesc += celestialObject.getMagnitudeDescription(context, objectPhase);
            category = celestialObject.getCategory();
        } catch (Exception ignored) {
            return visibilityDesc;
        }

        // Category 0 drops the text built so far.
        if (category == 0) {
            visibilityDesc = "";
        }

        try {
            visibilityDesc += celestialObject.getSummary(context, dateVisible) + " ";
            String s;
            // nextInt can be negative, so the remainder ranges from -2 to 2. Negative values take
            // the default branch together with 0, so the first wording is picked more often than
            // the other two.
            switch (new Random().nextInt() % 3) {
                case 0:
                default:
                    // Each wording gets the time of maximum altitude, the compass direction of
                    // that peak and the peak altitude converted from radians to whole degrees.
                    s = context.getString(R.string.BestObservingX1, mdf.formatShortTime(dateAtMaxAltitude.getDateTime()), CelestialMath.getDirectionName(context, maxAltitudeAzimuth), SkyFormatter.formatWithSuffix(Math.toDegrees(maxAltitude), 0, "°"));
                    break;
                case 1:
                    s = context.getString(R.string.BestObservingX2, mdf.formatShortTime(dateAtMaxAltitude.getDateTime()), CelestialMath.getDirectionName(context, maxAltitudeAzimuth), SkyFormatter.formatWithSuffix(Math.toDegrees(maxAltitude), 0, "°"));
                    break;
                case 2:
                    s = context.getString(R.string.BestObservingX3, mdf.formatShortTime(dateAtMaxAltitude.getDateTime()), CelestialMath.getDirectionName(context, maxAltitudeAzimuth), SkyFormatter.formatWithSuffix(Math.toDegrees(maxAltitude), 0, "°"));
                    break;
            }
            // The sentence is separated by a paragraph tag, so callers get HTML-style text.
            visibilityDesc += "<p>" + s + " ";
            return visibilityDesc;
        } catch (Exception ignored) {
            return visibilityDesc;
        }
    }

    /**
     * @return textual visibility description for the date of the last update, including
     * closeness to the Sun and extra information for categories below 10
     */
    public String getVisibilityDescriptionWithSun() {
        // Follows the same steps as getVisibilityDescription, with a Sun-proximity remark and
        // extra information for low categories added.
        if (celestialObject.getBasisObject().getOrder() == 100) {
            return "";
        }

        String visibilityDesc = "";

        SkyTimeFormatter mdf = SkyTimeFormatter.getInstance(context, dateStart);
        String timeOfDay;
        String date;
        try {
            timeOfDay = "";
            date = "";

            if (objectNeverRises) {
                visibilityDesc = context.getString(R.string.DoesNotRiseToday);
                return visibilityDesc;
            }

            if (celestialObject.getObjectId().startsWith("SolarSystem")
                    || celestialObject.getObjectId().startsWith("MinorPlanet")
                    || celestialObject.getObjectId().startsWith("Comet")) {
                timeOfDay += " " + context.getString(R.string.inConstellationX, constellation.getEnglishName() + " (" + constellation.getShortName() + ")");
            }

            String andIsVisible = ". ";
            if (Math.abs(transitHour - 24) < 1) {

            } else if (transitHour < 23 && transitHour > sunsetHour
                    || transitHour > 25 && transitHour < sunriseHour) {

            }

            if (setsBeforeMidnight) {
                andIsVisible = " " + context.getString(R.string.andSetsBeforeMidnight) + " ";
            } else if (setsAfterMidnight) {
                andIsVisible = " " + context.getString(R.string.andSetsAfterMidnight) + " ";
            }

            if (visibleAfterSunset && visibleBeforeTwilight && visibleAtMidnight && riseHour >= sunriseHour) {
                andIsVisible = " " + context.getString(R.string.andIsVisibleRestOfNight) + " ";
            }

            if (risesBeforeMidnight) {
                date = context.getString(R.string.RisesBeforeMidnightAndIs) + " ";
            } else if (risesAfterMidnight) {
                date = context.getString(R.string.RisesAfterMidnightAndIs) + " ";
            }

            if (visibleBeforeTwilight && visibleAfterSunset) {
                date = context.getString(R.string.IsVisibleFirstHalfOfNightAndIs) + " ";
            }
            if (objectNeverRisesDuringDay) {
                visibilityDesc += context.getString(R.string.DoesNotRiseToday) + " ";
            } else if (visibleShortlyAfterSunset && visibleAtMidnight && visibleBeforeSunrise) {
                visibilityDesc += context.getString(R.string.DuringWholeNightXVisible, timeOfDay) + " ";
            } else if (visibleAtMidnight && !visibleAfterSunset && !visibleBeforeTwilight) {
                visibilityDesc += context.getString(R.string.OnlyVisibleAroundMidnight, timeOfDay) + " ";
            } else if (visibleShortlyAfterSunset && !visibleAfterSunset) {
                visibilityDesc += context.getString(R.string.VisibleShortlyAfterSunset, altitudeLabel(azimuthAfterSunset), visibleAfterSunsetTime, timeOfDay, andIsVisible) + " ";
            } else if (visibleShortlyAfterSunset && visibleAfterSunset) {
                visibilityDesc += context.getString(R.string.VisibleAfterSunset, altitudeLabel(azimuthAfterSunset), visibleAfterSunsetTime, timeOfDay, andIsVisible) + " ";
            } else if (!visibleShortlyAfterSunset && visibleAfterSunset) {
                visibilityDesc += context.getString(R.string.VisibleAfterTwilight, altitudeLabel(azimuthAfterTwilight), visibleAfterTwilightTime, timeOfDay, andIsVisible) + " ";
            } else if (visibleBeforeSunrise && !visibleBeforeTwilight) {
                visibilityDesc += context.getString(R.string.VisibleShortlyBeforeSunrise, altitudeLabel(azimuthBeforeSunrise), visibleBeforeSunriseTime, timeOfDay) + " ";
            } else if (visibleBeforeSunrise && visibleBeforeTwilight) {
                visibilityDesc += context.getString(R.string.VisibleBeforeSunrise, altitudeLabel(azimuthBeforeSunrise), visibleBeforeSunriseTime, timeOfDay) + " ";
            } else if (!visibleBeforeSunrise && visibleBeforeTwilight) {
                visibilityDesc += context.getString(R.string.VisibleBeforeTwilight, altitudeLabel(azimuthBeforeTwilight), visibleBeforeTwilightTime, timeOfDay) + " ";
            }
        } catch (Exception ignored) {
            // A failure while building the first part discards all text, whereas later failures
            // keep the partial text.
            return "";
        }

        try {
            if (!objectNeverRisesDuringDay && circumpolar) {
                visibilityDesc += context.getString(R.string.CircumpolarXAndWholeDayAboveHorizon, timeOfDay) + " ";
            }
        } catch (Exception ignored) {
            return visibilityDesc;
        }

        int category;
        try {
            // The very-close test is checked first, so an object within 10 degrees gets only that
            // remark and not the close-to-Sun one. The remark survives only when the object is
            // visible, because the not-visible branch below replaces the whole text.
            if (veryCloseToSun) {
                visibilityDesc += context.getString(R.string.VeryCloseToSun) + " ";
            } else if (closeToSun) {
                visibilityDesc += context.getString(R.string.CloseToSun) + " ";
            }

            if (!visible) {
                String not = "";
                if (celestialObject.getCategory() == 0) {
                    not = context.getString(R.string.NotVisibleDuringDay) + " ";
                } else {
                    not = context.getString(R.string.NotVisibleAtNight) + " ";
                }

                // Everything gathered above, including the Sun remark, is discarded at this point.
                visibilityDesc = not;

                if (willBeObservable) {
                    timeOfDay = "";
                    if (celestialObject.getCategory() == 0) {
                    } else {
                        if (dateVisible.getField(DateTimeFieldType.hourOfDay()) < 12) {
                            timeOfDay = context.getString(R.string.morning);
                        } else {
                            timeOfDay = context.getString(R.string.evening);
                        }
                    }
                    date = "";
                    String period = "";
                    if (celestialObject.getCategory() == 1) {
                        date = mdf.formatDate(dateVisible.getDateTime());
                    } else {
                        String[] months = context.getResources().getStringArray(R.array.MonthNames);
                        date = months[dateVisible.getField(DateTimeFieldType.monthOfYear()) - 1];
                        if (dateVisible.getField(DateTimeFieldType.dayOfMonth()) < 10) {
                            period = context.getString(R.string.beginning);
                        } else {
                            if (dateVisible.getField(DateTimeFieldType.dayOfMonth()) < 20) {
                                period = context.getString(R.string.middle);
                            } else {
                                period = context.getString(R.string.end);
                            }
                        }
                    }
                    visibilityDesc += context.getString(R.string.WillBeObservable, period, date, timeOfDay) + " ";
                }
                return visibilityDesc;
            }
            visibilityDesc += celestialObject.getMagnitudeDescription(context, objectPhase);
            category = celestialObject.getCategory();
        } catch (Exception ignored) {
            return visibilityDesc;
        }

        // Category 0 drops the text built so far.
        if (category == 0) {
            visibilityDesc = "";
        }

        try {
            visibilityDesc += celestialObject.getSummary(context, dateVisible) + " ";
            // Categories below 10 also get extra information, based on the apparent size computed
            // in updateForDate and on dateVisible.
            if (celestialObject.getCategory() < 10) {
                visibilityDesc += celestialObject.getExtraInfo(context, apparentSize, dateVisible);
            }
            String s;
            switch (new Random().nextInt() % 3) {
                case 0:
                default:
                    s = context.getString(R.string.BestObservingX1, mdf.formatShortTime(dateAtMaxAltitude.getDateTime()), CelestialMath.getDirectionName(context, maxAltitudeAzimuth), SkyFormatter.formatWithSuffix(Math.toDegrees(maxAltitude), 0, "°"));
                    break;
                case 1:
                    s = context.getString(R.string.BestObservingX2, mdf.formatShortTime(dateAtMaxAltitude.getDateTime()), CelestialMath.getDirectionName(context, maxAltitudeAzimuth), SkyFormatter.formatWithSuffix(Math.toDegrees(maxAltitude), 0, "°"));
                    break;
                case 2:
                    s = context.getString(R.string.BestObservingX3, mdf.formatShortTime(dateAtMaxAltitude.getDateTime()), CelestialMath.getDirectionName(context, maxAltitudeAzimuth), SkyFormatter.formatWithSuffix(Math.toDegrees(maxAltitude), 0, "°"));
                    break;
            }
            // Ends with the same randomly worded best-observing sentence as the shorter method.
            visibilityDesc += "<p>" + s + " ";
            return visibilityDesc;
        } catch (Exception ignored) {
            return visibilityDesc;
        }
    }

    /**
     * Updates the cached visibility information for a specific date.
     *
     * @param dateq datePosition to compute info
     */
    public void updateForDate(DatePosition dateq) {
        CatalogObject object = celestialObject.getBasisObject();
        // No state is filled for order 100, and the description methods return empty text for it
        // before reading any field.
        if (object.getOrder() == 100) {
            return;
        }

        // Repeated calls within the same day, with the offset applied, keep the cached results.
        // dateStart is set before the scan, so a scan that throws still marks that day as done.
        if (dateStart != null && dateStart.isSameDayWithOffset(dateq)) {
            return;
        }

        try {
            dateStart = dateq.copy();
            resetFlags();

            // The working copy is moved through the night while dateq keeps the requested instant.
            DatePosition myDatePosition = dateq.copy();

            objectNeverRises = CelestialMath.neverRises(dateq.getGeoLocation(), celestialObject.getTopocentricEquatorialCoordinates(myDatePosition), celestialObject.getObserverLatitude());
            // Stars and deep-sky objects that never rise stop here with the flags reset. Solar
            // System bodies continue, so their other fields are still computed.
            if (!ObjectFactory.isSolarSystemBodyId(celestialObject.getObjectId()) && objectNeverRises) {
                return;
            }

            objectNeverRisesDuringDay = objectNeverRises;

            // A morning time belongs to the night that began the previous evening. For example,
            // 02:00 on day D moves the scan start to noon of day D-1.
            if (dateq.getField(DateTimeFieldType.hourOfDay()) < 12) {
                myDatePosition.addField(DurationFieldType.days(), -1);
            }

            // Puts the start at 12, so the scan counter u, which begins at 12, matches the first
            // sample's hour.
            myDatePosition.setYearMonthDayHour(12, 0, 0, 0);

            DatePosition dayAfter = myDatePosition.copy();
            // Sunrise is taken from the following day, which closes the night that starts at this
            // noon.
            dayAfter.addField(DurationFieldType.days(), 1);

            SkyEvent jdSunSet = sunCalculator.computeSetEvent(myDatePosition);
            sunsetHour = (float) jdSunSet.getDegrees();

            SkyEvent jdSunRise = sunCalculator.computeRiseEvent(dayAfter);
            sunriseHour = (float) jdSunRise.getDegrees();
            sunriseHour += 24;

            SkyEvent jdObjectRise = celestialObject.computeRiseEvent(myDatePosition);
            riseHour = (float) jdObjectRise.getDegrees();

            SkyEvent jdObjectSet = celestialObject.computeSetEvent(myDatePosition);
            setHour = (float) jdObjectSet.getDegrees();

            SkyEvent jdObjectTransit = celestialObject.computeCulminationEvent(myDatePosition);
            transitHour = (float) jdObjectTransit.getDegrees();

            // Folds morning event times onto the 12-to-36 scale. A rise at 3.5 becomes 27.5, which
            // is after midnight, while a rise at 20.0 stays 20.0.
            if (riseHour < 12) {
                riseHour += 24;
            }
            if (transitHour < 12) {
                transitHour += 24;
            }
            if (setHour < 12) {
                setHour += 24;
            }
            // On the folded scale, for example a rise at 26 with a set at 14 sets this flag, while
            // a rise at 20 with a set at 26 does not.
            if (riseHour > setHour) {
                objectSetsBeforeRise = true;
            }

            objectPhase = (float) celestialObject.getMagnitude();
            sunDistance = (float) celestialObject.getAltitude();

            angularDiameter = (float) celestialObject.getNoValue();

            // Category 1 takes its input from the current altitude and azimuth position, while
            // other categories pass the Earth distance to getAltitudeAt.
            if (celestialObject.getCategory() == 1) {
                Coordinates objAltAz = new Coordinates();
                CelestialMath.computePositionFromPoint(dateq, this.celestialObject.getRawPosition(), objAltAz, ObjectCoordinatesManager.defaultRenderer);
                apparentSize = celestialObject.getAltitudeAt(objAltAz.getAltitude());
            } else {
                apparentSize = celestialObject.getAltitudeAt(celestialObject.getEarthDistance());
            }
            // The value is divided by 3600, so 1800 becomes 0.5, before it is passed to
            // getExtraInfo.
            apparentSize = apparentSize / 3600.0;

            constellation = findConstellation(context, celestialObject);

            // The scan steps by getSampleCount minutes, and u advances by step/60 hours each time.
            // With a step of 10, the loop makes 145 samples, from u = 12 to u = 36.
            int step = celestialObject.getSampleCount();
            float u = 12;
            boolean isVisible = false;
            Coordinates sunPos = new Coordinates();
            Coordinates objPos = new Coordinates();
            Coordinates objectCoords = celestialObject.getTopocentricEquatorialCoordinates(myDatePosition);

            circumpolar = CelestialMath.isAlwaysUp(dateq.getGeoLocation(), celestialObject.getTopocentricEquatorialCoordinates(myDatePosition), celestialObject.getObserverLatitude());

            for (int i = 0; i <= 1440; i = i + step) {
                // Category 1 coordinates are recomputed at every sample, while other objects keep
                // the coordinates taken at the scan start.
                if (celestialObject.getCategory() == 1) {
                    objectCoords = celestialObject.getTopocentricEquatorialCoordinates(myDatePosition);
                }

                Coordinates sunLocation = sunCalculator.getTopocentricEquatorialCoordinates(myDatePosition);
                CelestialMath.computePositionFromPoint(myDatePosition, sunLocation, sunPos, ObjectCoordinatesManager.defaultRenderer);
                CelestialMath.computePositionFromPoint(myDatePosition, objectCoords, objPos, ObjectCoordinatesManager.defaultRenderer);
                // The visibility test uses the Sun's position against the twilight angle and the
                // object's position against the horizon angle, the latter converted to radians.
                isVisible = CelestialMath.crossesThresholdPoints(sunPos, objPos, celestialObject.getTwilightAngle(), Math.toRadians(celestialObject.getHorizonAngle()));

                // The best time is recorded only when the object is above the horizon angle and
                // the Sun is below the twilight angle, so daytime peaks are ignored.
                if (objPos.getAltitude() > Math.toRadians(celestialObject.getHorizonAngle()) && objPos.getAltitude() > maxAltitude) {
                    if (sunPos.getAltitude() < celestialObject.getTwilightAngle()) { // check if Sun is below twilight angle
                        dateAtMaxAltitude = myDatePosition.copy();
                        maxAltitude = (float) objPos.getAltitude();
                        maxAltitudeAzimuth = (float) objPos.getAzimuth();
                    }
                }

                if (isVisible) {
                    visible = true;
                    // The windows use absolute distances from sunset, so they also cover the hour
                    // before sunset. With sunset at 18.5, the first window spans u from 17.5 to
                    // 19.5 and the second spans 15.5 to 17.5 and 19.5 to 21.5. Later matching
                    // samples overwrite the stored direction and altitude.
                    if (Math.abs(u - sunsetHour) < 1) {
                        visibleShortlyAfterSunset = true;
                        visibleAfterSunsetTime = CelestialMath.getDirectionName(context, objPos.getAzimuth());
                        azimuthAfterSunset = (float) Math.toDegrees(objPos.getAltitude());
                    }

                    if (Math.abs(u - sunsetHour) < 3 && Math.abs(u - sunsetHour) >= 1) {
                        visibleAfterSunset = true;
                        visibleAfterTwilightTime = CelestialMath.getDirectionName(context, objPos.getAzimuth());
                        azimuthAfterTwilight = (float) Math.toDegrees(objPos.getAltitude());
                    }

                    // Sunrise windows mirror the sunset ones. With sunrise at 30.2, the first
                    // window covers u from 29.2 to 31.2.
                    if (Math.abs(u - sunriseHour) < 1) {
                        visibleBeforeSunrise = true;
                        visibleBeforeSunriseTime = CelestialMath.getDirectionName(context, objPos.getAzimuth());
                        azimuthBeforeSunrise = (float) Math.toDegrees(objPos.getAltitude());
                    }

                    if (Math.abs(u - sunriseHour) < 3 && Math.abs(u - sunriseHour) >= 1) {
                        visibleBeforeTwilight = true;
                        visibleBeforeTwilightTime = CelestialMath.getDirectionName(context, objPos.getAzimuth());
                        azimuthBeforeTwilight = (float) Math.toDegrees(objPos.getAltitude());
                    }

                    // Covers 22:00 to 02:00, that is u from 22 to 26, and is left false for
                    // always-up objects, which get their own sentence.
                    if (Math.abs(u - 24) < 2 && !circumpolar) {
                        visibleAtMidnight = true;
                    }
                }
                u += (float) step / 60;
                // The clock advances in step with u, so u stays the hour of the current sample.
                myDatePosition.addField(DurationFieldType.minutes(), step);
            }

            // Both thresholds are compared in radians: below 10 degrees is very close and from 10
            // to below 20 degrees is close.
            if (Math.abs(sunDistance) < Math.toRadians(10)) {
                veryCloseToSun = true;
            } else if (Math.abs(sunDistance) < Math.toRadians(20)) {
                closeToSun = true;
            }

            if (visibleShortlyAfterSunset && visibleAtMidnight && visibleBeforeSunrise && riseHour >= sunriseHour) {
                visibleWholeNight = true;
            }

            // Set-before-midnight needs a set between 21 and 24 and after sunset.
            // Set-after-midnight needs a set between 24 and 27 and before sunrise; for example, a
            // set of 25.5 with sunrise at 30 counts.
            if (setHour > 21 && setHour < 24 && setHour > sunsetHour) {
                setsBeforeMidnight = true;
            }
            if (setHour >= 24 && setHour < 27 && setHour < sunriseHour) {
                setsAfterMidnight = true;
            }

            // Rise-time flags use the same 3-hour bands on each side of midnight as the set-time
            // flags.
            if (riseHour > 21 && riseHour < 24 && riseHour > sunsetHour) {
                risesBeforeMidnight = true;
            }
            if (riseHour >= 24 && riseHour < 27 && riseHour < sunriseHour) {
                risesAfterMidnight = true;
            }

            if (riseHour - sunsetHour > -2 && riseHour - sunsetHour < 2) {
                risesNearSunrise = true;
            }

            if (sunriseHour - setHour > -2 && sunriseHour - setHour < 2) {
                setsNearSunset = true;
            }

            myDatePosition.setField(DateTimeFieldType.hourOfDay(), 0);

            // isVisible still holds the result of the final sample, near the next noon.
            if (!isVisible) {
                DatePosition myDatePosition2 = dateq.copy();
                RiseSetCalculator helper = new RiseSetCalculator(myDatePosition2);
                // Looks ahead up to 200 days, one day at a time, and stops at the first day whose
                // peak altitude reaches the horizon angle. That day's best time becomes
                // dateVisible and willBeObservable is set.
                for (int i = 0; i < 200; i++) {
                    float altMaxAngle = helper.findPeakValue(celestialObject, myDatePosition2, celestialObject.getSampleCount(), false);
                    myDatePosition2.addField(DurationFieldType.days(), 1);
                    if (altMaxAngle >= Math.toRadians(celestialObject.getHorizonAngle())) {
                        willBeObservable = true;
                        dateVisible = helper.getBestTime();
                        break;
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }
}
