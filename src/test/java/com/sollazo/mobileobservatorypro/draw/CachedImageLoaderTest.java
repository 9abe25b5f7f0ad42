/*
 * Checks that CachedImageLoader fetches a solar image from a local StubFileServer and delivers a
 * file path with the served bytes. A later non-forced call must deliver the image again with the
 * server closed. An image the server lacks must give a null path. The callback of a retrieval
 * cancelled before another one starts must be dropped. The server listens on the port in the
 * http.proxyPort system property and serves the temporary folder.
 */
package com.sollazo.mobileobservatorypro.draw;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sollazo.mobileobservatorypro.astronomy.SolarImageType;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import stubserver.StubFileServer;

/** The Sun images come from the solar-image server (here the stand-in in stubs/server) and are cached. */
@RunWith(RobolectricTestRunner.class)
public class CachedImageLoaderTest {
    /**
     * The root of the served files, which the server maps request paths onto.
     */
    @Rule
    public TemporaryFolder served = new TemporaryFolder();

    /**
     * Starts a retrieval and polls up to 100 times, 50 ms apart (about 5 s), idling the main
     * looper each time so a callback posted there can run. "pending" means no callback has arrived
     * yet; a null path also ends the wait. If nothing arrived, "pending" is returned.
     */
    private String load(CachedImageLoader loader, boolean forceReload) throws InterruptedException {
        AtomicReference<String> path = new AtomicReference<>("pending");
        loader.retrieveImageAsync(forceReload, path::set);
        for (int i = 0; i < 100 && "pending".equals(path.get()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return path.get();
    }

    @Test
    public void downloadsTheSunImageOnceThenServesItFromTheCache() throws Exception {
        byte[] image = "sun image bytes".getBytes(StandardCharsets.US_ASCII);
        // The visible image is served from this path under the root, so the file is written there.
        File file = new File(served.getRoot(), "MobileObservatory/sunVisualHiRes.jpg");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), image);
        CachedImageLoader loader = new CachedImageLoader(RuntimeEnvironment.getApplication())
                .setImageSource(SolarImageType.SDOVisible);

        // The server closes at the end of the try block, before the second, non-forced load.
        try (StubFileServer server = new StubFileServer(Integer.getInteger("http.proxyPort"), served.getRoot())) {
            assertArrayEquals(image, Files.readAllBytes(new File(load(loader, true)).toPath()));
        }
        // The server is gone: a fresh cached copy is still delivered.
        assertArrayEquals(image, Files.readAllBytes(new File(load(loader, false)).toPath()));
    }

    @Test
    public void anImageTheServerDoesNotHaveGivesNoPath() throws Exception {
        CachedImageLoader loader = new CachedImageLoader(RuntimeEnvironment.getApplication())
                .setImageSource(SolarImageType.SDOXRay);
        try (StubFileServer server = new StubFileServer(Integer.getInteger("http.proxyPort"), served.getRoot())) {
            // The root holds no file for the X-ray type, so the forced download must deliver null.
            assertNull(load(loader, true));
        }
    }

    @Test
    public void aCancelledRetrievalStaysCancelledWhenTheLoaderStartsAnother() throws Exception {
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), SolarImageType.SDOVisible.getFullFileName());
        // A cached copy is written beforehand, so a non-forced retrieval can deliver without any
        // server.
        Files.write(cached.toPath(), "cached sun image".getBytes(StandardCharsets.US_ASCII));
        CachedImageLoader loader = new CachedImageLoader(RuntimeEnvironment.getApplication())
                .setImageSource(SolarImageType.SDOVisible);
        List<String> delivered = new ArrayList<>();
        // Both retrievals are started before the looper runs. Only the second callback may fire,
        // even though the cancelled one was queued first on the same loader.
        loader.retrieveImageAsync(false, path -> delivered.add("cancelled"));
        loader.cancel();
        loader.retrieveImageAsync(false, path -> delivered.add("current"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("current"), delivered);
    }
}
