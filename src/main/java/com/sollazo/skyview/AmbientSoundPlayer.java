/*
 * Plays one ambient clip and decides, on each update call, whether it should sound given the sun
 * timing in SunTimes. Loop modes keep it running inside a window measured from sunrise or sunset
 * and fade it out elsewhere. Random modes fire one-shot plays at randomised trigger times while
 * allowed, and pause otherwise. A mode with no case in update is heard only through playDing. The
 * builder setters, including loadFile or setResource, must precede setSoundPool, which creates a
 * looping MediaPlayer when looping is set and otherwise a SoundPool sample.
 */
package com.sollazo.skyview;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Handler;
import android.util.Log;

import com.sollazo.skyview.SoundScapePlayer.SunTimes;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Objects;

/**
 * Ambient sound player capable of play/looping sounds given a variety of different conditions.
 */
@SuppressWarnings("deprecation")
public class AmbientSoundPlayer {


    /**
     * Volume last requested by playSound, before distance scaling; setDistanceGain multiplies it
     * by the new volumeScale.
     */
    private float baseVolume;
    private float volumeScale;
    private int durationMillis;
    private long fileLength;

    /**
     * Positive values are raw resource ids. -1 marks a clip loaded from a file, which setSoundPool
     * then reads through fileDescriptor instead.
     */
    private int resId = -1;
    private boolean looping = false;
    /**
     * 999.0 is the unset marker for both thresholds and both ratios. A check uses the threshold
     * when it is set, otherwise the ratio, and fails when neither is set.
     */
    private double minThreshold = 999.0;
    private double maxThreshold = 999.0;
    private double minRatio = 999.0;
    private double maxRatio = 999.0;
    private double maxSunAltitude = 100.0;
    private double minSunAltitude = -100.0;
    private float maxVolume = 1f;
    /**
     * Divisor for the random trigger offset Math.random() / randomRange, so 10 gives offsets in
     * [0, 0.1).
     */
    private double randomRange = 10.0;
    private final Context context;

    private Handler loopHandler;
    private int soundPoolId;
    private int streamId;
    private long playStartMillis;

    /**
     * Posted after a one-shot SoundPool play so that playing drops back to false once the clip
     * length has passed, letting a later random trigger start it again.
     */
    private final Runnable clearPlaying = new Runnable() {
        @Override
        public void run() {
            if (playing) {
                playing = false;
            }
        }
    };

    private boolean playing = false;
    private Handler handler;
    private Runnable fadeRunnable;
    private FileDescriptor fileDescriptor = null;

    /**
     * 0 means no trigger has been scheduled yet.
     */
    private double nextTriggerTime;
    /**
     * Starts at 100, so while timeNow is below 100 the first reschedule check in
     * updateRandomPlayback sees it ahead of timeNow and reschedules.
     */
    private double lastTriggerTime;
    private float playbackRate;
    private long pauseStartMillis;

    //----------------------------------
    // FIELDS: Fade out
    //----------------------------------
    private float fadeVolume;
    /**
     * Set while a fade runs, so repeated out-of-window updates do not start a second fade chain.
     */
    private boolean fadingOut;

    private MediaPlayer mediaPlayer;
    private SoundPool soundPool;

    private PlaybackMode loopType;
    private float durationHours;
    private long elapsedMillis = 0;

    //----------------------------------
    // METHODS
    //----------------------------------
    AmbientSoundPlayer(Context context) {
        this.nextTriggerTime = 0;
        this.lastTriggerTime = 100.0;
        this.playing = false;
        this.handler = new Handler();
        this.fadingOut = false;
        this.playbackRate = 1f;
        this.context = context;
        this.volumeScale = 1f;
        this.minThreshold = 999.0;
        this.maxThreshold = 999.0;
        this.minRatio = 999.0;
        this.maxRatio = 999.0;
    }

