package com.sollazo.mobileobservatorypro.tools;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Loads solar data asynchronously in the background.
 */
public class SolarDataLoader {

    /**
     * Nested class holding solar data.
     */
    public class SolarData {
        /**
         * First numeric value parsed from the data.
         */
        public double primaryValue = -99.999f;

        /**
         * Second numeric value parsed from the data.
         */
        public double secondaryValue = -99.999f;

        /**
         * Text label parsed from the data.
         */
        public String label = "";

        /**
         * Default constructor.
         */
        SolarData() {

        }

        /**
         * Constructor that populates fields of the class.
         * @param primaryValue
         * @param secondaryValue
         * @param label
         */
        SolarData(final double primaryValue, final double secondaryValue, final String label) {
            this.primaryValue = primaryValue;
            this.secondaryValue = secondaryValue;
            this.label = label;
        }

        /**
         * Returns deep copy of solar data.
         * @return new SolarData object with same values
         */
        SolarData copy() {
            return new SolarData(primaryValue, secondaryValue, label);
        }
    }

    /**
     * Asynchronous task to load solar data.
     */
    protected class FetchSolarDataTask extends AsyncTask<Void, Void, SolarData> {
        @Override
        protected SolarData doInBackground(final Void... voids) {
            //Starting our solar data loading process
            fetchSolarData("http://solar.example/MobileObservatory/solardata.txt");

            //Blocking Thread until our solar data thread returns
            try {
                //Returning result from our solar data process to onPostExecute
                return solarDataFuture.get(10, TimeUnit.SECONDS);
            } catch (ExecutionException | InterruptedException | TimeoutException e) {
                //Exception might not be necessarily caused by error. Canceling our async task
                //would raise an InterruptException. No error appears in logs in this case.

                //Returning null if there could be no result from solar data process
                return null;
            }
        }

        @Override
        protected void onPostExecute(SolarData result) {
            //If our result is good, updating our class members
            if (result != null) {
                // A copy is stored so later changes to the background result cannot reach the
                // shared field.
                solarData = result.copy();
            } else {
                // A null field is passed to the callback, so receivers must treat null as failed
                // or cancelled.
                solarData = null;
            }
            //Execute callback
            notifyCallback();
        }
    }

    /**
     * Typed future for solar data objects.
     */
    Future<SolarData> solarDataFuture;

    /**
     * Feedback mechanism for loading solar data into the calling object.
     */
    private final SolarDataCallback callback;

    /**
     * Class-wide solar data object.
     */
    private SolarData solarData = new SolarData();

    /**
     * Currently running task.
     */
    private FetchSolarDataTask currentTask = null;

    /**
     * Callback interface
     */
    public interface SolarDataCallback {
        /**
         * Callback for updated solar data.
         * @param solarData
         */
        void onSolarDataReceived(SolarData solarData);
    }

    /**
     * Default constructor initializing the callback.
     * @param callback
     */
    public SolarDataLoader(final SolarDataCallback callback) {
        this.callback = callback;
    }

    /**
     * Starts downloading and parsing the solar data file in the background.
     *
     * @param url address of the solar data file
     */
    private void fetchSolarData(final String url) {
        solarDataFuture = executor.submit(new Callable<SolarData>() {
            @Override
            public SolarData call() {
                try{
                    SolarData localSolarData = new SolarData();
                    int count;
                    String data = "";

                    // Pre-open & catch & debug the url filehandle
                    URL urlObj = new URL(url);

                    // Open the connection
                    URLConnection conn = urlObj.openConnection();

                    // Setup a 3 second connection connectTimeout
                    conn.setConnectTimeout(3*1000);

                    // Setup a 2 second read timeout
                    conn.setReadTimeout(2*1000);

                    // Connect to the host...  this will timeout after 3 seconds
                    conn.connect();

                    // Create an input stream for reading incoming data
                    InputStream input = new BufferedInputStream(conn.getInputStream());

                    // Bytes are decoded in 200-byte chunks with the platform charset; a multibyte
                    // character split across chunks may decode wrongly.
                    byte buffer[] = new byte[200];

                    // Now, read the data, remember the count will include the newline character
                    // Append the data until there is no more data available
                    count = input.read(buffer);
                    // read returns -1 at end of stream; 0 only appends an empty string.
                    while (count >= 0) {

                        // Append a string from the data we read
                        data = data + new String(buffer, 0, count);

                        // Get some more data
                        count = input.read(buffer);
                    }
                    input.close();

                    //getting actual data
                    String[] localSolarString = data.split("\\s+");
                    //values are counted from the end of the data
                    if(localSolarString.length-12>=0 && localSolarString.length-13>=0 &&
                            localSolarString.length-8>=0) {
                        // A non-numeric token throws NumberFormatException, which is not an
                        // IOException and surfaces as an ExecutionException from get.
                        localSolarData.primaryValue = Double.parseDouble(localSolarString[localSolarString.length - 12]);
                        localSolarData.secondaryValue = Double.parseDouble(localSolarString[localSolarString.length - 13]);
                        localSolarData.label = localSolarString[localSolarString.length-8];
                    }
                    //returning default solar data if there are too few values
                    return localSolarData;

                } catch (IOException e) {
                    Log.d("exception", e.toString());
                    //returning null on a read error
                    return null;
                }
            }
        });
    }

    /**
     * Cancels any ongoing task and cancels calling async execution and task.
     */
    public void cancel() {
        if (solarDataFuture != null) {
            // Passing true interrupts the download thread if it is running.
            solarDataFuture.cancel(true);
        }
        if (currentTask != null) {
            currentTask.cancel(true);
        }
    }

    /**
     * Notifies callback with new data.
     */
    public void notifyCallback() {
        // Runs on the thread that called it; from onPostExecute that is the main thread.
        callback.onSolarDataReceived(solarData);
    }

    /**
     * Dispatches solar data task to background.
     */
    public void start() {
        // Every call creates a new task and replaces currentTask, so cancel only reaches the
        // latest one.
        currentTask = new FetchSolarDataTask();
        currentTask.execute();
    }

    /**
     * Cached thread pool.
     */
    final ExecutorService executor = Executors.newCachedThreadPool(Executors.defaultThreadFactory());

}
