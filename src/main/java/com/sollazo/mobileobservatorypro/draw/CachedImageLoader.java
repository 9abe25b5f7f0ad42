package com.sollazo.mobileobservatorypro.draw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;

import com.sollazo.mobileobservatorypro.astronomy.SolarImageType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the image of a SolarImageType into the app's cache folder and hands its path to a
 * listener on the main thread. A cached file younger than the maximum age is used without a
 * download; when a download fails the older cached file, if any, is handed out instead.
 */
public class CachedImageLoader {

	public interface OnImageReadyListener {
		/** path of the image file, or null when there is none. */
		void onImageReady(String path);
	}

	private final Context context;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private SolarImageType imageSource;
	private float maxAgeHours = 1.0f;
	/** Largest side in pixels of the stored image; 0 keeps the downloaded size. */
	private int targetSize = 0;
	/** Counts the calls of cancel; a retrieval started before the latest cancel is cancelled. */
	private volatile int cancelCount = 0;

	public CachedImageLoader(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public CachedImageLoader setImageSource(SolarImageType imageSource) {
		this.imageSource = imageSource;
		return this;
	}

	public CachedImageLoader setMaxAgeHours(float maxAgeHours) {
		this.maxAgeHours = maxAgeHours;
		return this;
	}

	public CachedImageLoader setTargetSize(int targetSize) {
		this.targetSize = targetSize;
		return this;
	}

	/** After cancel the listener of a running retrieval is no longer called. */
	public void cancel() {
		cancelCount++;
	}

	public void load(boolean forceReload, OnImageReadyListener listener) {
		retrieveImageAsync(forceReload, listener);
	}

	public void retrieveImageAsync(boolean forceReload, OnImageReadyListener listener) {
		retrieveImageWithProgress(null, forceReload, listener);
	}

	/**
	 * The progress bar, if given, is shown while a download runs and hidden when it ends.
	 */
	public void retrieveImageWithProgress(final ProgressBar progressBar, final boolean forceReload,
			final OnImageReadyListener listener) {
		final int retrieval = cancelCount;
		if (imageSource == null) {
			deliver(listener, null, progressBar, retrieval);
			return;
		}
		final File file = getCacheFile();
		if (!forceReload && isFresh(file)) {
			deliver(listener, file.getAbsolutePath(), progressBar, retrieval);
			return;
		}
		if (progressBar != null)
			progressBar.setVisibility(View.VISIBLE);
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean loaded = download(getSourceUrl(), file, retrieval);
				deliver(listener, loaded || file.exists() ? file.getAbsolutePath() : null, progressBar, retrieval);
			}
		}, "CachedImageLoader").start();
	}

	private boolean useThumbnail() {
		return targetSize > 0 && imageSource.getThumbnailUrl() != null;
	}

	private String getSourceUrl() {
		return useThumbnail() ? imageSource.getThumbnailUrl() : imageSource.getFullUrl();
	}

	private File getCacheFile() {
		String name = useThumbnail() ? imageSource.getThumbnailFileName() : imageSource.getFullFileName();
		return new File(context.getCacheDir(), name);
	}

	private boolean isFresh(File file) {
		if (!file.exists() || file.length() == 0)
			return false;
		long ageMillis = System.currentTimeMillis() - file.lastModified();
		return ageMillis < (long) (maxAgeHours * 3600000.0);
	}

	/** Downloads url into a temporary file of this thread's own, scales it to targetSize, then replaces file. */
	private boolean download(String url, File file, int retrieval) {
		File temp = new File(file.getParentFile(), file.getName() + "." + Thread.currentThread().getId() + ".part");
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				return false;
			try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
				byte[] buffer = new byte[16384];
				int n;
				while ((n = in.read(buffer)) > 0) {
					if (retrieval != cancelCount)
						return false;
					out.write(buffer, 0, n);
				}
			}
			if (targetSize > 0)
				scaleDown(temp);
			return temp.renameTo(file);
		} catch (Exception e) {
			return false;
		} finally {
			if (connection != null)
				connection.disconnect();
			if (temp.exists())
				temp.delete();
		}
	}

	private void scaleDown(File image) throws Exception {
		Bitmap bitmap = BitmapFactory.decodeFile(image.getAbsolutePath());
		if (bitmap == null)
			return;
		int largest = Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (largest <= targetSize)
			return;
		float factor = targetSize / (float) largest;
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * factor)),
				Math.max(1, Math.round(bitmap.getHeight() * factor)), true);
		Bitmap.CompressFormat format = useThumbnail() ? imageSource.getThumbnailFormat() : imageSource.getFullFormat();
		try (OutputStream out = new FileOutputStream(image)) {
			scaled.compress(format != null ? format : Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	private void deliver(final OnImageReadyListener listener, final String path, final ProgressBar progressBar,
			final int retrieval) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (progressBar != null)
					progressBar.setVisibility(View.GONE);
				if (retrieval == cancelCount && listener != null)
					listener.onImageReady(path);
			}
		});
	}
}
