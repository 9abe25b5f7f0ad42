/*
 * Copies an asset to the database path in three steps: stream the asset into a .part file next to
 * the target, delete the target's journal, WAL and shared-memory files and the old target, then
 * rename the .part file into place. getInstance lazily creates one shared instance, which keeps no
 * state between calls.
 */
package com.sollazo.mobileobservatorypro.tools;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies a prebuilt database shipped in the assets folder (same file name) into the app's
 * database folder, replacing any file already there.
 */
public class DatabaseCopier {

    private static DatabaseCopier instance = null;

    /**
     * Synchronized so that two threads calling at once get the same instance.
     */
    public static synchronized DatabaseCopier getInstance() {
        if (instance == null) {
            instance = new DatabaseCopier();
        }
        return instance;
    }

    /**
     * Returns whether the copy succeeded; a missing asset or a write error is logged and leaves
     * false.
     */
    public boolean copyDatabase(Context context, String databaseName) {
        File target = context.getDatabasePath(databaseName);
        File folder = target.getParentFile();
        // The result of mkdirs is ignored; a folder that cannot be made shows up as an IOException
        // when the .part file is opened.
        if (folder != null && !folder.exists()) folder.mkdirs();
        // Written under a temporary name first, so a failed copy never leaves a half file under
        // the real name.
        File partial = new File(target.getPath() + ".part");
        try (InputStream in = context.getAssets().open(databaseName);
             OutputStream out = new FileOutputStream(partial)) {
            byte[] buffer = new byte[8192];
            int read;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            Log.d("DatabaseCopier", "copy failed " + databaseName + ": " + e);
            partial.delete();
            return false;
        }
        // Journal files of an older copy would not match the new file.
        new File(target.getPath() + "-journal").delete();
        new File(target.getPath() + "-wal").delete();
        new File(target.getPath() + "-shm").delete();
        if (target.exists()) target.delete();
        // The result is that of the rename; on false the copied data stays in the .part file.
        return partial.renameTo(target);
    }
}
