/*
 * Lists the main-menu entries, each tied to an icon drawable, and builds the drawable shown for an
 * entry. Only CelestialObjectInformationView is flagged to use a celestial image; for it
 * createDrawable picks an image by the object's type. Every other entry, and this one when given a
 * null object, gets its fixed icon.
 */
package com.sollazo.mobileobservatorypro.draw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;
import com.sollazo.mobileobservatorypro.tools.BitmapUtils;

import java.nio.IntBuffer;

public enum MainMenuItem
{
    SkyView(R.drawable.icon_sky_view),
    LiveMode(R.drawable.photo_icon_liveview),
    Planisphere(R.drawable.icon_planisphere),
    AugmentedSkyView(R.drawable.photo_icon_augmented),
    SolarSystem3D(R.drawable.icon_solarsystem3d),
    SolarSystem3DCardboard(R.drawable.photo_icon_solarsystem3d_cardboard),
    SkyViewCardboard(R.drawable.photo_icon_skyview_cardboard),
    Events(R.drawable.photo_icon_events),
    TonightsBest(R.drawable.photo_icon_tonightsbest),
    SolarEclipses(R.drawable.photo_icon_eclipse),
    SkyViewMoments(R.drawable.photo_icon_skyviewmoments),
    Database(R.drawable.photo_icon_object_database),
    FavoriteObjects(R.drawable.photo_icon_favorites),
    PopularObjects(R.drawable.photo_icon_popularobjects),
    SeenItList(R.drawable.photo_icon_seenit),
    HistoryList(R.drawable.photo_icon_previous),
    Sun(R.drawable.icon_sun),
    Moon(R.drawable.icon_moon),
    JupiterMoons(R.drawable.photo_icon_galileian_satellites),
    SaturnMoons(R.drawable.photo_icon_saturn_satellites),
    ISS(R.drawable.photo_icon_iss),
    ApparentDiameters(R.drawable.photo_icon_diameters),
    EarthDayNight(R.drawable.icon_earth_map),
    Twilight(R.drawable.photo_icon_twilight),
    Search(R.drawable.icon_search),
    Websites(R.drawable.photo_icon_websites),
    Downloads(R.drawable.icon_downloads),
    Notifications(R.drawable.photo_icon_notifications),
    Preferences(R.drawable.icon_settings),
    CurrentLocation(R.drawable.photo_icon_location),
    NightMode(R.drawable.photo_icon_nightmode),
    Rate(R.drawable.icon_rate),
    /**
     * The only constant built with the celestial-image flag; icon_moon is what it shows when no
     * object is passed.
     */
    CelestialObjectInformationView(R.drawable.icon_moon, true),
    ExcitingMoments(R.drawable.icon_exciting_moments),
    SkyViewPhoto(R.drawable.photo_icon_skyview),
    PlanispherePhoto(R.drawable.photo_icon_planisphere),
    SolarSystem3DPhoto(R.drawable.photo_icon_solarsystem3d),
    LunarEclipses(R.drawable.photo_icon_lunar_eclipse);

    /**
     * Drawable resource returned whenever no celestial image is drawn.
     */
    private int iconResId;
    private boolean useCelestialImage;

    /**
     * Constants with a single argument come here and get the flag false.
     */
    MainMenuItem(int _iconResId)
    {
        this(_iconResId, false);
    }

    private MainMenuItem(int _iconResId, boolean _useCelestialImage)
    {
        iconResId = _iconResId;
        useCelestialImage = _useCelestialImage;
    }

    /**
     * resultBitmap and intBuffer go straight to renderBitmap and matter only in that branch. Type
     * 0 uses the raw_sun drawable, cropped to a circle and colour-adjusted; types up to 9,
     * negative ones included, are rendered at 200 by 200; any higher type decodes the object's own
     * image resource for the given date. Each call returns a new BitmapDrawable.
     */
    public final Drawable createDrawable(Context context, CelestialObject celestialObject, DatePosition datePosition, Bitmap resultBitmap, IntBuffer intBuffer) {
        if (!useCelestialImage || celestialObject == null) {
            return ContextCompat.getDrawable(context, iconResId);
        }
        Bitmap bitmap = null;
        if (celestialObject.getType() == 0) {
            Bitmap decodeResource = BitmapUtils.decodeResource(context.getResources(), R.drawable.raw_sun);
            bitmap = BitmapEffects.applyColorMatrix(BitmapEffects.cropToCircle(decodeResource, 120.0f), 1.0f, 50.0f);
        } else if (celestialObject.getType() <= 9) {
            Bitmap bitmap2 = celestialObject.renderBitmap(context, datePosition, resultBitmap, intBuffer, 200, 200, 0.0f, 1.0f, true, false);
            bitmap = bitmap2;
        } else {
            bitmap = BitmapUtils.decodeResource(context.getResources(), celestialObject.getImageResource(datePosition, context));
        }
        return new BitmapDrawable(context.getResources(), bitmap);
    }

}
