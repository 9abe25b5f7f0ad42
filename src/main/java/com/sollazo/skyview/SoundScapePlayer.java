/*
 * Turns sky-view events into ambient sound. A date change of more than 0.00002 days (about 1.7 s)
 * copies the date and refreshes sunrise and sunset only when the integer Julian day changes. It
 * then derives the Sun's altitude and times since sunrise and sunset, and passes one shared
 * SunTimes to every sound set. Zoom sets each set's distance gain, and a non-null selected object
 * rings PlayOnRequest sets. One SoundPool is shared by all sets: release frees it, and
 * initSoundPool rebuilds it and hands it out again.
 */
package com.sollazo.skyview;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.util.Log;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.ObjectCoordinatesManager;
import com.sollazo.mobileobservatorypro.astronomy.CelestialMath;
import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;
import com.sollazo.mobileobservatorypro.astronomy.Coordinates;
import com.sollazo.mobileobservatorypro.astronomy.SkyEvent;
import com.sollazo.mobileobservatorypro.astronomy.SunBody2;
import com.sollazo.mobileobservatorypro.callbacks.DataListener;
import com.sollazo.mobileobservatorypro.callbacks.DatePositionModel;
import com.sollazo.mobileobservatorypro.callbacks.ItemChangeListener;
import com.sollazo.mobileobservatorypro.callbacks.SkyObjectListener;
import com.sollazo.mobileobservatorypro.callbacks.ZoomListener;
import com.sollazo.mobileobservatorypro.tools.CelestialObjectPopupWindow;

import java.util.ArrayList;
import java.util.Objects;

public class SoundScapePlayer implements ItemChangeListener, ZoomListener, DataListener, CelestialObjectPopupWindow.ObjectListener, SkyObjectListener {

    /**
     * registerListeners and unregisterListeners act on whichever model is held when they are
     * called.
     */
    private DatePositionModel model;
    private final Context context;
    /**
     * Copy of the last accepted date; null until the first accepted update, and computeSunTimes
     * needs it set.
     */
    private DatePosition currentModel;
    /**
     * One mutable instance is filled in place and passed to every sound set, so sets see each
     * update's values rather than a snapshot.
     */
    public class SunTimes {
        double sunrise;
        double sunset;
        public double timeNow;
        public double dayLength;
        public double nightLength;
        public double timeSinceSunrise;
        public double timeSinceSunset;
        public double sunAltitude;
        DatePosition model;
    }

    private final SunTimes sunTimes = new SunTimes();
    private final SunBody2 timeTools;

    private final ArrayList<AmbientSoundPlayer> soundSets = new ArrayList<>();
    /**
     * Both start at 0, so the first date passes the time threshold and the day check and triggers
     * a full update.
     */
    private double lastJulianTime = 0, lastUpdateTime = 0;

    private SoundPool soundPool ;

    public SoundScapePlayer(Context context, DatePositionModel model) {
        this.model = model;
        this.context = context;
        timeTools = new SunBody2();
        AudioAttributes audioAttributes = new AudioAttributes
                .Builder()
                .setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build();
        // Sound sets receive this pool only through initSoundPool; at most 10 streams play at
        // once.
        soundPool = new SoundPool.Builder()
                .setAudioAttributes(audioAttributes)
                .setMaxStreams(10)
                .build();
    }

    /**
     * Example: sunrise 6, sunset 18, now 3. dayLength is 12 and nightLength 12. Since sunrise: 3−6
     * = −3, +24 = 21, and 21 ≥ 18 so it becomes −3. Since sunset: 3−18 = −15, +24 = 9, which stays
     * because 9 < 18.
     */
    private void computeSunTimes() {
        sunTimes.timeNow = currentModel.getDecimalHour();
        Coordinates body = new Coordinates();
        Coordinates tempBody = timeTools.getPosition(currentModel);
        CelestialMath.computePositionFromPoint(currentModel, tempBody, body, ObjectCoordinatesManager.fallbackRenderer);
        // computeSunTimes reads currentModel, so it must run only after onItemChanged or
        // onObjectChanged has set it.
        sunTimes.sunAltitude = (float) Math.toDegrees(body.getAltitude());
        Log.d("sunAltitude", ""+sunTimes.sunAltitude);

        Log.d("timeriseset", sunTimes.sunrise + ", " + sunTimes.sunset+", timeNow " + sunTimes.timeNow);

        sunTimes.dayLength = sunTimes.sunset - sunTimes.sunrise;
        // When sunset falls before sunrise in clock time, e.g. rise 20 and set 4, −16 becomes 8.
        if (sunTimes.dayLength <= 0)
            sunTimes.dayLength += 24;
        sunTimes.nightLength = 24 - sunTimes.dayLength;

        sunTimes.timeSinceSunrise = sunTimes.timeNow - sunTimes.sunrise;
        if (sunTimes.timeNow < sunTimes.sunrise)
            sunTimes.timeSinceSunrise += 24;
        // Leaves timeSinceSunrise in [−nightLength/2, 24 − nightLength/2), so times just before
        // sunrise come out negative.
        if (sunTimes.timeSinceSunrise >= sunTimes.dayLength + sunTimes.nightLength/2)
            sunTimes.timeSinceSunrise -= 24;

        sunTimes.timeSinceSunset = sunTimes.timeNow - sunTimes.sunset;
        if (sunTimes.timeNow < sunTimes.sunset)
            sunTimes.timeSinceSunset += 24;
        if (sunTimes.timeSinceSunset >= sunTimes.nightLength + sunTimes.dayLength/2)
            sunTimes.timeSinceSunset -= 24;
        Log.d("dayLength", sunTimes.dayLength + ", " + sunTimes.nightLength+", "+sunTimes.timeSinceSunrise + ", "+sunTimes.timeSinceSunset);

    }

