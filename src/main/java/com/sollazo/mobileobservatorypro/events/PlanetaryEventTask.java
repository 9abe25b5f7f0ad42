/*
 * Builds one EventList of sky events for a site, starting one day before the requested time and
 * passing prefs.getEventDays() as the search span to each factory call. load runs a fixed sequence
 * of groups: the Sun, each planet, the items from the inherited cache, planet pair separations and
 * pairs, the Moon, catalog stars, three dynamic bodies, meteor showers, eclipses, constellations
 * and one artificial satellite. Between groups it advances the progress bar, sets the label for
 * the current group, and checks the inherited cancelled flag, returning null if it is set. The
 * inherited lastTime records the start day, so a repeat call for the same day and location with
 * unchanged preferences returns null without rebuilding. Any exception is logged to Crashlytics
 * and also yields null, so callers must treat null as "no new list".
 */
package com.sollazo.mobileobservatorypro.events;

import android.content.Context;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.ObjectCoordinatesManager;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.astronomy.CelestialMath;
import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;
import com.sollazo.mobileobservatorypro.astronomy.EclipseResult;
import com.sollazo.mobileobservatorypro.astronomy.EclipseResult2;
import com.sollazo.mobileobservatorypro.astronomy.MeteorShower;
import com.sollazo.mobileobservatorypro.astronomy.MeteorShower2;
import com.sollazo.mobileobservatorypro.astronomy.ObjectFactory;
import com.sollazo.mobileobservatorypro.astronomy.SolarSystemBody;
import com.sollazo.mobileobservatorypro.astronomy.SunBody2;
import com.sollazo.mobileobservatorypro.draw.TextProgressBar;
import com.sollazo.mobileobservatorypro.fragments.EventListPreferences;

import org.joda.time.DurationFieldType;

/**
 * Extends EventLoader, from which it takes context, cache, lastTime and cancelled; none of these
 * are declared here, and load reads each of them and also writes lastTime.
 */
public class PlanetaryEventTask extends EventLoader {
    /**
     * Index of the observing site, fixed at construction and forwarded unchanged to every factory
     * call that takes a site; the SunBody2 season calls, createEclipseEvent, createLunarEvent and
     * the two EclipseResult calls are not given it.
     */
    private final int siteIndex;

    /**
     * Passes null as the second EventLoader argument and initialTime as the third; load never
     * refers to initialTime and works only from requestedTime and the inherited lastTime.
     */
    public PlanetaryEventTask(Context context, DatePosition initialTime, int siteIndex) {
        super(context, null, initialTime);
        this.siteIndex = siteIndex;
    }