    /**
     * Fades this sound out step by step, then pauses it.
     */
    private void startFadeOut() {
        if (!playing || fadingOut) {
            return;
        }
        fadingOut = true;
        this.fadeVolume = baseVolume * volumeScale;
        // The runnable is picked by whichever backend exists when the fade starts. Each step
        // multiplies the volume by 0.95 and reposts itself after 30 ms until the volume reaches
        // 0.01 or below, then pauses. From 0.5 that takes 77 steps, about 2.3 s.
        fadeRunnable = mediaPlayer != null ?
                new Runnable() {
                    @Override
                    public void run() {
                        // Removing any pending copy first keeps a single chain of steps alive.
                        handler.removeCallbacks(fadeRunnable);
                        fadeVolume *= 0.95f;

                        Log.d("startFadeOut mediaPlayer", "" + fadeVolume);
                        mediaPlayer.setVolume(fadeVolume, fadeVolume);

                        if (fadeVolume > 0.01) {
                            handler.postDelayed(fadeRunnable, 30);
                        } else {
                            // pause clears playing before fadingOut is reset. The low volume stays
                            // until the next playSound sets the volume again.
                            pause();
                            fadingOut = false;
                        }
                    }
                }
                :
                new Runnable() {
                    @Override
                    public void run() {
                        handler.removeCallbacks(fadeRunnable);
                        fadeVolume *= 0.95f;

                        Log.d("startFadeOut soundPool", "" + fadeVolume);
                        soundPool.setVolume(streamId, fadeVolume, fadeVolume);

                        if (fadeVolume > 0.01) {
                            handler.postDelayed(fadeRunnable, 30);
                        } else {
                            pause();
                            fadingOut = false;
                        }
                    }
                };

        handler.post(fadeRunnable);
    }

    /**
     * Loops this sound while the time since sunrise is within the configured limits,
     * otherwise fades it out.
     */
    private void checkDayLoop(SunTimes sunTimes) {
        // Threshold form: more than minThreshold since sunrise. Ratio form: the fraction of the
        // day gone exceeds minRatio, so 3 into a 12 day is 0.25.
        boolean minimumDayForLoop = minThreshold != 999.0 ?
                sunTimes.timeSinceSunrise > minThreshold :
                minRatio != 999.0 && sunTimes.timeSinceSunrise / sunTimes.dayLength > minRatio;

        // maxThreshold is measured from the end of the day: 0 stops at sunset, and 1 allows one
        // more unit beyond it.
        boolean maximumDayForLoop = maxThreshold != 999.0 ?
                sunTimes.timeSinceSunrise < (maxThreshold + sunTimes.dayLength) :
                maxRatio != 999.0 && sunTimes.timeSinceSunrise / sunTimes.dayLength < maxRatio;

        if (minimumDayForLoop && maximumDayForLoop) {
            // A loop count of -1 makes SoundPool repeat; on the MediaPlayer path, looping was
            // already set in setSoundPool.
            playSound(maxVolume, -1);
        } else {
            startFadeOut();
        }
    }

    /**
     * Determines if this sound should be playing as a random sound from sunrise.
     * @param sunTimes Baked sun relative timing values. Must not be nil.
     */
    private void checkDayRandom(SunTimes sunTimes) {
        // Same window as checkDayLoop, but the result only allows or forbids random triggers.
        boolean minimumDayForRandom = minThreshold != 999.0 ?
                sunTimes.timeSinceSunrise > minThreshold :
                minRatio != 999.0 && sunTimes.timeSinceSunrise / sunTimes.dayLength > minRatio;

        boolean maximumDayForRandom = maxThreshold != 999.0 ?
                sunTimes.timeSinceSunrise < (maxThreshold + sunTimes.dayLength) :
                maxRatio != 999.0 && sunTimes.timeSinceSunrise / sunTimes.dayLength < maxRatio;

        updateRandomPlayback(minimumDayForRandom && maximumDayForRandom, sunTimes);
    }

