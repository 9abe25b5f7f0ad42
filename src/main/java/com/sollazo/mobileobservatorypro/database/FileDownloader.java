/*
 * Keeps one remote data file current. A version check runs off the main thread; then, depending on
 * the manual and silent flags, the user is asked, a failure is shown, or a DownloadManager request
 * is queued. While the request runs, a 100 ms timer polls DownloadManager for progress, and a
 * broadcast receiver waits for the matching completion. On completion it moves the file from the
 * app's external files directory to localPath, records version, success and time in default
 * SharedPreferences, and notifies the listeners. The receiver is added by startListening and
 * removed by stopProgressTimer, and the object is Parcelable so it can be passed to
 * UpdatePromptDialog.newInstance.
 */
package com.sollazo.mobileobservatorypro.database;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.sollazo.mobileobservatorypro.ClockSettings;
import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.LocationHolder;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.draw.MenuItem;
import com.sollazo.mobileobservatorypro.draw.UpdatePromptDialog;
import com.sollazo.mobileobservatorypro.tools.NetworkUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.util.Timer;
import java.util.TimerTask;

import javax.net.ssl.HttpsURLConnection;

import me.drakeet.support.toast.ToastCompat;

public class FileDownloader implements Parcelable {

	private float unitDivisor = 1024;

	/**
	 * Result code: 0 until something happens, 1 after a finished download is copied into place, 3
	 * after the user confirms cancelling; notifyStatus passes this value on.
	 */
	private int status = 0;

	private final String localPath;
	private final String remoteUrl;
	private final String versionUrl;
	private final String date2Key;
	private final String dateKey;
	private final String successKey;
	private final String settingKey;
	private long remoteVersion; // version number read from the server
	private ProgressListener progressListener = null;
	private StatusListener statusListener = null;
	private StatusListener completionListener = null;
	private boolean showResult = true;
	private String title = "";
	private int titleResId = R.string.LastUpdate;
	private final float expectedSize;
	private volatile boolean cancelled = false;
	/**
	 * Set by startAutoDownload and setManual. While true, going offline shows no dialog, and a
	 * finished check acts only when a newer version exists.
	 */
	private boolean silent = false;

	private long downloadId; // download id from download manager
	private File externalDir;
	private File targetFile;
	/**
	 * When true, the update prompt is skipped and the download is queued at once, and a check that
	 * finds nothing newer ends quietly.
	 */
	private boolean manual = false;
	/**
	 * Cleared when the version check throws or the probe fails; in a run that is neither manual
	 * nor silent, a false value turns the check result into the failure dialog.
	 */
	private boolean reachable = true;
	/**
	 * Preference key for the time of the last successful update, read by isUpdateDue; while it is
	 * null, saveLastUpdate does nothing.
	 */
	private String lastUpdateKey;
	private MenuItem menuItem;
	volatile boolean downloading = false; // flag to indicate that download is
											// running
	Timer progressTimer;

	
	public FileDownloader(Context context, String localPath, String remoteUrl, String versionUrl, int titleResId, String settingKey,
			boolean showResult, float expectedSize) {

		this.localPath = localPath;
		this.remoteUrl = remoteUrl;
		this.versionUrl = versionUrl;
		this.settingKey = settingKey;

		// Each key is settingKey with a fixed prefix, e.g. "Stars" gives "Date2Stars",
		// "SuccessStars" and "DateStars"; date2Key holds the installed version number and dateKey
		// the wall-clock time of the last success.
		this.date2Key = date2Key(settingKey);
		this.successKey = successKey(settingKey);
		this.dateKey = dateKey(settingKey);

		this.showResult = showResult;
		this.expectedSize = expectedSize;
		title = context.getString(titleResId);
		externalDir = context.getExternalFilesDir(null);
		File file = new File(localPath);
		// Only the file name of localPath is kept, so a localPath ending in data.txt makes
		// DownloadManager write data.txt into the app's external files directory; the receiver
		// later copies it to the full localPath.
		targetFile = new File(externalDir, file.getName());

	}

