/*
 * Six playback modes for ambient sound sets. On a non-null object, SoundScapePlayer plays a ding
 * only for PlayOnRequest sets.
 */
package com.sollazo.skyview;

public enum PlaybackMode {
    DayLoop,
    NightLoop,
    DayRandom,
    NightRandom,
    SunAltitudeRandom,
    PlayOnRequest
}
