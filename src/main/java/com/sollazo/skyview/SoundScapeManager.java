/*
 * Process-wide singleton that holds at most one SoundScapePlayer. A player is accepted only once
 * the sounds-downloaded flag is set in the default shared preferences. A different player replaces
 * the held one only after the old one is released. Register, unregister and refresh calls go to
 * the held player and do nothing while none is set.
 */
package com.sollazo.skyview;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.sollazo.mobileobservatorypro.database.FileDownloader;

public class SoundScapeManager {
	private SoundScapePlayer player;
	private static final SoundScapeManager instance = new SoundScapeManager();

	private SoundScapeManager() {
	}

	private boolean isSoundsDownloaded(Context context) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		// The flag key comes from FileDownloader.successKey, so it must match the key the
		// downloader writes.
		String keyName = FileDownloader.successKey("SoundsDownloadedPreference");
		return sharedPreferences.getBoolean(keyName, false);
	}

	private void stopPlayer() {
		if (player != null) {
			player.stopAll();
		}
	}

	public SoundScapePlayer getPlayer() {
		return player;
	}

	public void unregisterPlayer() {
		if (player != null) {
			stopPlayer();
			player.unregisterListeners();
		}
	}

	public void registerAndRefresh() {
		if (player != null) {
			player.registerListeners();
			refreshPlayer();
		}
	}

	public void refreshPlayer() {
		if (player != null) player.refresh();
	}

	public static SoundScapeManager getInstance() {
		return instance;
	}

	public void setPlayer(Context context, SoundScapePlayer player) {
		if (!isSoundsDownloaded(context)) {
			return;
		}

		// The first player gets its sound pool set up; a player that is not equal replaces the old
		// one after the old one's pool is freed.
		if (this.player == null) {
			this.player = player;
			player.initSoundPool();
		} else if (!this.player.equals(player)) {
			this.player.release();
			this.player = player;
			player.initSoundPool();
		}
		// An equal but distinct player is not kept, yet its model is copied onto the held one;
		// with the same instance this line changes nothing.
		this.player.setModel(player.getModel());
	}
}
