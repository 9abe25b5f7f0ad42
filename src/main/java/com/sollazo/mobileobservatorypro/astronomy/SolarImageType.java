/*
 * Enumerates the solar and aurora images the solar screen can show. Each constant fixes nine
 * values: a thumbnail URL and file name, a full-size URL and file name, a compression format for
 * the thumbnail and one for the full image, title and subtitle string resources, and a scale
 * factor. The constructor only stores these values, and every getter returns one of them
 * unchanged. Adding an image therefore means adding one constant with all nine arguments in the
 * constructor's order: thumbnail values first, then full-size, then formats, resources and scale.
 */
package com.sollazo.mobileobservatorypro.astronomy;

import android.graphics.Bitmap;

import com.sollazo.mobileobservatorypro.R;

/**
 * Class describing the different solar image types available in the Solar screen.
 * Each one contains appropriate labels, urls, filenames, etc.
 */
public enum SolarImageType {
    /**
     * Visible-light image; its title and subtitle resources are also used by SDOContinuum.
     */
    SDOVisible( "http://solar.example/MobileObservatory/sunVisual.jpg",
            "sunVisual.jpg",
            "http://solar.example/MobileObservatory/sunVisualHiRes.jpg",
            "sunVisualHiRes.jpg",
            Bitmap.CompressFormat.JPEG,
            Bitmap.CompressFormat.JPEG,
            R.string.SunVisible,
            R.string.SunVisibleSubTitle,
            1.0f ),
    SDOXRay( "http://solar.example/MobileObservatory/sunXRay.png",
            "sunXRay.png",
            "http://solar.example/MobileObservatory/sunXRayHiRes.png",
            "sunXRayHiRes.png",
            Bitmap.CompressFormat.JPEG,
            Bitmap.CompressFormat.JPEG,
            R.string.SunXRay,
            R.string.SunXRaySubTitle,
            1.0f ),
    StereoA( "http://solar.example/MobileObservatory/sunSTEREOA.jpg",
            "sunSTEREOA.jpg",
            "http://solar.example/MobileObservatory/sunSTEREOAHiRes.jpg",
            "sunSTEREOAHiRes.jpg",
            Bitmap.CompressFormat.JPEG,
            Bitmap.CompressFormat.JPEG,
            R.string.SunStereoA,
            R.string.SunStereoASubTitle,
            1.0f ),
    LASCOC2( "http://solar.example/MobileObservatory/sunLascoC2.jpg",
            "sunLascoC2.jpg",
            "http://solar.example/MobileObservatory/sunLascoC2HiRes.jpg",
            "sunLascoC2HiRes.jpg",
            Bitmap.CompressFormat.JPEG,
            Bitmap.CompressFormat.JPEG,
            R.string.LascoC2,
            R.string.SunLascoc2SubTitle,
            1.0f ),
    LASCOC3( "http://solar.example/MobileObservatory/sunLascoC3.jpg",
            "sunLascoC3.jpg",
            "http://solar.example/MobileObservatory/sunLascoC3HiRes.jpg",
            "sunLascoC3HiRes.jpg",
            Bitmap.CompressFormat.JPEG,
            Bitmap.CompressFormat.JPEG,
            R.string.LascoC3,
            R.string.SunLascoc3SubTitle,
            1.0f ),
    /**
     * Sunspot diagram, one of two constants that give PNG for both formats.
     */
    SunspotDiagram( "http://solar.example/MobileObservatory/sunSpots.png",
            "sunSpots.png",
            "http://solar.example/MobileObservatory/sunSpotsHiRes.png",
            "sunSpotsHiRes.png",
            Bitmap.CompressFormat.PNG,
            Bitmap.CompressFormat.PNG,
            R.string.SunSpots,
            R.string.SunSunspotTimeseriesSubTitle,
            1.0f ),
    /**
     * XRay diagram, the only constant with a scale other than 1.0; it uses 0.1.
     */
    XRayDiagram( "http://solar.example/MobileObservatory/sunXRayData.gif",
            "sunXRayData.gif",
            "http://solar.example/MobileObservatory/sunXRayDataHiRes.gif",
            "sunXRayDataHiRes.gif",
            Bitmap.CompressFormat.PNG,
            Bitmap.CompressFormat.PNG,
            R.string.SunXRayData,
            R.string.SunXRayTimeseriesSubTitle,
            0.1f ),
    SDOMagnetogram( "http://solar.example/MobileObservatory/sunMagnetogram.jpg",
            "sunMagnetogram.jpg",
            "http://solar.example/MobileObservatory/sunMagnetogramHiRes.jpg",
            "sunMagnetogramHiRes.jpg",
            Bitmap.CompressFormat.JPEG,
            Bitmap.CompressFormat.JPEG,
            R.string.SunMagnetogram,
            R.string.SunMagnetogramSubTitle,
            1.0f ),
    /**
     * Uses the same title and subtitle resources as SDOVisible, so the two show identical labels
     * and differ only in URLs and file names.
     */
    SDOContinuum( "http://solar.example/MobileObservatory/sunContinuum.jpg",
            "sunContinuum.jpg",
            "http://solar.example/MobileObservatory/sunContinuumHiRes.jpg",
            "sunContinuumHiRes.jpg",
            Bitmap.CompressFormat.JPEG,
            Bitmap.CompressFormat.JPEG,
            R.string.SunVisible,
            R.string.SunVisibleSubTitle,
            1.0f ),
    /**
     * Aurora oval image, listed with the solar images and built the same way.
     */
    AuroralOval( "http://solar.example/MobileObservatory/auroraOval.jpg",
            "auroraOval.jpg",
            "http://solar.example/MobileObservatory/auroraOvalHiRes.jpg",
            "auroraOvalHiRes.jpg",
            Bitmap.CompressFormat.JPEG,
            Bitmap.CompressFormat.JPEG,
            R.string.AuroraNH,
            R.string.AuroraNHSubTitle,
            1.0f ),
    /**
     * The semicolon closes the constant list; new constants must go above it.
     */
    ;

