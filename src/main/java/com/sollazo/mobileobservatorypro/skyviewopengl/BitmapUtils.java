/*
 * Loads a bitmap from a resource id through tools.BitmapUtils.decodeResourceWithOptions, using
 * default BitmapFactory.Options. Callers go through the shared companion instance, because
 * Companion's constructor is private.
 */
package com.sollazo.mobileobservatorypro.skyviewopengl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Loads resource bitmaps through tools.BitmapUtils with default decode options.
 */
public final class BitmapUtils {
    public static final class Companion {
        private Companion() {
        
        }
        public final Bitmap loadBitmap(final Context context,final int bitmapId) {
            // A fresh Options object per call, so decode settings from one load cannot carry over
            // to the next.
            final BitmapFactory.Options localBMFOptions = new BitmapFactory.Options();
            final Bitmap stars = com.sollazo.mobileobservatorypro.tools.BitmapUtils.decodeResourceWithOptions(context.getResources(), bitmapId, localBMFOptions);
            return stars;
        }

    }
    public static final Companion companion = new Companion();

}
