package com.sollazo.mobileobservatorypro.database;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.preference.PreferenceManager;

import com.sollazo.mobileobservatorypro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The satellite catalogue download (as the downloads menu sets it up): the file is handed to the system's download
 * manager, and once the download is reported complete it is moved to where the app reads it.
 */
@RunWith(RobolectricTestRunner.class)
public class FileDownloaderTest {

    @Test
    public void satelliteCatalogueIsEnqueuedThenInstalledWhenTheDownloadCompletes() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String localPath = SatelliteFileLoader.getSatelliteFilePath(activity);
        FileDownloader downloader = new FileDownloader(activity, localPath, "https://files.example/MobileObservatory/norad_visual.txt",
                null, R.string.ArtificialSatellites, "ArtificialSatellites", true, 1f);
        downloader.setManual(true);
        downloader.setLastUpdateKey("ArtificialSatelliteDateVisual");
        AtomicInteger status = new AtomicInteger();
        downloader.setCompletionListener(status::set);
        downloader.startListening(activity);
        downloader.startAutoDownload(activity);

        ShadowDownloadManager downloads = shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
        for (int i = 0; i < 100 && downloads.getRequestCount() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, downloads.getRequestCount());
        long id = downloads.getRequest(0) != null ? 0 : 1;
        DownloadManager.Request request = downloads.getRequest(id);
        assertEquals("https://files.example/MobileObservatory/norad_visual.txt", shadowOf(request).getUri().toString());

        // The system downloads the file to the request's destination and reports it complete.
        byte[] tle = "ISS (ZARYA)\n1 25544U 98067A   24173.50000000  .00016717  00000-0  10270-3 0  9005\n"
                .getBytes(StandardCharsets.US_ASCII);
        Files.write(new File(shadowOf(request).getDestination().getPath()).toPath(), tle);
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();

        assertArrayEquals(tle, Files.readAllBytes(new File(localPath).toPath()));
        assertEquals(1, status.get());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean(FileDownloader.successKey("ArtificialSatellites"), false));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getLong("ArtificialSatelliteDateVisual", 0) > 0);
    }
}