    /**
     * Returns a closed EventList, or null in three cases: nothing changed since the previous run,
     * the cancelled flag was seen, or an exception was thrown. Callers cannot tell these apart
     * from the return value. On the normal path progress must be non-null, because its first use
     * is unguarded.
     */
    @Override
    public EventList load(EventListPreferences prefs, DatePosition requestedTime, TextProgressBar progress) {
        // The whole build sits in one try, so any runtime failure in the factories becomes a
        // logged null result instead of reaching the caller. This includes a ClassCastException
        // from the comet cast further down.
        try {
            /* take only one day before */
            DatePosition loadFrom = requestedTime.copy();
            // For a request on the 10th, every search below starts on the 9th. The checks that
            // follow return null without work only when the preferences are unchanged, a previous
            // run stored lastTime, and that value has the same day and location as this shifted
            // date. A request one day later therefore differs and triggers a full rebuild.
            loadFrom.addField(DurationFieldType.days(), -1);

            /* don't reload the same date */
            if (!prefs.getPrefsChanged())
                if (lastTime != null)
                    if (lastTime.isSameDayAndLocation(loadFrom))
                        return null;

            // The fixed steps below call advance 23 times, and the display-item loop adds one call
            // per display item. The count reaches exactly 36 when there are 13 display items; with
            // 10 display items it stops at 33. progress is dereferenced here with no null check,
            // so a null bar throws at this line and ends in the catch block.
            progress.setMax(36);
            // lastTime is recorded before any event is built and becomes the start date for almost
            // every search below. The same-day test at the top compares the next request against
            // it. It stays replaced whether this run completes, is cancelled or throws.
            lastTime = loadFrom.copy();
            // The list receives the only-visible preference at construction. The same flag is
            // passed again to addMeteorShowerEvents further down, which adds its results straight
            // into this list.
            EventList events = new EventList(prefs.getOnlyVisibleEvents());
            // The first advance comes before any work, so the bar moves one step as soon as the
            // Sun group starts. Each later group likewise advances before it is labelled and
            // computed.
            progress.advance();
            // setText takes a string resource id. This label is what the catch block logs if
            // anything in the Sun group throws.
            progress.setText(R.string.Sun);

            // The four SunBody2 season calls take only the context, the start date and the day
            // span; the site index is not passed to them.
            events.add(SunBody2.juneSolsticeEvent(context, lastTime, prefs.getEventDays()));
            events.add(SunBody2.septemberEquinoxEvent(context, lastTime, prefs.getEventDays()));
            events.add(SunBody2.marchEquinoxEvent(context, lastTime, prefs.getEventDays()));
            events.add(SunBody2.decemberSolsticeEvent(context, lastTime, prefs.getEventDays()));

            // Codes 13 to 16 are built through createSolarEvent. Its argument order differs from
            // createEvent: context comes first and the code second, followed by the site index.
            events.add(EventFactory2.createSolarEvent(context, 13, siteIndex, lastTime, prefs.getEventDays()));
            events.add(EventFactory2.createSolarEvent(context, 14, siteIndex, lastTime, prefs.getEventDays()));
            events.add(EventFactory2.createSolarEvent(context, 15, siteIndex, lastTime, prefs.getEventDays()));
            events.add(EventFactory2.createSolarEvent(context, 16, siteIndex, lastTime, prefs.getEventDays()));

            // createEvent takes the event code first, then site, context and body, then a null
            // second body, the start date, the day span and a trailing null. Codes 2 and 3 run for
            // the Sun here and also open most of the body groups below.
            events.add(EventFactory2.createEvent(2, siteIndex, context, cache.getSun(), null, lastTime, prefs.getEventDays(), null));
            events.add(EventFactory2.createEvent(3, siteIndex, context, cache.getSun(), null, lastTime, prefs.getEventDays(), null));

            // Cancellation is polled only at group boundaries, so once a group starts all of its
            // searches run before the flag is seen. Returning null here discards every event
            // gathered so far.
            if (cancelled) return null;
            progress.advance();
            progress.setText(R.string.Mercury);

            // Mercury and Venus share one recipe: codes 2, 3, 0, 1, 5 and 6, pair codes 10 and 9
            // against the Sun, then codes 4, 11 and 12. From Mars on, the bodies replace 5, 6 and
            // the two pair codes with code 8, pair code 17 with the Sun, and the opposition and
            // elongation searches.
            events.add(EventFactory2.createEvent(2, siteIndex, context, cache.getMercury(), null, lastTime, prefs.getEventDays(), null));
            events.add(EventFactory2.createEvent(3, siteIndex, context, cache.getMercury(), null, lastTime, prefs.getEventDays(), null));
            events.add(EventFactory2.createEvent(0, siteIndex, context, cache.getMercury(), null, lastTime, prefs.getEventDays(), null));
            events.add(EventFactory2.createEvent(1, siteIndex, context, cache.getMercury(), null, lastTime, prefs.getEventDays(), null));
            events.add(EventFactory2.createEvent(5, siteIndex, context, cache.getMercury(), null, lastTime, prefs.getEventDays(), null));
            events.add(EventFactory2.createEvent(6, siteIndex, context, cache.getMercury(), null, lastTime, prefs.getEventDays(), null));
            // createPairEvent pairs this body with the Sun. Both true flags match the values used
            // for every fixed pair below; only the display loop passes false for the first flag.
            events.add(EventFactory2.createPairEvent(context, 10, siteIndex, lastTime, cache.getMercury(), cache.getSun(), true, prefs.getEventDays(), true));
            events.add(EventFactory2.createPairEvent(context, 9, siteIndex, lastTime, cache.getMercury(), cache.getSun(), true, prefs.getEventDays(), true));

            events.add(EventFactory2.createEvent(4, siteIndex, context, cache.getMercury(), null, lastTime, prefs.getEventDays(), null));
            events.add(EventFactory2.createEvent(11, siteIndex, context, cache.getMercury(), null, lastTime, prefs.getEventDays(), null));
            events.add(EventFactory2.createEvent(12, siteIndex, context, cache.getMercury(), null, lastTime, prefs.getEventDays(), null));

            // Each planet group repeats the check, advance and label steps before its searches.
            // Each planet therefore adds one step to the 23 fixed advances.
            if (cancelled) return null;
            progress.advance();
            progress.setText(R.string.Venus);

            events.add(EventFactory2.createEvent(2, siteIndex, context, cache.getVenus(), null, lastTime, prefs.getEventDays(), null));
            events.add(EventFactory2.createEvent(3, siteIndex, context, cache.getVenus(), null, lastTime, prefs.getEventDays(), null));
            events.add(EventFactory2.createEvent(0, siteIndex, context, cache.getVenus(), null, lastTime, prefs.getEventDays(), null));
            events.add(EventFactory2.createEvent(1, siteIndex, context, cache.getVenus(), null, lastTime, prefs.getEventDays(), null));
            events.add(EventFactory2.createEvent(5, siteIndex, context, cache.getVenus(), null, lastTime, prefs.getEventDays(), null));
            events.add(EventFactory2.createEvent(6, siteIndex, context, cache.getVenus(), null, lastTime, prefs.getEventDays(), null));
            events.add(EventFactory2.createPairEvent(context, 10, siteIndex, lastTime, cache.getVenus(), cache.getSun(), true, prefs.getEventDays(), true));
            events.add(EventFactory2.createPairEvent(context, 9, siteIndex, lastTime, cache.getVenus(), cache.getSun(), true, prefs.getEventDays(), true));

            events.add(EventFactory2.createEvent(4, siteIndex, context, cache.getVenus(), null, lastTime, prefs.getEventDays(), null));
            events.add(EventFactory2.createEvent(11, siteIndex, context, cache.getVenus(), null, lastTime, prefs.getEventDays(), null));
            events.add(EventFactory2.createEvent(12, siteIndex, context, cache.getVenus(), null, lastTime, prefs.getEventDays(), null));

            if (cancelled) return null;
            progress.advance();
            progress.setText(R.string.Mars);

            // Mars starts the recipe shared by Jupiter through Pluto and the four cache items.
            // Each body gets 11 searches: codes 2, 3, 0, 1 and 8, pair code 17 with the Sun, code
            // 4, opposition, elongation, then codes 11 and 12.
            events.add(EventFactory2.createEvent(2, siteIndex, context, cache.getMars(), null, lastTime, prefs.getEventDays(), null));
            events.add(EventFactory2.createEvent(3, siteIndex, context, cache.getMars(), null, lastTime, prefs.getEventDays(), null));
            events.add(EventFactory2.createEvent(0, siteIndex, context, cache.getMars(), null, lastTime, prefs.getEventDays(), null));
            events.add(EventFactory2.createEvent(1, siteIndex, context, cache.getMars(), null, lastTime, prefs.getEventDays(), null));
            events.add(EventFactory2.createEvent(8, siteIndex, context, cache.getMars(), null, lastTime, prefs.getEventDays(), null));
            events.add(EventFactory2.createPairEvent(context, 17, siteIndex, lastTime, cache.getMars(), cache.getSun(), true, prefs.getEventDays(), true));
            events.add(EventFactory2.createEvent(4, siteIndex, context, cache.getMars(), null, lastTime, prefs.getEventDays(), null));
            // createOppositionEvent and createElongationEvent take context before the site and the
            // body, unlike createEvent, and carry no event code.
            events.add(EventFactory2.createOppositionEvent(context, siteIndex, cache.getMars(), lastTime, prefs.getEventDays()));
            events.add(EventFactory2.createElongationEvent(context, siteIndex, cache.getMars(), lastTime, prefs.getEventDays()));
            events.add(EventFactory2.createEvent(11, siteIndex, context, cache.getMars(), null, lastTime, prefs.getEventDays(), null));
            events.add(EventFactory2.createEvent(12, siteIndex, context, cache.getMars(), null, lastTime, prefs.getEventDays(), null));

            if (cancelled) return null;
            progress.advance();
            progress.setText(R.string.Jupiter);

            events.add(EventFactory2.createEvent(2, siteIndex, context, cache.getJupiter(), null, lastTime, prefs.getEventDays(), null));
            events.add(EventFactory2.createEvent(3, siteIndex, context, cache.getJupiter(), null, lastTime, prefs.getEventDays(), null));
            events.add(EventFactory2.createEvent(0, siteIndex, context, cache.getJupiter(), null, lastTime, prefs.getEventDays(), null));
            events.add(EventFactory2.createEvent(1, siteIndex, context, cache.getJupiter(), null, lastTime, prefs.getEventDays(), null));
            events.add(EventFactory2.createEvent(8, siteIndex, context, cache.getJupiter(), null, lastTime, prefs.getEventDays(), null));
            events.add(EventFactory2.createPairEvent(context, 17, siteIndex, lastTime, cache.getJupiter(), cache.getSun(), true, prefs.getEventDays(), true));
            events.add(EventFactory2.createEvent(4, siteIndex, context, cache.getJupiter(), null, lastTime, prefs.getEventDays(), null));
            events.add(EventFactory2.createOppositionEvent(context, siteIndex, cache.getJupiter(), lastTime, prefs.getEventDays()));
            events.add(EventFactory2.createElongationEvent(context, siteIndex, cache.getJupiter(), lastTime, prefs.getEventDays()));
            events.add(EventFactory2.createEvent(11, siteIndex, context, cache.getJupiter(), null, lastTime, prefs.getEventDays(), null));
            events.add(EventFactory2.createEvent(12, siteIndex, context, cache.getJupiter(), null, lastTime, prefs.getEventDays(), null));

            if (cancelled) return null;
            progress.advance();
            progress.setText(R.string.Saturn);

            events.add(EventFactory2.createEvent(2, siteIndex, context, cache.getSaturn(), null, lastTime, prefs.getEventDays(), null));
            events.add(EventFactory2.createEvent(3, siteIndex, context, cache.getSaturn(), null, lastTime, prefs.getEventDays(), null));
            events.add(EventFactory2.createEvent(0, siteIndex, context, cache.getSaturn(), null, lastTime, prefs.getEventDays(), null));
            events.add(EventFactory2.createEvent(1, siteIndex, context, cache.getSaturn(), null, lastTime, prefs.getEventDays(), null));
            events.add(EventFactory2.createEvent(8, siteIndex, context, cache.getSaturn(), null, lastTime, prefs.getEventDays(), null));
            events.add(EventFactory2.createPairEvent(context, 17, siteIndex, lastTime, cache.getSaturn(), cache.getSun(), true, prefs.getEventDays(), true));
            events.add(EventFactory2.createEvent(4, siteIndex, context, cache.getSaturn(), null, lastTime, prefs.getEventDays(), null));
            events.add(EventFactory2.createOppositionEvent(context, siteIndex, cache.getSaturn(), lastTime, prefs.getEventDays()));
            events.add(EventFactory2.createElongationEvent(context, siteIndex, cache.getSaturn(), lastTime, prefs.getEventDays()));
            events.add(EventFactory2.createEvent(11, siteIndex, context, cache.getSaturn(), null, lastTime, prefs.getEventDays(), null));
            events.add(EventFactory2.createEvent(12, siteIndex, context, cache.getSaturn(), null, lastTime, prefs.getEventDays(), null));

            if (cancelled) return null;
            progress.advance();
            progress.setText(R.string.Uranus);

            events.add(EventFactory2.createEvent(2, siteIndex, context, cache.getUranus(), null, lastTime, prefs.getEventDays(), null));
            events.add(EventFactory2.createEvent(3, siteIndex, context, cache.getUranus(), null, lastTime, prefs.getEventDays(), null));
            events.add(EventFactory2.createEvent(0, siteIndex, context, cache.getUranus(), null, lastTime, prefs.getEventDays(), null));
            events.add(EventFactory2.createEvent(1, siteIndex, context, cache.getUranus(), null, lastTime, prefs.getEventDays(), null));
            events.add(EventFactory2.createEvent(8, siteIndex, context, cache.getUranus(), null, lastTime, prefs.getEventDays(), null));
            events.add(EventFactory2.createPairEvent(context, 17, siteIndex, lastTime, cache.getUranus(), cache.getSun(), true, prefs.getEventDays(), true));
            events.add(EventFactory2.createEvent(4, siteIndex, context, cache.getUranus(), null, lastTime, prefs.getEventDays(), null));
            events.add(EventFactory2.createOppositionEvent(context, siteIndex, cache.getUranus(), lastTime, prefs.getEventDays()));
            events.add(EventFactory2.createElongationEvent(context, siteIndex, cache.getUranus(), lastTime, prefs.getEventDays()));
            events.add(EventFactory2.createEvent(11, siteIndex, context, cache.getUranus(), null, lastTime, prefs.getEventDays(), null));
            events.add(EventFactory2.createEvent(12, siteIndex, context, cache.getUranus(), null, lastTime, prefs.getEventDays(), null));

            if (cancelled) return null;
            progress.advance();
            progress.setText(R.string.Neptune);

            events.add(EventFactory2.createEvent(2, siteIndex, context, cache.getNeptune(), null, lastTime, prefs.getEventDays(), null));
            events.add(EventFactory2.createEvent(3, siteIndex, context, cache.getNeptune(), null, lastTime, prefs.getEventDays(), null));
            events.add(EventFactory2.createEvent(0, siteIndex, context, cache.getNeptune(), null, lastTime, prefs.getEventDays(), null));
            events.add(EventFactory2.createEvent(1, siteIndex, context, cache.getNeptune(), null, lastTime, prefs.getEventDays(), null));
            events.add(EventFactory2.createEvent(8, siteIndex, context, cache.getNeptune(), null, lastTime, prefs.getEventDays(), null));
            events.add(EventFactory2.createPairEvent(context, 17, siteIndex, lastTime, cache.getNeptune(), cache.getSun(), true, prefs.getEventDays(), true));
            events.add(EventFactory2.createEvent(4, siteIndex, context, cache.getNeptune(), null, lastTime, prefs.getEventDays(), null));
            events.add(EventFactory2.createOppositionEvent(context, siteIndex, cache.getNeptune(), lastTime, prefs.getEventDays()));
            events.add(EventFactory2.createElongationEvent(context, siteIndex, cache.getNeptune(), lastTime, prefs.getEventDays()));
            events.add(EventFactory2.createEvent(11, siteIndex, context, cache.getNeptune(), null, lastTime, prefs.getEventDays(), null));
            events.add(EventFactory2.createEvent(12, siteIndex, context, cache.getNeptune(), null, lastTime, prefs.getEventDays(), null));

            if (cancelled) return null;
            progress.advance();
            progress.setText(R.string.Pluto);

            // Pluto gets the same eleven searches as the planets. It is left out of the
            // planet-to-planet separation and pair sets and appears there only opposite the Moon.
            events.add(EventFactory2.createEvent(2, siteIndex, context, cache.getPluto(), null, lastTime, prefs.getEventDays(), null));
            events.add(EventFactory2.createEvent(3, siteIndex, context, cache.getPluto(), null, lastTime, prefs.getEventDays(), null));
            events.add(EventFactory2.createEvent(0, siteIndex, context, cache.getPluto(), null, lastTime, prefs.getEventDays(), null));
            events.add(EventFactory2.createEvent(1, siteIndex, context, cache.getPluto(), null, lastTime, prefs.getEventDays(), null));
            events.add(EventFactory2.createEvent(8, siteIndex, context, cache.getPluto(), null, lastTime, prefs.getEventDays(), null));
            events.add(EventFactory2.createPairEvent(context, 17, siteIndex, lastTime, cache.getPluto(), cache.getSun(), true, prefs.getEventDays(), true));
            events.add(EventFactory2.createEvent(4, siteIndex, context, cache.getPluto(), null, lastTime, prefs.getEventDays(), null));
            events.add(EventFactory2.createOppositionEvent(context, siteIndex, cache.getPluto(), lastTime, prefs.getEventDays()));
            events.add(EventFactory2.createElongationEvent(context, siteIndex, cache.getPluto(), lastTime, prefs.getEventDays()));
            events.add(EventFactory2.createEvent(11, siteIndex, context, cache.getPluto(), null, lastTime, prefs.getEventDays(), null));
            events.add(EventFactory2.createEvent(12, siteIndex, context, cache.getPluto(), null, lastTime, prefs.getEventDays(), null));

            if (cancelled) return null;
            progress.advance();
            progress.setText(R.string.MinorPlanets);

            // The MinorPlanets label covers three groups in a row. Items two, three and four share
            // one progress step, item one gets the next step, and the extra items get the one
            // after. Each named item gets the same eleven searches as Mars.
            events.add(EventFactory2.createEvent(2, siteIndex, context, cache.getItemTwo(), null, lastTime, prefs.getEventDays(), null));
            events.add(EventFactory2.createEvent(3, siteIndex, context, cache.getItemTwo(), null, lastTime, prefs.getEventDays(), null));
            events.add(EventFactory2.createEvent(0, siteIndex, context, cache.getItemTwo(), null, lastTime, prefs.getEventDays(), null));
            events.add(EventFactory2.createEvent(1, siteIndex, context, cache.getItemTwo(), null, lastTime, prefs.getEventDays(), null));
            events.add(EventFactory2.createEvent(8, siteIndex, context, cache.getItemTwo(), null, lastTime, prefs.getEventDays(), null));
            events.add(EventFactory2.createPairEvent(context, 17, siteIndex, lastTime, cache.getItemTwo(), cache.getSun(), true, prefs.getEventDays(), true));
            events.add(EventFactory2.createEvent(4, siteIndex, context, cache.getItemTwo(), null, lastTime, prefs.getEventDays(), null));
            events.add(EventFactory2.createOppositionEvent(context, siteIndex, cache.getItemTwo(), lastTime, prefs.getEventDays()));
            events.add(EventFactory2.createElongationEvent(context, siteIndex, cache.getItemTwo(), lastTime, prefs.getEventDays()));
            events.add(EventFactory2.createEvent(11, siteIndex, context, cache.getItemTwo(), null, lastTime, prefs.getEventDays(), null));
            events.add(EventFactory2.createEvent(12, siteIndex, context, cache.getItemTwo(), null, lastTime, prefs.getEventDays(), null));

            events.add(EventFactory2.createEvent(2, siteIndex, context, cache.getItemThree(), null, lastTime, prefs.getEventDays(), null));
            events.add(EventFactory2.createEvent(3, siteIndex, context, cache.getItemThree(), null, lastTime, prefs.getEventDays(), null));
            events.add(EventFactory2.createEvent(0, siteIndex, context, cache.getItemThree(), null, lastTime, prefs.getEventDays(), null));
            events.add(EventFactory2.createEvent(1, siteIndex, context, cache.getItemThree(), null, lastTime, prefs.getEventDays(), null));
            events.add(EventFactory2.createEvent(8, siteIndex, context, cache.getItemThree(), null, lastTime, prefs.getEventDays(), null));
            events.add(EventFactory2.createPairEvent(context, 17, siteIndex, lastTime, cache.getItemThree(), cache.getSun(), true, prefs.getEventDays(), true));
            events.add(EventFactory2.createEvent(4, siteIndex, context, cache.getItemThree(), null, lastTime, prefs.getEventDays(), null));
            events.add(EventFactory2.createOppositionEvent(context, siteIndex, cache.getItemThree(), lastTime, prefs.getEventDays()));
            events.add(EventFactory2.createElongationEvent(context, siteIndex, cache.getItemThree(), lastTime, prefs.getEventDays()));
            events.add(EventFactory2.createEvent(11, siteIndex, context, cache.getItemThree(), null, lastTime, prefs.getEventDays(), null));
            events.add(EventFactory2.createEvent(12, siteIndex, context, cache.getItemThree(), null, lastTime, prefs.getEventDays(), null));

            events.add(EventFactory2.createEvent(2, siteIndex, context, cache.getItemFour(), null, lastTime, prefs.getEventDays(), null));
            events.add(EventFactory2.createEvent(3, siteIndex, context, cache.getItemFour(), null, lastTime, prefs.getEventDays(), null));
            events.add(EventFactory2.createEvent(0, siteIndex, context, cache.getItemFour(), null, lastTime, prefs.getEventDays(), null));
            events.add(EventFactory2.createEvent(1, siteIndex, context, cache.getItemFour(), null, lastTime, prefs.getEventDays(), null));
            events.add(EventFactory2.createEvent(8, siteIndex, context, cache.getItemFour(), null, lastTime, prefs.getEventDays(), null));
            events.add(EventFactory2.createPairEvent(context, 17, siteIndex, lastTime, cache.getItemFour(), cache.getSun(), true, prefs.getEventDays(), true));
            events.add(EventFactory2.createEvent(4, siteIndex, context, cache.getItemFour(), null, lastTime, prefs.getEventDays(), null));
            events.add(EventFactory2.createOppositionEvent(context, siteIndex, cache.getItemFour(), lastTime, prefs.getEventDays()));
            events.add(EventFactory2.createElongationEvent(context, siteIndex, cache.getItemFour(), lastTime, prefs.getEventDays()));
            events.add(EventFactory2.createEvent(11, siteIndex, context, cache.getItemFour(), null, lastTime, prefs.getEventDays(), null));
            events.add(EventFactory2.createEvent(12, siteIndex, context, cache.getItemFour(), null, lastTime, prefs.getEventDays(), null));

            if (cancelled) return null;
            progress.advance();
            progress.setText(R.string.MinorPlanets);

            events.add(EventFactory2.createEvent(2, siteIndex, context, cache.getItemOne(), null, lastTime, prefs.getEventDays(), null));
            events.add(EventFactory2.createEvent(3, siteIndex, context, cache.getItemOne(), null, lastTime, prefs.getEventDays(), null));
            events.add(EventFactory2.createEvent(0, siteIndex, context, cache.getItemOne(), null, lastTime, prefs.getEventDays(), null));
            events.add(EventFactory2.createEvent(1, siteIndex, context, cache.getItemOne(), null, lastTime, prefs.getEventDays(), null));
            events.add(EventFactory2.createEvent(8, siteIndex, context, cache.getItemOne(), null, lastTime, prefs.getEventDays(), null));
            events.add(EventFactory2.createPairEvent(context, 17, siteIndex, lastTime, cache.getItemOne(), cache.getSun(), true, prefs.getEventDays(), true));
            events.add(EventFactory2.createEvent(4, siteIndex, context, cache.getItemOne(), null, lastTime, prefs.getEventDays(), null));
            events.add(EventFactory2.createOppositionEvent(context, siteIndex, cache.getItemOne(), lastTime, prefs.getEventDays()));
            events.add(EventFactory2.createElongationEvent(context, siteIndex, cache.getItemOne(), lastTime, prefs.getEventDays()));
            events.add(EventFactory2.createEvent(11, siteIndex, context, cache.getItemOne(), null, lastTime, prefs.getEventDays(), null));
            events.add(EventFactory2.createEvent(12, siteIndex, context, cache.getItemOne(), null, lastTime, prefs.getEventDays(), null));

            if (cancelled) return null;
            progress.advance();
            progress.setText(R.string.MinorPlanets);

            // Extra items get only codes 2 and 4, two searches per object, so a list of 5 adds 10
            // results. An empty list adds none, and the group only moves the bar. The cancelled
            // flag is not checked inside this loop.
            for (final CelestialObject object : cache.getExtraItems()) {
                events.add(EventFactory2.createEvent(2, siteIndex, context, object, null, lastTime, prefs.getEventDays(), null));
                events.add(EventFactory2.createEvent(4, siteIndex, context, object, null, lastTime, prefs.getEventDays(), null));
            }

            if (cancelled) return null;
            // The SmallestSeparation step runs only fixed planet pairs, all with code 36 and both
            // flags true.
            progress.advance();
            progress.setText(R.string.SmallestSeparation);

            // The 21 separation searches cover every unordered pair of the seven planets Mercury
            // to Neptune. They are ordered by how far apart the two planets sit in that sequence:
            // 6 neighbouring pairs, 5 at gap two, 4 at gap three, then 3, 2 and 1 for gaps four,
            // five and six. A planet added here needs pairs with all seven others to keep the set
            // complete.
            events.add(EventFactory2.createSeparationEvent(context, 36, siteIndex, lastTime, cache.getMercury(), cache.getVenus(), true, prefs.getEventDays(), true));
            events.add(EventFactory2.createSeparationEvent(context, 36, siteIndex, lastTime, cache.getVenus(), cache.getMars(), true, prefs.getEventDays(), true));
            events.add(EventFactory2.createSeparationEvent(context, 36, siteIndex, lastTime, cache.getMars(), cache.getJupiter(), true, prefs.getEventDays(), true));
            events.add(EventFactory2.createSeparationEvent(context, 36, siteIndex, lastTime, cache.getJupiter(), cache.getSaturn(), true, prefs.getEventDays(), true));
            events.add(EventFactory2.createSeparationEvent(context, 36, siteIndex, lastTime, cache.getSaturn(), cache.getUranus(), true, prefs.getEventDays(), true));
            events.add(EventFactory2.createSeparationEvent(context, 36, siteIndex, lastTime, cache.getUranus(), cache.getNeptune(), true, prefs.getEventDays(), true));

            events.add(EventFactory2.createSeparationEvent(context, 36, siteIndex, lastTime, cache.getMercury(), cache.getMars(), true, prefs.getEventDays(), true));
            events.add(EventFactory2.createSeparationEvent(context, 36, siteIndex, lastTime, cache.getVenus(), cache.getJupiter(), true, prefs.getEventDays(), true));
            events.add(EventFactory2.createSeparationEvent(context, 36, siteIndex, lastTime, cache.getMars(), cache.getSaturn(), true, prefs.getEventDays(), true));
            events.add(EventFactory2.createSeparationEvent(context, 36, siteIndex, lastTime, cache.getJupiter(), cache.getUranus(), true, prefs.getEventDays(), true));
            events.add(EventFactory2.createSeparationEvent(context, 36, siteIndex, lastTime, cache.getSaturn(), cache.getNeptune(), true, prefs.getEventDays(), true));

            events.add(EventFactory2.createSeparationEvent(context, 36, siteIndex, lastTime, cache.getMercury(), cache.getJupiter(), true, prefs.getEventDays(), true));
            events.add(EventFactory2.createSeparationEvent(context, 36, siteIndex, lastTime, cache.getVenus(), cache.getSaturn(), true, prefs.getEventDays(), true));
            events.add(EventFactory2.createSeparationEvent(context, 36, siteIndex, lastTime, cache.getMars(), cache.getUranus(), true, prefs.getEventDays(), true));
            events.add(EventFactory2.createSeparationEvent(context, 36, siteIndex, lastTime, cache.getJupiter(), cache.getNeptune(), true, prefs.getEventDays(), true));

            events.add(EventFactory2.createSeparationEvent(context, 36, siteIndex, lastTime, cache.getMercury(), cache.getSaturn(), true, prefs.getEventDays(), true));
            events.add(EventFactory2.createSeparationEvent(context, 36, siteIndex, lastTime, cache.getVenus(), cache.getUranus(), true, prefs.getEventDays(), true));
            events.add(EventFactory2.createSeparationEvent(context, 36, siteIndex, lastTime, cache.getMars(), cache.getNeptune(), true, prefs.getEventDays(), true));
            events.add(EventFactory2.createSeparationEvent(context, 36, siteIndex, lastTime, cache.getMercury(), cache.getUranus(), true, prefs.getEventDays(), true));
            events.add(EventFactory2.createSeparationEvent(context, 36, siteIndex, lastTime, cache.getVenus(), cache.getNeptune(), true, prefs.getEventDays(), true));
            events.add(EventFactory2.createSeparationEvent(context, 36, siteIndex, lastTime, cache.getMercury(), cache.getNeptune(), true, prefs.getEventDays(), true));

            if (cancelled) return null;
            // The Conjunctions label set here stays in place through the Moon separations, the
            // display loop, the planet pairs, the Moon pairs and all the Moon and 42/43 searches,
            // up to the Stars step.
            progress.advance();
            progress.setText(R.string.Conjunctions);

            // The Moon is separated from eight bodies, Mercury through Pluto, with code 36 as in
            // the planet set above.
            events.add(EventFactory2.createSeparationEvent(context, 36, siteIndex, lastTime, cache.getMoon(), cache.getMercury(), true, prefs.getEventDays(), true));
            events.add(EventFactory2.createSeparationEvent(context, 36, siteIndex, lastTime, cache.getMoon(), cache.getVenus(), true, prefs.getEventDays(), true));
            events.add(EventFactory2.createSeparationEvent(context, 36, siteIndex, lastTime, cache.getMoon(), cache.getMars(), true, prefs.getEventDays(), true));
            events.add(EventFactory2.createSeparationEvent(context, 36, siteIndex, lastTime, cache.getMoon(), cache.getJupiter(), true, prefs.getEventDays(), true));
            events.add(EventFactory2.createSeparationEvent(context, 36, siteIndex, lastTime, cache.getMoon(), cache.getSaturn(), true, prefs.getEventDays(), true));
            events.add(EventFactory2.createSeparationEvent(context, 36, siteIndex, lastTime, cache.getMoon(), cache.getUranus(), true, prefs.getEventDays(), true));
            events.add(EventFactory2.createSeparationEvent(context, 36, siteIndex, lastTime, cache.getMoon(), cache.getNeptune(), true, prefs.getEventDays(), true));
            events.add(EventFactory2.createSeparationEvent(context, 36, siteIndex, lastTime, cache.getMoon(), cache.getPluto(), true, prefs.getEventDays(), true));

            // The label is set once before the nested loop. Each display item advances the bar
            // once, however many selected items it is paired with.
            progress.setText(R.string.Conjunctions);
            for (final CelestialObject first: cache.getDisplayItems()) {
                progress.advance();
                // Every display item is paired with every selected item in that order, and each
                // combination produces one separation and one pair search. So 4 display and 3
                // selected items give 24 searches, and an empty list on either side adds nothing.
                // The first boolean is false here, whereas the fixed pairs pass true.
                for (final CelestialObject second: cache.getSelectedItems()) {
                    // This is the only cancellation check inside a loop. It is polled before each
                    // combination, so a large product of the two lists can be interrupted partway
                    // through.
                    if (cancelled) return null;
                    events.add(EventFactory2.createSeparationEvent(context, 36, siteIndex, lastTime, first, second, false, prefs.getEventDays(), true));
                    events.add(EventFactory2.createPairEvent(context, 17, siteIndex, lastTime, first, second, false, prefs.getEventDays(), true));
                }
            }

            if (cancelled) return null;
            // This advance and the one before the Moon pairs keep the same Conjunctions text, so
            // only the number changes on screen.
            progress.advance();
            progress.setText(R.string.Conjunctions);

            // The code 17 pair searches repeat the 21-pair planet ordering of the separation
            // block, in the same order, so each planet pair gets both kinds of search.
            events.add(EventFactory2.createPairEvent(context, 17, siteIndex, lastTime, cache.getMercury(), cache.getVenus(), true, prefs.getEventDays(), true));
            events.add(EventFactory2.createPairEvent(context, 17, siteIndex, lastTime, cache.getVenus(), cache.getMars(), true, prefs.getEventDays(), true));
            events.add(EventFactory2.createPairEvent(context, 17, siteIndex, lastTime, cache.getMars(), cache.getJupiter(), true, prefs.getEventDays(), true));
            events.add(EventFactory2.createPairEvent(context, 17, siteIndex, lastTime, cache.getJupiter(), cache.getSaturn(), true, prefs.getEventDays(), true));
            events.add(EventFactory2.createPairEvent(context, 17, siteIndex, lastTime, cache.getSaturn(), cache.getUranus(), true, prefs.getEventDays(), true));
            events.add(EventFactory2.createPairEvent(context, 17, siteIndex, lastTime, cache.getUranus(), cache.getNeptune(), true, prefs.getEventDays(), true));

            events.add(EventFactory2.createPairEvent(context, 17, siteIndex, lastTime, cache.getMercury(), cache.getMars(), true, prefs.getEventDays(), true));
            events.add(EventFactory2.createPairEvent(context, 17, siteIndex, lastTime, cache.getVenus(), cache.getJupiter(), true, prefs.getEventDays(), true));
            events.add(EventFactory2.createPairEvent(context, 17, siteIndex, lastTime, cache.getMars(), cache.getSaturn(), true, prefs.getEventDays(), true));
            events.add(EventFactory2.createPairEvent(context, 17, siteIndex, lastTime, cache.getJupiter(), cache.getUranus(), true, prefs.getEventDays(), true));
            events.add(EventFactory2.createPairEvent(context, 17, siteIndex, lastTime, cache.getSaturn(), cache.getNeptune(), true, prefs.getEventDays(), true));

            events.add(EventFactory2.createPairEvent(context, 17, siteIndex, lastTime, cache.getMercury(), cache.getJupiter(), true, prefs.getEventDays(), true));
            events.add(EventFactory2.createPairEvent(context, 17, siteIndex, lastTime, cache.getVenus(), cache.getSaturn(), true, prefs.getEventDays(), true));
            events.add(EventFactory2.createPairEvent(context, 17, siteIndex, lastTime, cache.getMars(), cache.getUranus(), true, prefs.getEventDays(), true));
            events.add(EventFactory2.createPairEvent(context, 17, siteIndex, lastTime, cache.getJupiter(), cache.getNeptune(), true, prefs.getEventDays(), true));

            events.add(EventFactory2.createPairEvent(context, 17, siteIndex, lastTime, cache.getMercury(), cache.getSaturn(), true, prefs.getEventDays(), true));
            events.add(EventFactory2.createPairEvent(context, 17, siteIndex, lastTime, cache.getVenus(), cache.getUranus(), true, prefs.getEventDays(), true));
            events.add(EventFactory2.createPairEvent(context, 17, siteIndex, lastTime, cache.getMars(), cache.getNeptune(), true, prefs.getEventDays(), true));
            events.add(EventFactory2.createPairEvent(context, 17, siteIndex, lastTime, cache.getMercury(), cache.getUranus(), true, prefs.getEventDays(), true));
            events.add(EventFactory2.createPairEvent(context, 17, siteIndex, lastTime, cache.getVenus(), cache.getNeptune(), true, prefs.getEventDays(), true));
            events.add(EventFactory2.createPairEvent(context, 17, siteIndex, lastTime, cache.getMercury(), cache.getNeptune(), true, prefs.getEventDays(), true));

            if (cancelled) return null;
            progress.advance();
            progress.setText(R.string.Conjunctions);

            // The Moon is paired with the same eight bodies as its separation searches, Mercury
            // through Pluto.
            events.add(EventFactory2.createPairEvent(context, 17, siteIndex, lastTime, cache.getMoon(), cache.getMercury(), true, prefs.getEventDays(), true));
            events.add(EventFactory2.createPairEvent(context, 17, siteIndex, lastTime, cache.getMoon(), cache.getVenus(), true, prefs.getEventDays(), true));
            events.add(EventFactory2.createPairEvent(context, 17, siteIndex, lastTime, cache.getMoon(), cache.getMars(), true, prefs.getEventDays(), true));
            events.add(EventFactory2.createPairEvent(context, 17, siteIndex, lastTime, cache.getMoon(), cache.getJupiter(), true, prefs.getEventDays(), true));
            events.add(EventFactory2.createPairEvent(context, 17, siteIndex, lastTime, cache.getMoon(), cache.getSaturn(), true, prefs.getEventDays(), true));
            events.add(EventFactory2.createPairEvent(context, 17, siteIndex, lastTime, cache.getMoon(), cache.getUranus(), true, prefs.getEventDays(), true));
            events.add(EventFactory2.createPairEvent(context, 17, siteIndex, lastTime, cache.getMoon(), cache.getNeptune(), true, prefs.getEventDays(), true));
            events.add(EventFactory2.createPairEvent(context, 17, siteIndex, lastTime, cache.getMoon(), cache.getPluto(), true, prefs.getEventDays(), true));

            // Moon-specific searches follow. Codes 2 and 3 run as for the other bodies, then
            // createPhaseEvent at fractions 0.0, 0.25, 0.5 and 0.75, and createCrescentEvent at
            // 0.09 and 0.91.
            events.add(EventFactory2.createEvent(2, siteIndex, context, cache.getMoon(), null, lastTime, prefs.getEventDays(), null));
            events.add(EventFactory2.createEvent(3, siteIndex, context, cache.getMoon(), null, lastTime, prefs.getEventDays(), null));
            events.add(EventFactory2.createPhaseEvent(context, siteIndex, lastTime, 0.0, prefs.getEventDays()));
            events.add(EventFactory2.createPhaseEvent(context, siteIndex, lastTime, 0.25, prefs.getEventDays()));
            events.add(EventFactory2.createPhaseEvent(context, siteIndex, lastTime, 0.5, prefs.getEventDays()));
            events.add(EventFactory2.createPhaseEvent(context, siteIndex, lastTime, 0.75, prefs.getEventDays()));
            events.add(EventFactory2.createCrescentEvent(context, siteIndex, lastTime, 0.09, prefs.getEventDays()));
            events.add(EventFactory2.createCrescentEvent(context, siteIndex, lastTime, 0.91, prefs.getEventDays()));

            // Codes 23 and 24 appear only for the Moon. Codes 42 and 43 are then used for the
            // Moon, each planet Mercury to Neptune, the four items, the comet bodies and the
            // constellations that pass the rising filter.
            events.add(EventFactory2.createEvent(23, siteIndex, context, cache.getMoon(), null, lastTime, prefs.getEventDays(), null));
            events.add(EventFactory2.createEvent(24, siteIndex, context, cache.getMoon(), null, lastTime, prefs.getEventDays(), null));

            events.add(EventFactory2.createEvent(42, siteIndex, context, cache.getMoon(), null, lastTime, prefs.getEventDays(), null));
            events.add(EventFactory2.createEvent(43, siteIndex, context, cache.getMoon(), null, lastTime, prefs.getEventDays(), null));

            /* each of these events is searched twice, restarting two days after the last one found */
            DatePosition startAt = lastTime.copy();
            // extraDays shrinks the span by the whole days already passed, so the second search
            // ends where the first would have ended. Example with a span of 30: the first pass
            // starts at lastTime and gets 30. If the list's last date then lies 12 days after
            // lastTime, startAt moves to day 14 and the second pass gets 16.
            for (int i = 0; i < 2; i++) {
                // The cast narrows the preference value to int before the subtraction.
                // wholeDaysBetween is 0 on the first pass, because startAt is then the copy of
                // lastTime.
                int extraDays = (int) prefs.getEventDays() - DatePosition.wholeDaysBetween(lastTime, startAt);
                events.add(EventFactory2.createEvent(25, siteIndex, context, cache.getMoon(), null, startAt, extraDays, null));
                // If lastDate() returns null, startAt is left as it was, and the second pass
                // repeats the first search over the same window.
                if (events.lastDate() != null) {
                    startAt = events.lastDate();
                    // The two-day offset moves the restart past events.lastDate(), so the next
                    // pass looks for a later occurrence instead of finding that date again.
                    startAt.addField(DurationFieldType.days(), 2);
                }
            }

            // Codes 26, 27 and 28 reuse the same two-pass pattern. startAt is reset to a fresh
            // copy of lastTime before each one, so no search inherits the previous code's restart
            // point.
            startAt = lastTime.copy();
            for (int i = 0; i < 2; i++) {
                int extraDays = (int) prefs.getEventDays() - DatePosition.wholeDaysBetween(lastTime, startAt);
                events.add(EventFactory2.createEvent(26, siteIndex, context, cache.getMoon(), null, startAt, extraDays, null));
                if (events.lastDate() != null) {
                    startAt = events.lastDate();
                    startAt.addField(DurationFieldType.days(), 2);
                }
            }

            startAt = lastTime.copy();
            for (int i = 0; i < 2; i++) {
                int extraDays = (int) prefs.getEventDays() - DatePosition.wholeDaysBetween(lastTime, startAt);
                events.add(EventFactory2.createEvent(27, siteIndex, context, cache.getMoon(), null, startAt, extraDays, null));
                if (events.lastDate() != null) {
                    startAt = events.lastDate();
                    startAt.addField(DurationFieldType.days(), 2);
                }
            }

            startAt = lastTime.copy();
            for (int i = 0; i < 2; i++) {
                int extraDays = (int) prefs.getEventDays() - DatePosition.wholeDaysBetween(lastTime, startAt);
                events.add(EventFactory2.createEvent(28, siteIndex, context, cache.getMoon(), null, startAt, extraDays, null));
                if (events.lastDate() != null) {
                    startAt = events.lastDate();
                    startAt.addField(DurationFieldType.days(), 2);
                }
            }

            // Codes 42 and 43 for the planets and the four items use the full span from lastTime
            // with one search each, unlike the two-pass Moon codes above.
            events.add(EventFactory2.createEvent(42, siteIndex, context, cache.getMercury(), null, lastTime, prefs.getEventDays(), null));
            events.add(EventFactory2.createEvent(43, siteIndex, context, cache.getMercury(), null, lastTime, prefs.getEventDays(), null));

            events.add(EventFactory2.createEvent(42, siteIndex, context, cache.getVenus(), null, lastTime, prefs.getEventDays(), null));
            events.add(EventFactory2.createEvent(43, siteIndex, context, cache.getVenus(), null, lastTime, prefs.getEventDays(), null));

            events.add(EventFactory2.createEvent(42, siteIndex, context, cache.getMars(), null, lastTime, prefs.getEventDays(), null));
            events.add(EventFactory2.createEvent(43, siteIndex, context, cache.getMars(), null, lastTime, prefs.getEventDays(), null));

            events.add(EventFactory2.createEvent(42, siteIndex, context, cache.getJupiter(), null, lastTime, prefs.getEventDays(), null));
            events.add(EventFactory2.createEvent(43, siteIndex, context, cache.getJupiter(), null, lastTime, prefs.getEventDays(), null));

            events.add(EventFactory2.createEvent(42, siteIndex, context, cache.getSaturn(), null, lastTime, prefs.getEventDays(), null));
            events.add(EventFactory2.createEvent(43, siteIndex, context, cache.getSaturn(), null, lastTime, prefs.getEventDays(), null));

            events.add(EventFactory2.createEvent(42, siteIndex, context, cache.getUranus(), null, lastTime, prefs.getEventDays(), null));
            events.add(EventFactory2.createEvent(43, siteIndex, context, cache.getUranus(), null, lastTime, prefs.getEventDays(), null));

            events.add(EventFactory2.createEvent(42, siteIndex, context, cache.getNeptune(), null, lastTime, prefs.getEventDays(), null));
            events.add(EventFactory2.createEvent(43, siteIndex, context, cache.getNeptune(), null, lastTime, prefs.getEventDays(), null));

            events.add(EventFactory2.createEvent(42, siteIndex, context, cache.getItemOne(), null, lastTime, prefs.getEventDays(), null));
            events.add(EventFactory2.createEvent(43, siteIndex, context, cache.getItemOne(), null, lastTime, prefs.getEventDays(), null));

            events.add(EventFactory2.createEvent(42, siteIndex, context, cache.getItemTwo(), null, lastTime, prefs.getEventDays(), null));
            events.add(EventFactory2.createEvent(43, siteIndex, context, cache.getItemTwo(), null, lastTime, prefs.getEventDays(), null));

            events.add(EventFactory2.createEvent(42, siteIndex, context, cache.getItemThree(), null, lastTime, prefs.getEventDays(), null));
            events.add(EventFactory2.createEvent(43, siteIndex, context, cache.getItemThree(), null, lastTime, prefs.getEventDays(), null));

            events.add(EventFactory2.createEvent(42, siteIndex, context, cache.getItemFour(), null, lastTime, prefs.getEventDays(), null));
            events.add(EventFactory2.createEvent(43, siteIndex, context, cache.getItemFour(), null, lastTime, prefs.getEventDays(), null));

            // Up to this point every step since the Conjunctions label shares that text. A failure
            // logged in the catch with that label could come from any of them; the progress value
            // logged beside it narrows it down.
            if (cancelled) return null;
            progress.advance();
            progress.setText(R.string.Stars);

            // Catalog points are kept only when neverRises returns false, given the site's
            // location from lastTime, the object's raw position and 0.0. Kept objects get a single
            // code 8 search; objects that fail the test cost no search at all.
            for (final CelestialObject object : cache.getCatalogPoints()) {
                if (!CelestialMath.neverRises(lastTime.getGeoLocation(), object.getRawPosition(), 0.0))
                    events.add(EventFactory2.createEvent(8, siteIndex, context, object, null, lastTime, prefs.getEventDays(), null));
            }

            if (cancelled) return null;
            progress.advance();
            // The comet step makes six searches per body, 18 in all for the three bodies.
            progress.setText(R.string.Comets);

            // The coordinates manager comes from getInstance with the start date. It supplies both
            // the three dynamic bodies here and the meteor shower array below, so both groups read
            // the same instance.
            final ObjectCoordinatesManager coordinatesManager = ObjectCoordinatesManager.getInstance(context, lastTime);
            // Only the first three dynamic objects, indices 0 to 2, are searched. The cast to
            // SolarSystemBody throws ClassCastException for any other type, which the catch turns
            // into a null result for the whole load.
            for (int i = 0; i < 3; i++) {
                final SolarSystemBody body = (SolarSystemBody) coordinatesManager.getDynamicObject(i);
                events.add(EventFactory2.createEvent(2, siteIndex, context, body, null, lastTime, prefs.getEventDays(), null));
                events.add(EventFactory2.createEvent(0, siteIndex, context, body, null, lastTime, prefs.getEventDays(), null));
                // Pair code 18 with the Sun is used only for these bodies; the other bodies use
                // 17, 10 or 9.
                events.add(EventFactory2.createPairEvent(context, 18, siteIndex, lastTime, body, cache.getSun(), true, prefs.getEventDays(), true));
                events.add(EventFactory2.createEvent(4, siteIndex, context, body, null, lastTime, prefs.getEventDays(), null));
                events.add(EventFactory2.createEvent(42, siteIndex, context, body, null, lastTime, prefs.getEventDays(), null));
                events.add(EventFactory2.createEvent(43, siteIndex, context, body, null, lastTime, prefs.getEventDays(), null));
            }

            if (cancelled) return null;
            progress.advance();
            // The meteor shower step adds no searches to the list directly; all of its results
            // arrive through addMeteorShowerEvents.
            progress.setText(R.string.MeteorShowers);

            // Each MeteorShower is wrapped in a new MeteorShower2 before use.
            // addMeteorShowerEvents adds its results into events itself rather than returning
            // them, and it receives the day span as an int along with the only-visible flag.
            for (final MeteorShower shower: coordinatesManager.meteorShowerArray.showers) {
                MeteorShower2 current = new MeteorShower2(shower);
                EventFactory2.addMeteorShowerEvents(context, siteIndex, lastTime, current, (int) prefs.getEventDays(), events,  prefs.getOnlyVisibleEvents());
            }

            // This is the last cancellation check. The eclipse, constellation and satellite steps
            // that follow always run to the end once reached.
            if (cancelled) return null;
            // The solar and lunar eclipse searches take only the context, the start date and the
            // span. They run before the next advance, so a failure in either is logged under the
            // MeteorShowers label.
            events.add(EventFactory2.createEclipseEvent(context, lastTime, prefs.getEventDays()));
            events.add(EventFactory2.createLunarEvent(context, lastTime, prefs.getEventDays()));

            progress.advance();
            progress.setText(R.string.Eclipses);

            // A new EclipseResult2 instance is created on each load and is no longer referenced
            // once createVisibilityView has returned its item.
            events.add(new EclipseResult2().createVisibilityView(context, lastTime, prefs.getEventDays()));

            progress.advance();
            progress.setText(R.string.Eclipses);

            // EclipseResult is likewise built anew on each load, and its createRenderer result is
            // added like any other event.
            events.add(new EclipseResult().createRenderer(context, lastTime, prefs.getEventDays()));

            progress.advance();
            // The Constellations label is the last group label before the ISS step, so a failure
            // while filtering or searching constellations is logged with this text.
            progress.setText(R.string.Constellations);

            /* Constellations */
            for (final CelestialObject object : cache.getConstellations()) {
                // Constellations use the same never-rises filter as catalog points, but each one
                // that passes gets three searches: codes 8, 42 and 43.
                if (!CelestialMath.neverRises(lastTime.getGeoLocation(), object.getRawPosition(), 0.0)) {
                    events.add(EventFactory2.createEvent(8, siteIndex, context, object, null, lastTime, prefs.getEventDays(), null));
                    events.add(EventFactory2.createEvent(42, siteIndex, context, object, null, lastTime, prefs.getEventDays(), null));
                    events.add(EventFactory2.createEvent(43, siteIndex, context, object, null, lastTime, prefs.getEventDays(), null));
                }
            }

            // Unlike the other steps, the label is set here before advance; the order only changes
            // what the bar shows in between.
            progress.setText(R.string.ISS);
            progress.advance();
            // The satellite is built by ObjectFactory from a fixed identifier string.
            // createSatelliteEvent returns several items at once, so they are added with addAll
            // instead of add.
            events.addAll(EventFactory2.createSatelliteEvent(context, ObjectFactory.createArtificialSatellite(context, "ID90ArtificialSatellite25544"), siteIndex, lastTime, prefs.getEventDays(), null));

            // close is reached only on the success path, after every search. The cancelled and
            // failed paths return before it, and their list is neither closed nor returned.
            events.close();
            // The changed flag is cleared only after a complete build. A cancelled or failed run
            // leaves the flag as it was, and if it was set, the next call rebuilds even for the
            // same day and location.
            prefs.setPrefsChanged(false);
            return events;

        } catch (Exception e) {
            // progress is guarded here because the body uses it without a check. A null bar makes
            // setMax throw, and without this test the handler would throw again before recording
            // the exception.
            if (progress != null) {
                // The bar's current text names the last group that started, and its progress value
                // counts the steps passed; together they show where the failure happened.
                FirebaseCrashlytics.getInstance().log(progress.getText());
                FirebaseCrashlytics.getInstance().log("progress=" + progress.getProgress());
            }
            // The exception is recorded after the two log lines, so those lines are attached to
            // this report.
            FirebaseCrashlytics.getInstance().recordException(e);
            // Returning null makes a failure look the same to the caller as a skipped or cancelled
            // load.
            return null;
        }
    }
}
