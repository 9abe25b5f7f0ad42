package com.sollazo.mobileobservatorypro.tools;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtils {

    /**
     * For example, 4000x3000 with a 500x500 request gives halves 2000 and 1500, and doubling stops
     * at 4, giving 1000x750, which is still at least the requested size.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // An image already within the requested size is decoded at full resolution.
        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and
            // keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    public static Bitmap decodeSampledResource(Resources res, int resId, int reqWidth, int reqHeight) {

        // First decode with inJustDecodeBounds=true to check dimensions
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the bounds into outWidth and outHeight, without allocating
        // pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    public static int getResourceWidth(Context context, int resourceID) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), resourceID, options);
        // Reports the raw bounds width, without any sampling applied.
        return options.outWidth;
    }
	
	public static Bitmap decodeResourceWithOptions(final Resources resources, final int id, BitmapFactory.Options opts) {
		// Overrides any inSampleSize set by the caller, so the decode is always at full
		// resolution.
		opts.inSampleSize = 1;
		return BitmapFactory.decodeResource(resources, id, opts);
	}
	
	public static Bitmap decodeResource(final Resources resources, final int id) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 1;
		return BitmapFactory.decodeResource(resources, id, options);
	}

	/**
	 * Decodes with the caller's options as given, so a sample size or config set by the caller
	 * (for example 1/8 size, alpha only) is kept.
	 */
	public static Bitmap loadBitmap(final Resources resources, final int id, BitmapFactory.Options opts) {
		return BitmapFactory.decodeResource(resources, id, opts);
	}
}
