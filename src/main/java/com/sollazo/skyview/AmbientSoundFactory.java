/*
 * Builds three preset soundscapes, each a SoundScapePlayer tied to the given DatePositionModel.
 * Each holds one day-loop track, one night-loop track and a quiet ding. The looping tracks are
 * read by name from files in the app's private storage, while the ding comes from a raw resource.
 * No player built here has a SoundPool or MediaPlayer until setSoundPool is called on it.
 */
package com.sollazo.skyview;

import android.content.Context;

import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.callbacks.DatePositionModel;

public class AmbientSoundFactory {
    /**
     * PlayOnRequest has no case in update, so the ding sounds only through playDing. Because it is
     * not set looping, setSoundPool loads it as a SoundPool sample. Its volume cap is 0.01,
     * against 0.5 for the loops.
     */
    private static AmbientSoundPlayer createDingSound(Context context) {
        return new AmbientSoundPlayer(context)
                .setResource(R.raw.ding_c3)
                .setLoopType(PlaybackMode.PlayOnRequest)
                .setMaxVolume(0.01f);
    }

    public static final SoundScapePlayer createDefaultSoundscape(Context context, DatePositionModel datePosition) {
        SoundScapePlayer sounds = new SoundScapePlayer(context, datePosition);
        sounds.addSound(createPianoSoundtrack(context));
        sounds.addSound(createAmbientTwo(context));
        sounds.addSound(createDingSound(context));
        return sounds;
    }

    public static final SoundScapePlayer createAlternateSoundscape(Context context, DatePositionModel datePosition) {
        SoundScapePlayer sounds = new SoundScapePlayer(context, datePosition);
        sounds.addSound(createAmbientFour(context));
        sounds.addSound(createAmbientFive(context));
        sounds.addSound(createDingSound(context));
        return sounds;
    }

    public static final SoundScapePlayer createEveningSoundscape(Context context, DatePositionModel datePosition) {
        SoundScapePlayer sounds = new SoundScapePlayer(context, datePosition);
        sounds.addSound(createAmbientTwo(context));
        sounds.addSound(createAmbientSix(context));
        sounds.addSound(createDingSound(context));
        return sounds;
    }

    /**
     * Thresholds of 0 and 0 reduce the night check to 0 < timeSinceSunset < nightLength, so the
     * track loops from sunset to the end of the night and fades out outside it. setLooping2(true)
     * is what makes setSoundPool give it a looping MediaPlayer.
     */
    private static AmbientSoundPlayer createAmbientTwo(Context context) {
        return new AmbientSoundPlayer(context)
                .loadFile(context, "ambient_2.ogg")
                .setLoopType(PlaybackMode.NightLoop)
                .setMinThreshold(0)
                .setMaxThreshold(0)
                .setLooping2(true)
                .setMaxVolume(0.5f);
    }

    private static AmbientSoundPlayer createAmbientFour(Context context) {
        return new AmbientSoundPlayer(context)
                .loadFile(context, "ambient_4.ogg")
                .setLoopType(PlaybackMode.NightLoop)
                .setMinThreshold(0)
                .setMaxThreshold(0)
                .setLooping2(true)
                .setMaxVolume(.5f);
    }

    private static AmbientSoundPlayer createAmbientFive(Context context) {
        return new AmbientSoundPlayer(context)
                .loadFile(context, "ambient_5.ogg")
                .setLoopType(PlaybackMode.DayLoop)
                .setMinThreshold(0)
                .setMaxThreshold(0)
                .setLooping2(true)
                .setMaxVolume(.5f);
    }

    private static AmbientSoundPlayer createAmbientSix(Context context) {
        return new AmbientSoundPlayer(context)
                .loadFile(context, "ambient_6.ogg")
                .setLoopType(PlaybackMode.DayLoop)
                .setMinThreshold(0)
                .setMaxThreshold(0)
                .setLooping2(true)
                .setMaxVolume(.5f);
    }

    /**
     * Same pattern on the day side: with both thresholds at 0 it loops while 0 < timeSinceSunrise
     * < dayLength.
     */
    private static AmbientSoundPlayer createPianoSoundtrack(Context context) {
        return new AmbientSoundPlayer(context)
                .loadFile(context, "soundtrack_piano1_mod.ogg")
                .setLoopType(PlaybackMode.DayLoop)
                .setMinThreshold(0)
                .setMaxThreshold(0)
                .setLooping2(true)
                .setMaxVolume(0.5f);
    }
}