    /**
     * Compute playing conditions for this sound as a timed loop from sunset.
     * @param sunTimes baked sun timing values.
     */
    private void checkNightLoop(SunTimes sunTimes) {
        // Mirror of checkDayLoop, measured from sunset against nightLength.
        boolean minimumNightForLoop = minThreshold != 999.0 ?
                sunTimes.timeSinceSunset > minThreshold :
                minRatio != 999.0 && sunTimes.timeSinceSunset / sunTimes.nightLength > minRatio;

        boolean maximumNightForLoop = maxThreshold != 999.0 ?
                sunTimes.timeSinceSunset < (maxThreshold + sunTimes.nightLength) :
                maxRatio != 999.0 && sunTimes.timeSinceSunset / sunTimes.nightLength < maxRatio;

        if (minimumNightForLoop && maximumNightForLoop) {
            playSound(maxVolume, -1);
        } else {
            startFadeOut();
        }
    }

    /**
     * Determines if this sound should be playing as a random sound from sunset.
     * @param sunTimes baked sun timing values.
     */
    private void checkNightRandom(SunTimes sunTimes) {
        boolean minimumNightForRandom = minThreshold != 999.0 ?
                sunTimes.timeSinceSunset > minThreshold :
                minRatio != 999.0 && sunTimes.timeSinceSunset / sunTimes.nightLength > minRatio;

        boolean maximumNightForRandom = maxThreshold != 999.0 ?
                sunTimes.timeSinceSunset < (maxThreshold + sunTimes.nightLength) :
                maxRatio != 999.0 && sunTimes.timeSinceSunset / sunTimes.nightLength < maxRatio;

        updateRandomPlayback(minimumNightForRandom && maximumNightForRandom, sunTimes);
    }

    /**
     * Determines if this sound should be playing as a random timed trigger from it's configured
     * sun altitudes.
     * @param sunTimes baked sun timing values.
     */
    private void checkSunAltitude(SunTimes sunTimes) {
        double currentSunAltitude = sunTimes.sunAltitude;
        // Both bounds are inclusive; the defaults of -100 and 100 admit every altitude between
        // them.
        boolean withinAltitudeRange = currentSunAltitude >= minSunAltitude
                && currentSunAltitude <= maxSunAltitude;
        updateRandomPlayback(withinAltitudeRange, sunTimes);
    }

    /**
     * Starts playback of this sound at the given volume, with the given SoundPool loop count.
     */
    private void playSound(final float volume, final int loop) {
        // Stored even when already playing, so setDistanceGain scales the latest requested volume.
        baseVolume = volume;

        if (!playing) {
            if (mediaPlayer != null) {
                if (!mediaPlayer.isPlaying()) {
                    mediaPlayer.setVolume(volume * volumeScale, volume * volumeScale);
                    mediaPlayer.start();
                }
            } else {
                // The returned stream id is kept for later pause, stop and volume calls.
                streamId = soundPool.play(soundPoolId, volume * volumeScale, volume * volumeScale, 1, loop, playbackRate);
                playStartMillis = System.currentTimeMillis();

                // A one-shot play, where loop is 0, clears playing once its duration has
                // passed. Each play starts from the beginning, so elapsedMillis is reset first.
                if (loop > -1) {
                    loopHandler = new Handler();
                    elapsedMillis = 0;
                    long timeRemaining = durationMillis - elapsedMillis;
                    loopHandler.postDelayed(clearPlaying, timeRemaining);
                }
            }

            playing = true;
        }
    }