	/**
	 * Copies src to dst with one channel transfer, closes both channels, then deletes src, so it
	 * acts as a move. IOExceptions from opening or copying reach the caller; an exception while
	 * deleting is only printed.
	 */
	public static void copyFile(File src, File dst) throws IOException {
		FileChannel inChannel = new FileInputStream(src).getChannel();
		FileChannel outChannel = new FileOutputStream(dst).getChannel();
		try {
			inChannel.transferTo(0, inChannel.size(), outChannel);
		} finally {
			if (inChannel != null)
				inChannel.close();
			if (outChannel != null)
				outChannel.close();
		}
		try {
			if (src.exists()) src.delete();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * startAutoDownload reads this key with default true, so auto-update is on until the
	 * preference is stored as false.
	 */
	public static String autoUpdateKey(String key) {
		return "preferenceAutoUpdateDatabase" + key;
	}

	private static String dateKey(String key) {
		return "Date" + key;
	}

	public static String successKey(String key) {
		return "Success" + key;
	}

	private static String date2Key(String key) {
		return "Date2" + key;
	}

	/**
	 * Probes a fixed HTTPS file with a 1 s connect and 10 s read timeout: true only for status 200
	 * with content obtainable, false on any other code or on any exception.
	 */
	private boolean isServerReachable() {
		HttpsURLConnection connection = null;
		try {
			URL url = new URL("https://catalog-data.example/files/object_descriptions_version2.txt");
			String urlHost = url.getAuthority();
			connection = (HttpsURLConnection) url.openConnection();
			connection.setConnectTimeout(1000);
			connection.setReadTimeout(10000);
			connection.connect();
			if (connection.getResponseCode() != 200) {
				connection.disconnect();
				return false;
			}
			InputStream inputStream = (InputStream) connection.getContent();

			connection.disconnect();
			return true;
		} catch (Exception e) {
		}
		if (connection != null) connection.disconnect();
		return false;
	}

	/**
	 * Parses the text before the first newline of the version file as a long and compares it with
	 * the version stored under date2Key, which defaults to 10. E.g. stored 10 and remote 12 gives
	 * true, while remote 10 gives false. Any exception, including an empty body or non-numeric
	 * text, sets reachable false and returns false.
	 */
	private boolean checkRemoteVersion(Context context) {
		HttpsURLConnection connection = null;
		try {
			URL url = new URL(versionUrl);
			String urlHost = url.getAuthority();
			connection = (HttpsURLConnection) url.openConnection();
			connection.setConnectTimeout(1000);
			connection.setReadTimeout(10000);
			connection.connect();
			InputStream inputStream = (InputStream) connection.getContent();
			byte[] contents = new byte[200];
			int length;
			String tString = null;
			while ((length = inputStream.read(contents)) >= 0) {
				tString = new String(contents, 0, length);
			}

			String[] tokens = tString.split("\\n+");
			// Kept so that the receiver can store this number under date2Key once the download
			// finishes.
			remoteVersion = Long.parseLong(tokens[0]);
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
			long currentVersion = preferences.getLong(date2Key, 10);
			reachable = true;
			if (currentVersion >= remoteVersion) {
				// already current
				connection.disconnect();
				return false;
			}
			connection.disconnect();
			return true;

		} catch (Exception e) {
			reachable = false;
		}
		if (connection != null) connection.disconnect();
		return false;
	}

	/**
	 * Used when no version URL is set. Returns false only when isUpdateDue finds today already
	 * covered; otherwise it returns true even if the probe fails, which leaves reachable false. If
	 * isUpdateDue throws, the result is true and reachable is unchanged.
	 */
	private boolean needsUpdate(Context context) {
		try {
			if (!isUpdateDue(context)) return false;
			reachable = isServerReachable();
		} catch (Exception e) {
		}
		return true;
	}

	/**
	 * Compares whole day numbers since the epoch. E.g. a DatePosition time of 1.5 days of millis
	 * is day 1 and a saved 0.9 days is day 0, so 1 > 0 makes an update due. With nothing saved,
	 * the default 0 makes it due on any day after day 0.
	 */
	private boolean isUpdateDue(Context context) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		ClockSettings clockSettings = ClockSettings.getInstance(context);
		LocationHolder locationHolder = LocationHolder.getInstance(context, true);
		long now = new DatePosition(clockSettings, locationHolder).getMillis();
		long today = now / (1000 * 60 * 60 * 24);
		long lastDate = sharedPreferences.getLong(lastUpdateKey, 0L) / (1000 * 60 * 60 * 24);
		return today > lastDate;
	}

	/**
	 * Reads the fields in exactly the order writeToParcel writes them; changing one without the
	 * other shifts every later field. Listeners, menuItem and the timer are not parcelled, so a
	 * restored instance notifies no one until the setters run again.
	 */
	protected FileDownloader(Parcel in) {
		unitDivisor = in.readFloat();
		status = in.readInt();
		localPath = in.readString();
		remoteUrl = in.readString();
		versionUrl = in.readString();
		settingKey = in.readString();
		date2Key = in.readString();
		successKey = in.readString();
		dateKey = in.readString();
		remoteVersion = in.readLong();
		showResult = in.readByte() != 0;
		title = in.readString();
		titleResId = in.readInt();
		expectedSize = in.readFloat();
		cancelled = in.readByte() != 0;
		silent = in.readByte() != 0;
		downloadId = in.readLong();
		externalDir = (File) in.readSerializable();
		targetFile = (File) in.readSerializable();
		manual = in.readByte() != 0;
		reachable = in.readByte() != 0;
		lastUpdateKey = in.readString();
		downloading = in.readByte() != 0;
	}

	public static final Creator<FileDownloader> CREATOR = new Creator<FileDownloader>() {
		@Override
		public FileDownloader createFromParcel(Parcel in) {
			return new FileDownloader(in);
		}

		@Override
		public FileDownloader[] newArray(int size) {
			return new FileDownloader[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Sends the same code to both the status and the completion listener; either may be null.
	 */
	private void notifyStatus(int status) {
		if (statusListener != null) statusListener.onStatus(status);
		if (completionListener!= null) completionListener.onStatus(status);
	}

	private void notifyProgress(int loaded, int total, int percent) {
		if (progressListener != null) progressListener.onProgress(loaded, total, percent);
	}

	/**
	 * Stores the DatePosition time, the same clock isUpdateDue reads, so another check later on
	 * the same day finds no update due.
	 */
	private void saveLastUpdate(Context context) {
		if (lastUpdateKey == null) return;
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		ClockSettings clockSettings = ClockSettings.getInstance(context);
		LocationHolder locationHolder = LocationHolder.getInstance(context, true);
		DatePosition datePosition = new DatePosition(clockSettings, locationHolder);
		editor.putLong(lastUpdateKey, datePosition.getMillis());
		editor.commit();
	}

	private void showInfoDialog(int titleResId, String message, Context context) {

		// 1. Instantiate an AlertDialog.Builder with its constructor
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (titleResId > 0) builder.setTitle(titleResId);
		// 2. Chain together various setter methods to set the dialog
		// characteristics
		builder.setMessage(message).setCancelable(false).setPositiveButton(context.getString(R.string.Ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);

		dialog.show();
	}

	/**
	 * Yes sits on the negative button and No on the positive one. Confirming hides progress,
	 * removes the DownloadManager entry, clears downloading and sets status 3; listeners hear 3
	 * only when the user taps Ok on the follow-up dialog.
	 */
	private void confirmCancel(Context context) {
		
			
			AlertDialog.Builder builder = new AlertDialog.Builder(context);

			builder.setMessage(context.getString(R.string.DoYouWantToCancelDownload, title)).setCancelable(false)
					.setNegativeButton(context.getString(R.string.Yes), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							
							if (menuItem != null) menuItem.setProgressVisible(false);
							// try to stop download
							cancelled = true;
							DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
							downloadManager.remove(downloadId);
							downloading = false;
							status = 3;
							
							AlertDialog.Builder builder = new AlertDialog.Builder(context);
							builder.setTitle(title).setMessage(context.getString(R.string.DatabaseCancelled)).setCancelable(false).setPositiveButton(context.getString(R.string.Ok), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									notifyStatus(status);
								}
							});
							AlertDialog alert = builder.create();
							alert.show();
							
							dialog.cancel();
						}
					}).setPositiveButton(context.getString(R.string.No), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();

						}
					});

