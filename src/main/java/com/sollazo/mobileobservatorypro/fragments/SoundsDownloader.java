/*
 * Asks the user whether to fetch the ambient sound archive. On confirmation it downloads the
 * archive into app storage through FileDownloader and then unpacks it into the files directory.
 * After a successful unpack, the boolean preference under the key given to the constructor is set
 * to true; an IOException while unpacking leaves it unset.
 */
package com.sollazo.mobileobservatorypro.fragments;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;

import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.database.FileDownloader;
import com.sollazo.mobileobservatorypro.draw.ConfirmDialog;
import com.sollazo.mobileobservatorypro.tools.ZipExtractor;

import java.io.IOException;

public class SoundsDownloader {

	private final Context context;
	private FragmentManager fragmentManager;
	private final SharedPreferences preferences;

	private String preferenceKey;
	public SoundsDownloader(Context context, String preferenceKey)
	{
		this.context = context;
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		this.preferenceKey = preferenceKey;

	}
	private void downloadSounds(final Context context)
	{
		// The archive is written to the app's file area as ambient_music.zip, the same path that
		// unzip reads from below.
		FileDownloader downloader = new FileDownloader(context,
				context.getFileStreamPath("ambient_music.zip").toString(),
				"https://files.example/app/ambient_music.zip",
				"https://files.example/app/ambient_music_version.txt",
				R.string.DownloadSounds,
				"SoundsDownloadedPreference",
				true, 7.0F);
		downloader.setStatusListener(new FileDownloader.StatusListener() {
			@Override
			public void onStatus(int status)
			{
				// unpack the archive once the download has finished
				if (status == 1)
				{
					ZipExtractor zipExtractor = new ZipExtractor();
					try
					{
						zipExtractor.unzip(context,
								context.getFileStreamPath("ambient_music.zip").toString(),
								context.getFilesDir().toString());
						SharedPreferences.Editor editor = preferences.edit();
						// The flag is written only after unzip returns without an exception, and
						// commit stores it synchronously.
						editor.putBoolean(preferenceKey, true);
						editor.commit();
					}
					catch (IOException ioException)
					{
						ioException.printStackTrace();
					}
				}
			}
		});
		downloader.startDownload(context);
	}

	public void showDownloadPrompt(FragmentManager fragmentManager)
	{
		this.fragmentManager = fragmentManager;
		// The only action wired here is onConfirm, which starts the download using the context
		// given to the constructor.
		ConfirmDialog confirmDialog = ConfirmDialog.newInstance(
				R.string.DownloadSound,
				R.string.AskToDownloadSounds,
				"",
				true, new ConfirmDialog.ConfirmListener() {

					@Override
					public void onConfirm() {
						downloadSounds(context);
					}

				});
		confirmDialog.show(fragmentManager, "YesNoDontShowAgainView");
	}

}