    /**
     * Shared logic for determining whether to trigger this sound as a random.
     *
     * @param allowed  Whether this sound can be triggered.
     * @param sunTimes baked sun timing values.
     */
    private void updateRandomPlayback(boolean allowed, SunTimes sunTimes) {
        if (allowed) {
            // The first allowed call only schedules a trigger a random 0 to 1/randomRange after
            // now, without playing.
            if (nextTriggerTime == 0) {
                nextTriggerTime = sunTimes.timeNow + (Math.random() / randomRange);
            } else if (!playing) {
                // Reschedule when the previous trigger window is over (now is past the trigger
                // plus the clip length) or when lastTriggerTime lies after now.
                if (sunTimes.timeNow > nextTriggerTime + durationHours
                        || lastTriggerTime > sunTimes.timeNow) {
                    nextTriggerTime = sunTimes.timeNow + durationHours + (Math.random() / randomRange); // Pick random trigger time right now
                    lastTriggerTime = sunTimes.timeNow;
                }

                if (sunTimes.timeNow >= nextTriggerTime) {
                    double minVolume = 0.2;
                    // Random volume between 0.2 and maxVolume: with maxVolume 0.5 and a draw of
                    // 0.5 it is 0.35. If maxVolume is below 0.2, the two clamps yield maxVolume.
                    double randomVolume = Math.max(minVolume, Math.random() * (maxVolume - minVolume) + minVolume);
                    randomVolume = Math.min(maxVolume, randomVolume);
                    playSound((float) randomVolume, 0);
                    // The next trigger lies at least one clip length ahead, so the plays do not
                    // overlap.
                    nextTriggerTime = sunTimes.timeNow + durationHours + (Math.random() / randomRange);
                }
            }
        } else {
           // Leaving the window pauses at once, without the fade used by the loop modes.
           pause();
        }
    }

    public AmbientSoundPlayer setLoopType(PlaybackMode val) {
        loopType = val;
        return this;
    }

    public AmbientSoundPlayer setMinThreshold(double val) {
        minThreshold = val;
        return this;
    }

    public AmbientSoundPlayer setMaxThreshold(double val) {
        maxThreshold = val;
        return this;
    }

    public AmbientSoundPlayer setMaxVolume(float val) {
        maxVolume = val;
        return this;
    }

    public void stop() {
        if (!playing) {
            return;
        }

        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            // The MediaPlayer is released and the reference dropped, so it is not reused after
            // stop.
            mediaPlayer.release();
            mediaPlayer = null;
        } else {
            pauseStartMillis = System.currentTimeMillis();
            soundPool.stop(streamId);
            elapsedMillis = 0;

            if(loopHandler != null){
                loopHandler.removeCallbacks(clearPlaying);
            }
        }

        playing = false;
    }

    @Override
    public boolean equals(java.lang.Object obj) {
        if (this == obj) {
            return true;
        }
        // Equality rests on the loaded sample and the live stream: resource id, the same
        // FileDescriptor object, sound pool id and stream id.
        if (obj == null || AmbientSoundPlayer.class != obj.getClass()) {
            return false;
        }

        AmbientSoundPlayer ambientSoundPlayer = (AmbientSoundPlayer) obj;

        if (resId != ambientSoundPlayer.resId) {
            return false;
        }

        if (fileDescriptor != ambientSoundPlayer.fileDescriptor) {
            return false;
        }

        if(soundPoolId != ambientSoundPlayer.soundPoolId){
            return false;
        }

        return streamId == ambientSoundPlayer.streamId;
    }

    @Override
    public int hashCode() {
        return Objects.hash(resId, looping, minThreshold, maxThreshold, minRatio, maxRatio, maxSunAltitude, minSunAltitude, loopType, durationHours, soundPoolId, streamId, randomRange, playStartMillis, pauseStartMillis, nextTriggerTime, lastTriggerTime);
    }

    public PlaybackMode getLoopType() {
        return loopType;
    }

    /**
     * Plays / loops / stops this sound based on the current condition type and time values.
     *
     * @param context active context.
     * @param times   baked sun timing values.
     */
    public void update(Context context, SunTimes times) {
        // loopType must be set before update; a switch on a null enum throws.
        switch (loopType) {
            case DayLoop:
                this.checkDayLoop(times);
                break;
            case NightLoop:
                this.checkNightLoop(times);
                break;
            case DayRandom:
                this.checkDayRandom(times);
                break;
            case NightRandom:
                this.checkNightRandom(times);
                break;
            case SunAltitudeRandom:
                this.checkSunAltitude(times);
                break;
            default:
                break;
        }
    }

    public void setDistanceGain(float distance) {
        // Gain falls off as distance^-0.8 and is clamped to [0, 1]. A distance of 4 gives about
        // 0.33, and any distance of 1 or less gives 1.
        distance = (float) (1 / Math.pow(distance, 0.8));
        distance = Math.max(0, Math.min(1, distance));

        volumeScale = distance;
        // Needs setSoundPool to have run; without a MediaPlayer, the current streamId is rescaled.
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(baseVolume * distance, baseVolume * distance);
        } else {
            soundPool.setVolume(streamId, baseVolume * distance, baseVolume * distance);
        }
    }

    /**
     * Pauses this sound if it is playing.
     */
    public void pause() {
        if (!playing) {
            return;
        }

        // MediaPlayer keeps its own playback position, so this path needs no time bookkeeping.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        } else {
            pauseStartMillis = System.currentTimeMillis();

            // Adds up the play time before this pause. A later play starts over and resets it.
            elapsedMillis += (pauseStartMillis - playStartMillis);
            soundPool.pause(streamId);

            // Cancels the pending clearPlaying so it cannot mark a later play as finished.
            if(loopHandler != null) {
                loopHandler.removeCallbacks(clearPlaying);
            }
        }
        playing = false;
    }


    /**
     * Plays this sound once from the sound pool at a random playback rate.
 */
