/*
 * Presents a MeteorShower catalog entry as a CelestialObject fixed at the shower's RA and Dec:
 * every position method builds new Coordinates from those two values and ignores the date. The
 * date matters only for the active or inactive message from isActiveOn and for the dates formatted
 * in fillInfoRows. Distance, radius, altitude and magnitude answer with constants, and the block
 * at the end satisfies the remaining CelestialObject members by forwarding to this class's own
 * getters.
 */
package com.sollazo.mobileobservatorypro.astronomy;

import android.content.Context;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.ObjectCoordinatesManager;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.SkyFormatter;
import com.sollazo.mobileobservatorypro.SkyTimeFormatter;
import com.sollazo.mobileobservatorypro.activities.CelestialPageFactory.ObjectCategory;
import com.sollazo.mobileobservatorypro.callbacks.DisplayInfo;
import com.sollazo.mobileobservatorypro.callbacks.TextOutput;
import com.sollazo.mobileobservatorypro.database.StarDatabaseHelper;

public class MeteorShower2 extends CelestialObject {
    private final double offset;
    private MeteorShower shower;

    /**
     * Backs copy(); offset is set to 0 and the shower field takes the result of the other object's
     * shower copy().
     */
    private MeteorShower2( MeteorShower2 other) {
        super(other);
        this.offset = 0.0d;
        try {
            this.shower = other.shower.copy();
        } catch ( Exception e) {
        }
    }

    public MeteorShower2( CatalogObject catalogObject) {
        super(catalogObject.getDesignation());
        this.offset = 0.0d;
        // The cast throws ClassCastException when the catalog object is not a MeteorShower.
        this.shower = ( MeteorShower) catalogObject;
    }

    @Override
    public SpannableString getVisibilityStatus( Context context,  DatePosition date) {
        getPosition(date);
        // Picks the active or inactive string resource for date and fills the object's name in as
        // its format argument.
        String html = this.shower.isActiveOn(date) ? context.getString(R.string.areCurrentlyActive, new Object[]{getName(context)}) : context.getString(R.string.areCurrentlyNotActive, new Object[]{getName(context)});
        return new SpannableString(Html.fromHtml(html));
    }

    @Override
    public String getName( Context context) {
        return this.shower.getShortName();
    }

    @Override
    public MeteorShower2 copy() {
        return new MeteorShower2(this);
    }

    @Override
    public Symbol getObjectType() {
        return Symbol.MeteorShower;
    }

    @Override
    public void fillInfoRows( Context context,  TextOutput row,  DatePosition date) {
        row.clearText();
        String minName = StarDatabaseHelper.Companion.getConstellationOf(context, this).getEnglishName();
        row.replaceHtml(0, Html.fromHtml(getName(context) + " (" + minName + ")"));
        // Row 1 formats the shower's getOffset value as a per-hour rate under the ZHR label.
        row.replaceHtml(1, Html.fromHtml(context.getString(R.string.ZHR) + " " + SkyFormatter.formatPerHour(context, this.shower.getOffset())));
        SkyTimeFormatter formatter = SkyTimeFormatter.getInstance(context, date);
        // Start, end and maximum dates come from the descriptor's getInfoEntry, getLink and
        // getParent entries; rows 2 and 3 show them as "start - end" and "Max date".
        String jms = formatter.formatDateOnly(getDescriptor().getInfoEntry().getDateTime());
        String jme = formatter.formatDateOnly(getDescriptor().getLink().getDateTime());
        String jmax = formatter.formatDateOnly(getDescriptor().getParent().getDateTime());
        row.replaceHtml(2, Html.fromHtml(jms + " - " + jme));
        row.replaceHtml(3, Html.fromHtml(context.getString(R.string.Max) + " " + jmax));
        Spanned rdStr = SkyFormatter.formatRaDec(getPositionFor(date).toDegrees());
        getMagnitude();
        row.replaceHtml(4, rdStr);
        Coordinates point = new Coordinates();
        CelestialMath.computePositionFromPoint(date, getPosition(date), point, ObjectCoordinatesManager.fallbackRenderer);
        // Row 5 joins the horizontal position from the fallback renderer with rise and set times,
        // using the date's daylight-saving flag.
        row.replaceHtml(5, Html.fromHtml(SkyFormatter.formatAzAltHtml(point.toDegrees()) + SkyFormatter.formatRiseSetTimes(context,  computeRiseEvent(date),  computeSetEvent(date), date.isDaylightSaving())));
    }

    @Override
    public float getMagnitudeLimit( DisplayInfo displayInfo) {
        return 0.0f;
    }

    @Override
    public String getDescription( Context context) {
        return this.shower.getShortName();
    }

    /** Meteor showers sort after the catalog categories (stars 100, deep sky 200), like their ID60 prefix. */
    @Override
    public int getCategory() {
        return 600;
    }

    @Override
    public ObjectCategory getObjectKind() {
        return ObjectCategory.MeteorShower;
    }

    @Override
    public CatalogObject getDescriptor() {
        return this.shower;
    }

    @Override
    public int getIconResource( Context context) {
        return R.drawable.icon_meteorshowers;
    }

    @Override
    public byte getKind() {
        return ( byte) 0;
    }

    @Override
    public String getSummary( Context context) {
        return getDescriptor().getShortName();
    }

    @Override
    public Coordinates getRawPosition() {
        // Each call returns a new Coordinates, so callers may change it without affecting the
        // shower; getPosition and getPositionFor do the same.
        return new Coordinates(this.shower.getRa(), this.shower.getDec());
    }

    @Override
    public Coordinates getPosition( DatePosition date) {
        return new Coordinates(this.shower.getRa(), this.shower.getDec());
    }

    @Override
    public double getEarthDistance() {
        return 0.0d;
    }

    @Override
    public void updatePosition( DatePosition date,  Coordinates point) {
        // Writes the fixed direction into the caller's point; date is not used.
        point.setDirection(this.shower.getRa(), this.shower.getDec());
    }

    @Override
    public double getAltitude() {
        // Fixed value returned whatever the date or observer, like the -99 magnitude below.
        return -999.0d;
    }

    @Override
    public double getRadius() {
        return 0.0d;
    }

    @Override
    public float getMagnitude() {
        return -99.0f;
    }

    @Override
    public double getDiameterFactor( double jdd) {
        return 0.0d;
    }

    @Override
    public String getShortName( Context context) {
        return getName(context);
    }

    @Override
    public Coordinates getPositionFor( DatePosition date) {
        return new Coordinates(this.shower.getRa(), this.shower.getDec());
    }

    @Override
    public double getRefractionAngle() {
        return 0.0d;
    }

    @Override
    public int getPriority() {
        return 300;
    }

    // The members CelestialObject asks for, answered by the ones this class has under other names.

    @Override
    public byte getType() {
        return getKind();
    }

    @Override
    public double getObserverLatitude() {
        // Returns 0, by way of getRefractionAngle.
        return getRefractionAngle();
    }

    @Override
    public float getMagnitudeAt( DisplayInfo info) {
        return getMagnitudeLimit(info);
    }

    @Override
    public String getDetailText( Context context) {
        return getSummary(context);
    }

    @Override
    public String getDisplayName( Context context) {
        return getName(context);
    }

    @Override
    public ObjectCategory getDetailsScreen() {
        return getObjectKind();
    }
}