    /**
     * Set from the constructor's url and fileName parameters, which are the thumbnail values
     * despite their names.
     */
    private final String thumbnailUrl;
    private final String thumbnailFileName;
    private final String fullUrl;
    private final String fullFileName;
    /**
     * The compression format is given apart from the file name, so its extension does not decide
     * it.
     */
    private final Bitmap.CompressFormat thumbnailFormat;
    private final Bitmap.CompressFormat fullFormat;
    private final int titleRes;
    private final int subtitleRes;
    /**
     * Factor read through getScale; 1.0 for all constants except XRayDiagram, where it is 0.1.
     */
    private final float scale;

    /**
     * Arguments are stored in the order given, so swapping the thumbnail and full-size pairs here
     * would swap them for every constant.
     */
    SolarImageType( final String url,
                    final String fileName,
                    final String fullUrl,
                    final String fullFileName,
                    final Bitmap.CompressFormat thumbnailFormat,
                    final Bitmap.CompressFormat fullFormat,
                    final int titleRes,
                    final int subtitleRes,
                    final float scale ) {
        this.thumbnailUrl = url;
        this.thumbnailFileName = fileName;
        this.fullUrl = fullUrl;
        this.fullFileName = fullFileName;
        this.thumbnailFormat = thumbnailFormat;
        this.fullFormat = fullFormat;
        this.titleRes = titleRes;
        this.subtitleRes = subtitleRes;
        this.scale = scale;
    }

    /**
     * The full-size format and the thumbnail format below are separate values, but every constant
     * passes the same format twice.
     */
    public final Bitmap.CompressFormat getFullFormat() {
        return fullFormat;
    }

    public final Bitmap.CompressFormat getThumbnailFormat() {
        return thumbnailFormat;
    }

    public final int getSubtitleRes() {
        return subtitleRes;
    }

    public final float getScale() {
        return scale;
    }

    public final String getFullFileName() {
        return fullFileName;
    }

    public final String getFullUrl() {
        return fullUrl;
    }

    /**
     * Title and subtitle are string resource ids, resolved by the caller.
     */
    public final int getTitleRes() {
        return titleRes;
    }

    public final String getThumbnailFileName() {
        return thumbnailFileName;
    }

    public final String getThumbnailUrl() {
        return thumbnailUrl;
    }
};