public void playDing() {
                // The rate lies in [0.5, 1.5) and shifts the pitch of each ding. The stream uses
                // maxVolume scaled by distance and leaves playing unchanged.
                playbackRate = (float) (Math.random() + 0.5);
        streamId = soundPool.play(soundPoolId, maxVolume * volumeScale, maxVolume * volumeScale, 1, 0, playbackRate);
        Log.d("play ding", "" + (playbackRate) + " " + maxVolume * volumeScale);
        }

public AmbientSoundPlayer loadFile(Context context, String filename) {
        MediaPlayer player = new MediaPlayer();
        try {
        // The file is looked up by name in the app's private files directory.
        File file = new File(context.getFileStreamPath(filename).toString());
        fileLength = file.length();
        FileInputStream s = new FileInputStream(file);
        // The stream stays open so that setSoundPool can later hand this descriptor to SoundPool
        // or MediaPlayer; the temporary player only measures the duration.
        fileDescriptor = s.getFD();
        player.setDataSource(fileDescriptor);
        player.prepare();
        // Clip length in hours at 3.6e6 ms per hour, so 90 s gives 0.025.
        durationHours = player.getDuration() / (3.6e+6f);
        durationMillis = player.getDuration();
        player.release();
        resId = -1;
        } catch (IOException e) {
        e.printStackTrace();
        }
        return this;
        }

public AmbientSoundPlayer setLooping2(boolean shouldLoop) {
        this.looping = shouldLoop;
        return this;
        }

public AmbientSoundPlayer setResource(int resId) {
        this.resId = resId;
        // A temporary player reads the duration and is then released; setSoundPool loads the
        // resource again for playback.
        MediaPlayer player = MediaPlayer.create(context, resId);
        this.durationHours = player.getDuration() / (3.6e+6f);
        this.durationMillis = player.getDuration();
        player.release();
        return this;
        }

public void setSoundPool(SoundPool soundPool) {
        this.soundPool = soundPool;

        // Only looping sounds get a MediaPlayer, and only if none exists yet. Everything else
        // becomes a SoundPool sample whose id playSound and playDing use.
        if (looping && mediaPlayer == null) {
        if (resId > 0) {
        mediaPlayer = MediaPlayer.create(this.context, resId);
        mediaPlayer.setLooping(looping);
        } else {
        try {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setDataSource(fileDescriptor);
        mediaPlayer.prepare();
        mediaPlayer.setLooping(looping);
        } catch (IOException e) {
        mediaPlayer = null;
        }
        }
        } else {
        // A positive resId loads the resource; otherwise the open file is loaded from offset 0
        // over fileLength bytes.
        soundPoolId = resId > 0 ? soundPool.load(this.context, resId, 1) : soundPool.load(fileDescriptor, 0, fileLength, 1);
        }
        }
        }