			// 3. Get the AlertDialog from create()
			AlertDialog dialog = builder.create();

			dialog.show();
	}

	/**
	 * Shown when the server could not be reached in a run that is neither manual nor silent; it
	 * only informs and starts nothing.
	 */
	private void showFailure(Context context) {
		
		// 1. Instantiate an AlertDialog.Builder with its constructor
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		// 2. Chain together various setter methods to set the dialog
		// characteristics
		builder.setMessage(context.getString(R.string.DatabaseUpdateFailed, title)).setCancelable(false)
				.setNegativeButton(context.getString(R.string.Ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		// 3. Get the AlertDialog from create()
		AlertDialog dialog = builder.create();

		dialog.show();
	}

	/**
	 * Clears downloading, then takes one of three paths. Manual queues the download at once.
	 * Silent shows UpdatePromptDialog for this object, which needs an AppCompatActivity context,
	 * and any failure is swallowed. Otherwise an AlertDialog appears whose Yes queues the
	 * download.
	 */
	private void showUpdatePrompt(Context context) {
		downloading = false;
		if (manual) {
			enqueueDownload(context);
			return;
		}
		if (silent) {
			try {
				UpdatePromptDialog dialog = UpdatePromptDialog.newInstance(this);
				dialog.show(((AppCompatActivity) context).getSupportFragmentManager(), "DoYouWantToUpdateCatalogueDialogFragment");
			} catch (Exception e) {
			}
			return;

		}
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		// 2. Chain together various setter methods to set the dialog
		// characteristics
		builder.setMessage(context.getString(R.string.DatabaseUpdateNotNecessary, title)).setCancelable(false)
				.setPositiveButton(context.getString(R.string.Yes), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						enqueueDownload(context);
					}
				}).setNegativeButton(context.getString(R.string.No), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		// 3. Get the AlertDialog from create()
		AlertDialog dialog = builder.create();

		dialog.show();
	}

	public void onStatusChanged(int status) {
	}

	/**
	 * Returns when the auto-update preference for settingKey is false; otherwise it runs
	 * startDownload in silent mode, and the silent flag stays set for later calls.
	 */
	public void startAutoDownload(Context context) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		boolean autoUpdate = sharedPreferences.getBoolean(autoUpdateKey(settingKey), true);
		if (!autoUpdate)
			return;
		silent = true;
		startDownload(context);
	}

	/**
	 * Queues the request to targetFile and records its id, which the receiver and the timer use to
	 * pick out this download. downloading must be set before startProgressTimer, which returns at
	 * once while it is false.
	 */
	public void enqueueDownload(Context context) {
		
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(remoteUrl)).setTitle(title)
				.setDescription(context.getString(R.string.DownloadingFile, title)).setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
				.setDestinationUri(Uri.fromFile(targetFile))
				.setRequiresCharging(false).setAllowedOverMetered(true).setAllowedOverRoaming(true);
		downloading = true;
		ToastCompat.makeText(context, context.getString(R.string.DownloadingFile, title) , 1).show();
		DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		downloadId = downloadManager.enqueue(request); // the download id identifies the finished download later
		if (menuItem != null) menuItem.setProgressVisible(true);
		startProgressTimer(context);

	}

	/**
	 * Sets cancelled and stops the timer and the receiver; any queued DownloadManager entry is
	 * left as it is.
	 */
	public void abort(Context context) {
		cancelled = true;
		stopProgressTimer(context);
	}

	public String getDateKey() {
		return dateKey;
	}

	public int getTitleResId() {
		return titleResId;
	}

	public String getTitle() {
		return title;
	}

	public String getSettingKey() {
		return settingKey;
	}

	/** Marks the download as not done, for example when its archive could not be extracted. */
	public void markNotDone(Context context) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(successKey, false).commit();
	}

	public boolean isDownloading() {
		return downloading;
	}

	private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
			// The receiver hears every finished download on the device; only the id from
			// enqueueDownload is handled. Only the timer stops: the receiver stays registered for the next download
			// until the screen that registered it pauses.
			if (downloadId != id) return;
			if (progressTimer != null) progressTimer.cancel();

			if (menuItem != null) menuItem.setProgressVisible(false);
			downloading = false;
			File sourceFile = targetFile;
			File destFile = new File(localPath);
			// If the copy throws, the stack trace is printed and no preference, status or listener
			// is updated, though downloading is already false.
			try {
				copyFile(sourceFile, destFile);
				status = 1;
				SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
				SharedPreferences.Editor editor = preferences.edit();
				// Stores the version read by checkRemoteVersion, so the next check sees nothing
				// newer; without a versionUrl, remoteVersion keeps its previous value, 0 on a
				// fresh instance.
				editor.putLong(date2Key, remoteVersion);
				editor.putBoolean(successKey, true);
				editor.putLong(dateKey, System.currentTimeMillis());
				editor.commit();
				String message = context.getString(R.string.DatabaseUpdateSuccess, title) + "\n";
				ToastCompat.makeText(context, message, 1).show();
				saveLastUpdate(context);
				notifyStatus(status);
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
	};

	/**
	 * Registers for DownloadManager completion broadcasts and resumes polling if a download is
	 * still marked as running; any exception is ignored.
	 */
	public void startListening(Context context) {
		try {
			context.registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
			startProgressTimer(context);
		} catch (Exception e) {
		}

	}

	public void setLastUpdateKey(String lastUpdateKey) {
		this.lastUpdateKey = lastUpdateKey;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeFloat(unitDivisor);
		dest.writeInt(status);
		dest.writeString(localPath);
		dest.writeString(remoteUrl);
		dest.writeString(versionUrl);
		dest.writeString(settingKey);
		dest.writeString(date2Key);
		dest.writeString(successKey);
		dest.writeString(dateKey);
		dest.writeLong(remoteVersion);
		dest.writeByte((byte) (showResult ? 1 : 0));
		dest.writeString(title);
		dest.writeInt(titleResId);
		dest.writeFloat(expectedSize);
		dest.writeByte((byte) (cancelled ? 1 : 0));
		dest.writeByte((byte) (silent ? 1 : 0));
		dest.writeLong(downloadId);
		dest.writeSerializable(externalDir);
		dest.writeSerializable(targetFile);
		dest.writeByte((byte) (manual ? 1 : 0));
		dest.writeByte((byte) (reachable ? 1 : 0));
		dest.writeString(lastUpdateKey);
		dest.writeByte((byte) (downloading ? 1 : 0));
	}

	public FileDownloader setMenuItem(MenuItem menuItem) {
		this.menuItem = menuItem;
		return this;
	}

	public FileDownloader setStatusListener(StatusListener statusListener) {
		this.statusListener = statusListener;
		return this;
	}

	public FileDownloader setCompletionListener(StatusListener statusListener) {
		this.completionListener = statusListener;
		return this;
	}

	public FileDownloader setProgressListener(ProgressListener progressListener) {
		this.progressListener = progressListener;
		return this;
	}

	public interface StatusListener {
		void onStatus (int status);
	}
	
	public interface ProgressListener {
		void onProgress (int loaded, int total, int percent);
	}


	/**
	 * Sets silent as well as manual, so a manual run shows no offline dialog and, after the check,
	 * queues a download without prompting only when a newer version exists.
	 */
	public void setManual(boolean manual) {
		this.silent = manual;
		this.manual = manual;
	}

	/**
	 * A call while a download runs asks whether to cancel instead. Offline, only a non-silent run
	 * shows a dialog; online, cancelled is reset and UpdateCheckTask runs on the thread pool,
	 * keeping network work off the main thread.
	 */
	public void startDownload(final Context context) {
		Log.d("FileDownloader", "startDownload");
		if (downloading) {
			confirmCancel(context);
			return;
		}
		boolean internetAvailable = NetworkUtils.isNetworkAvailable(context);
		if (!internetAvailable && !silent) {
			String message = context.getString(R.string.NoInternet, title);
			showInfoDialog(R.string.NoInternetTitle, message, context);
			
		} else if (internetAvailable) {
			cancelled = false;
			(new UpdateCheckTask(context)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}

	}

	/**
	 * Polls every 100 ms from now on. It does nothing unless downloading is true, and any earlier
	 * timer is cancelled first so that only one polls.
	 */
	public void startProgressTimer(final Context context) {
		Log.d("timer", "startProgressListener " + downloading + " " +title);
		if (!downloading) return;
		if (progressTimer != null) progressTimer.cancel();
		final DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		progressTimer = new Timer();
		final int delay = 100; //milliseconds
		
		progressTimer.schedule(new TimerTask() {
			
			public void run() {
				Log.d("timer", "run "+downloading+ " "+title);
				
				if (!downloading) {
					
				} else {
					try {
					// An exception here is printed and falls through to cancel the timer. Examples
					// are an empty cursor once the entry is removed, or a context that is not an
					// Activity.
					DownloadManager.Query q = new DownloadManager.Query();
				    q.setFilterById(downloadId);
				    Cursor cursor = downloadManager.query(q);
				    cursor.moveToFirst();
				    int bytes_downloaded = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
				    int bytes_total = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
				    cursor.close();
				    // Example: 512000 of 2048000 bytes gives percent 25, and listeners receive 500
				    // and 2000, the byte counts divided by 1024 in integer steps.
				    int percent = (int)(bytes_downloaded*100.0/bytes_total);	
				    ((Activity) context).runOnUiThread(new Runnable() {
				        @Override
				        public void run() {
				        // Updates are skipped at 0 bytes and at 100 percent, so no final 100 comes
				        // from here; completion reaches listeners through notifyStatus instead.
				        if (bytes_downloaded>0 && downloading && percent<100) notifyProgress(bytes_downloaded/1024, bytes_total/1024, percent);
				        }
				    });
				    return;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Reached when downloading is false or the query failed, so the timer stops
				// itself.
				progressTimer.cancel();
			}} , 0, delay);
	}

	/**
	 * Cancels polling and unregisters the receiver; the exception thrown when the receiver is not
	 * registered is ignored, so a second call has no effect.
	 */
	public void stopProgressTimer(Context context) {
		
		try {
			if (progressTimer != null) progressTimer.cancel();
			context.unregisterReceiver(downloadReceiver);
			
		} catch (Exception e) {
		}
	}

	/**
	 * Runs the check on a worker thread and picks the next step on the main thread. The Boolean
	 * result means ask before downloading: it is true when showResult is set and nothing newer was
	 * found, and also when the check throws.
	 */
	class UpdateCheckTask extends AsyncTask<Void, String, Boolean> {

		private Context context;
		boolean available = false;

		public UpdateCheckTask(Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				if (versionUrl != null) available = checkRemoteVersion(context);
				else available = needsUpdate(context);
				return showResult && !available;
			} catch (Exception e) {
				return true;
			}

		}

		@Override
		protected void onPostExecute(final Boolean show) {
			// The order matters. A manual run with nothing newer stops here, and a silent run acts
			// only when something newer exists. After that, an unreachable server shows the
			// failure; otherwise the user is asked or the download is queued directly.
			if (manual && !available) return;
			if (silent) {
				if (available) showUpdatePrompt(context);
				return;
			}
			if (!reachable && !manual) {
				showFailure(context);
			} else {
				if (show) showUpdatePrompt(context);
				else enqueueDownload(context);
			}

		}

	}

	
}
