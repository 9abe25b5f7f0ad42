package com.sollazo.mobileobservatorypro.tools;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.sollazo.mobileobservatorypro.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Utility functions for file IO.
 *
 */
public final class FileUtil {

    /**
     * Singleton constructor.
     */
    private FileUtil() {

    }

    /**
     * Singleton instance.
     */
    public static final FileUtil INSTANCE = new FileUtil();

    /**
     * Copy file source to this file destination location. Does nothing if either file is null.
     *
     * Source must exist.
     * @param src
     * @param dst
     * @throws IOException
     */
    public static void copyFile(final File src, final File dst) throws IOException {
        InputStream in;
        OutputStream out;

        // When either argument is null the method returns without touching the file system, so no
        // exception is raised.
        if (src != null && dst != null) {
            in = new FileInputStream(src);
            out = new FileOutputStream(dst);

            final byte[] buf = new byte[1024];
            int len;
            // Each pass copies up to 1024 bytes; a read returning 0 or -1 ends the loop.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            // If read or write throws, neither stream is closed here and the exception goes to the
            // caller.
            in.close();
            out.close();
        }
    }

    /**
     * Delete the the given file.
     * @param fileLocation
     */
    public static void deleteFile(final String fileLocation) {
        try {
            final File file = new File(fileLocation);
            if (file.exists()) {
                // The result of delete is ignored, so a file that cannot be removed stays in place
                // without any signal.
                file.delete();
            }
        } catch (final Exception ignored) {

        }
    }

    /**
     * Checks existence of a file.
     *
     * @param fileLocation string of file location
     * @return boolean indicating existence of file
     */
    public static boolean fileExists(final String fileLocation) {
        try {
            final File file = new File(fileLocation);
            // A null location throws inside the try and is reported as false, not as an exception.
            return file.exists();
        } catch (final Exception ignored) {
            return false;
        }
    }

    /**
     * Convenience method for accessing the internal file system via a standard Android context.
     *
     * @param context - android context (Activity)
     * @param fileName - given file (preferably truncated) without a file separator
     * @return absolute path of the file in the internal file system, or null if the file system
     * cannot be accessed
     */
    public static String getInternalFilePath(final Context context, final String fileName) {
        try {
            final File filesDir = context.getFilesDir();
            // The name is appended after a "/", so the caller must pass a bare name and not a
            // path.
            return filesDir.getAbsolutePath() + "/" + fileName;
        } catch (final Exception e) {
            // On failure the user sees a modal dialog and the method returns null, so callers must
            // handle null.
            final AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage( "Read/Write Error: cannot access the internal file system. " +
                    "Please contact the developer at developer@mail.example.")
                    .setCancelable(false).setNegativeButton(context.getString(R.string.Close),
                    InternalErrorListener.INSTANCE);
            final AlertDialog alert = builder.create();
            alert.show();
        }
        // Only reached when the try block threw, because the success path has already returned.
        return null;
    }

    /**
     * Convenience method to access external file by stripping away the file path.
     *
     * Note: Directories are not supported.
     * @param context
     * @param fileName
     * @return file in the external files directory, or null if it cannot be accessed
     */
    public static File getExternalFile(final Context context, final String fileName) {
        try {
            final File path = context.getExternalFilesDir(null);
            // Only the last path element of fileName is kept, so "a/b/c.txt" becomes c.txt in the
            // external files directory.
            final File file = new File(fileName);
            return new File(path, file.getName());
        } catch (final Exception e) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage("Read/Write Error: cannot access the public file system (SD card or " +
                    "external memory). Please contact the developer at developer@mail.example.")
                    .setCancelable(false).setNegativeButton(context.getString(R.string.Close),
                    ExternalErrorListener.INSTANCE);
            final AlertDialog alert = builder.create();
            alert.show();
        }
        return null;
    }

    /**
     * Convenience method to reading a List of Float-typed objects from an ObjectInputStream.
     *
     * @param is input stream
     * @return a list of floats or null if an exception has occurred
     */
    public static List<Float> readFloatList(final ObjectInputStream is) {
        // A partial list is never returned; any failure while reading turns the whole result into
        // null.
        List<Float> result = null;
        try {
            result = new ArrayList<>();
            // The length prefix written by writeFloatList must precede the values, or the element
            // count is misread.
            final int size = is.readInt();
            float item;
            for (int i = 0; i < size; i++) {
                item = is.readFloat();
                result.add(item);
            }
        } catch (final Exception ignored) {
            result = null;
        }
        return result;
    }

    /**
     * Convenience method to writing a List of Float-typed objects to an ObjectOutputStream.
     *
     * @param list filled float list to be saved
     * @param os output stream to be written to
     */
    public static void writeFloatList(final List<Float> list, final ObjectOutputStream os) {
        try {
            final int size = list.size();
            // The count is written first so readFloatList knows how many floats follow; errors are
            // silently dropped and may leave a half-written stream.
            os.writeInt(size);
            for (final float i : list) {
                os.writeFloat(i);
            }
        } catch (final Exception ignored) {
        }
    }

    /**
     * Convenience method to write a string to a text file in a standard Android context.
     *
     * @param context
     * @param fileName
     * @param data
     */
    public static void writeTextFile(final Context context, final String fileName, final String data) {
        try {
            // MODE_PRIVATE replaces any existing file of the same name in the app's private
            // storage.
            final OutputStreamWriter outputStreamWriter = new OutputStreamWriter(context.
                    openFileOutput(fileName, Context.MODE_PRIVATE));
            outputStreamWriter.write(data);
            // The writer is closed only on success; an exception from write leaves it open.
            outputStreamWriter.close();
        } catch (final IOException ignored) {
        }
    }

    /**
     * Wrapper class encapsulating the internal OnClickListener.
     */
    private static final class InternalErrorListener implements DialogInterface.OnClickListener {

        /**
         * Singleton constructor.
         */
        private InternalErrorListener() {

        }

        /**
         * Shared instance.
         */
        static final InternalErrorListener INSTANCE = new InternalErrorListener();

        @Override
        public void onClick(final DialogInterface dialog, final int which) {
            // Both listeners only cancel the dialog; nothing else happens after an access error.
            dialog.cancel();
        }
    }

    /**
     * Wrapper class encapsulating the external OnClickListener.
     */
    private static final class ExternalErrorListener implements DialogInterface.OnClickListener {

        /**
         * Singleton constructor.
         */
        private ExternalErrorListener() {

        }

        /**
         * Shared instance.
         */
        static final ExternalErrorListener INSTANCE = new ExternalErrorListener();

        @Override
        public void onClick(final DialogInterface dialog, final int which) {
            dialog.cancel();
        }
    }
}
