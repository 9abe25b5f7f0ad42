package com.sollazo.mobileobservatorypro;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.sollazo.mobileobservatorypro.tools.BitmapUtils;

public final class TextureHolder {

    private Bitmap bitmap;

    private String texturePath;

    /**
     * -1 means no resource is loaded. loadFile also resets the field to -1.
     */
    private int resourceId = -1;

    public final Bitmap getBitmap() {
        return bitmap;
    }

    public final void loadResource(final Context context, final int id) {
        // Decodes only when nothing is loaded or a different resource is asked for. Otherwise the
        // cached bitmap is reused.
        if (bitmap == null || resourceId != id) {

            try {

                // load bitmap without options and hope no out-of-memory
                // exception occurs
                bitmap = BitmapUtils.decodeResource(context.getResources(), id);

            } catch (OutOfMemoryError e) {

                // if out of memory occurs load it with options and try again
                final BitmapFactory.Options options = new BitmapFactory.Options();
                // A sample size of 2 halves width and height, so the decoded bitmap needs about a
                // quarter of the memory.
                options.inSampleSize = 2;
                bitmap = BitmapUtils.decodeResourceWithOptions(context.getResources(), id, options);
            }

        }

        // Set on every call, including calls that reuse the cached bitmap.
        bitmap.setHasAlpha(true);

        resourceId = id;
        // Clearing the path makes a later loadFile call see a mismatch and decode again.
        texturePath = "";
    }

    public final void loadFile(final Context context, final String textureFilePath) {
        // A null texturePath makes the comparison false, so a file is decoded again only when
        // bitmap is null.
        if (bitmap == null || (texturePath != null && !texturePath.equals(textureFilePath))) {

            try {

                // load bitmap without options and hope no out-of-memory
                // exception occurs
                bitmap = BitmapFactory.decodeFile(context.getFileStreamPath(textureFilePath).toString());

            } catch (OutOfMemoryError e) {

                // if out of memory occurs load it with options and try again
                final BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 2;
                // If decodeFile still fails it returns null, and the setHasAlpha call below then
                // throws.
                bitmap = BitmapFactory.decodeFile(context.getFileStreamPath(textureFilePath).toString(), options);
            }

        }

        bitmap.setHasAlpha(true);

        texturePath = textureFilePath;
        resourceId = -1;
    }
}