    private void updateSunriseSunset() {
        double m_JD = currentModel.getJulianDay();
        // Casting to int compares only the integer Julian day, so rise and set are recomputed at
        // most once per day number.
        if (Math.abs((int)lastJulianTime-(int)m_JD) > 0) {
            SkyEvent newEvent = timeTools.computeRiseEvent(currentModel);
            SkyEvent newEventSet = timeTools.computeSetEvent(currentModel);
            sunTimes.sunrise = newEvent.getDegrees();
            sunTimes.sunset = newEventSet.getDegrees();
            lastJulianTime = m_JD;
        }
    }



    @Override
    public void onDataReady(CelestialObject obj) {
        Log.d("onObjectMarked", "" + obj);
        if (obj != null) {
            // Same reaction as onObjectChanged for a CelestialObject.
            for (AmbientSoundPlayer soundSet : soundSets) {
                if (soundSet.getLoopType() == PlaybackMode.PlayOnRequest) {
                    soundSet.playDing();
                }
            }
        }
    }

    @Override
    public void onZoomChanged(float scale, boolean magnificationOnly) {
        // Every set gets the scale, whatever magnificationOnly says.
        for (AmbientSoundPlayer soundSet : soundSets) {
            soundSet.setDistanceGain(scale);
        }
    }

    @Override
    public void onObjectChanged(CelestialObject obj) {
        Log.d("onObjectMarked", "" + obj);
        if (obj != null) {
            for (AmbientSoundPlayer soundSet : soundSets) {
                if (soundSet.getLoopType() == PlaybackMode.PlayOnRequest) {
                    soundSet.playDing();
                }
            }
        }
    }

    public void addSound(AmbientSoundPlayer soundSet) {
        soundSets.add(soundSet);
    }

    public void release() {
        // Sets are stopped before the pool is freed. They still refer to the old pool until
        // initSoundPool hands them a new one.
        stopSounds();
        if (soundPool != null)
            soundPool.release();
        soundPool = null;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        // Two players are equal when their sound set lists are equal in order; SoundScapeManager
        // relies on this to decide whether to swap players.
        if (obj == null || SoundScapePlayer.class != obj.getClass())
            return false;
        SoundScapePlayer that = (SoundScapePlayer) obj;
        return Objects.equals(soundSets, that.soundSets);
    }

    @Override
    public void onItemChanged(DatePosition item, boolean preload) {

            // preload is not read. lastUpdateTime holds a Julian day, so .00002 is in days.
            double m_JD = item.getJulianDay();
            // timeNow is updated even when the threshold below skips the rest.
            sunTimes.timeNow = item.getDecimalHour();
            if (Math.abs(m_JD - lastUpdateTime) > .00002) {
                // Copies the date so later changes to the caller's object leave the stored date
                // alone.
                currentModel = item.copy();
                sunTimes.model = currentModel;
                // Must come before computeSunTimes, which reads sunrise and sunset.
                updateSunriseSunset();
                computeSunTimes();
                for (AmbientSoundPlayer soundSet : soundSets) {
                    soundSet.update(context, sunTimes);
                }
                lastUpdateTime = m_JD;
            }
    }

    @Override
    public int hashCode() {
        // Hashes the same list equals compares, keeping the two consistent.
        return Objects.hash(soundSets);
    }

    public DatePositionModel getModel() {
        return model;
    }

    public void initSoundPool() {
        // Keeps an existing pool and rebuilds one only after release set it to null.
        if (soundPool == null) {
            AudioAttributes audioAttributes = new AudioAttributes
                    .Builder()
                    .setUsage(AudioAttributes.USAGE_GAME)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build();
            soundPool = new SoundPool.Builder()
                    .setAudioAttributes(audioAttributes)
                    .setMaxStreams(10)
                    .build();
        }
        for (AmbientSoundPlayer soundSet : soundSets) {
            soundSet.setSoundPool(soundPool);
        }
    }

    public void stopAll() {
        for (AmbientSoundPlayer soundSet : soundSets) {
            // Pauses each set, whereas stopSounds stops them.
            soundSet.pause();
        }
    }

    public void refresh() {
        // Goes through the same time threshold, so nothing updates unless the model's date moved
        // more than 0.00002 days since the last update.
        onItemChanged(model.getDateTime(), false);
    }

    public void registerListeners() {
        Log.d("SoundScapePlayer", "registerModel");
        model.addDateListener(this);
        model.addZoomListener(this);
        model.addSelectionListener(this);
        model.addSkyObserver(this);
    }

    public void setModel(DatePositionModel model) {
        this.model  = model;
    }

    public void stopSounds() {
        for (AmbientSoundPlayer soundSet : soundSets) {
            soundSet.stop();
        }
    }

    public void unregisterListeners() {
        Log.d("SoundScapePlayer", "unregisterModel");
        model.removeDateListener(this);
        model.removeSkyObserver(this);
        model.removeZoomListener(this);
        model.removeSelectionListener(this);
    }

    @Override
    public void onObjectChanged(DatePosition item) {
        // Same update path as onItemChanged, for date changes that arrive as sky-object events.
        double m_JD = item.getJulianDay();
        sunTimes.timeNow = item.getDecimalHour();
        if (Math.abs(m_JD - lastUpdateTime) > .00002) {
            currentModel = item.copy();
            sunTimes.model = currentModel;
            updateSunriseSunset();
            computeSunTimes();
            for (AmbientSoundPlayer soundSet : soundSets) {
                soundSet.update(context, sunTimes);
            }
            lastUpdateTime = m_JD;
        }
    }
}
