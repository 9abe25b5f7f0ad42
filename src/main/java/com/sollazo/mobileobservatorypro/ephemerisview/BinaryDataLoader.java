/*
 * Builds a BinaryData summary of a star's double-star entries. load asks StarDatabaseHelper for
 * the entries and counts distinct values among them in two passes, first over entries matched to
 * the star and then over all of them. From those counts it picks a localized description and
 * copies three fields of the first entry. The result lives in this.result and is reused.
 * updateTime calls load only while there is no result, so the data is computed once per loader,
 * and BinaryStarView then reads the counts, description and components from it.
 */
package com.sollazo.mobileobservatorypro.ephemerisview;

import android.content.Context;
import android.text.Html;
import android.util.ArraySet;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;
import com.sollazo.mobileobservatorypro.astronomy.StarObject2;
import com.sollazo.mobileobservatorypro.callbacks.DatePositionModel;
import com.sollazo.mobileobservatorypro.database.SatelliteDisplayData;
import com.sollazo.mobileobservatorypro.database.StarDatabaseHelper;

import java.util.ArrayList;
import java.util.Iterator;

public class BinaryDataLoader extends EphemerisDataLoader<BinaryDataLoader.BinaryData> {

    /**
     * Filled by load. firstName, firstAngle and firstValue are only set when components is
     * non-empty; otherwise they keep their earlier or default values.
     */
    public class BinaryData extends EphemerisData {
        public int componentCount;
        public int distinctCount;
        public float firstAngle;
        public String firstName;
        public float firstValue;
        public ArrayList<SatelliteDisplayData> components;
        public String description;
        public int physicalCount;
    }

    public BinaryDataLoader(Context context, CelestialObject celestialObject, DatePositionModel datePositionModel) {
        super(context, celestialObject, datePositionModel);
    }

    @Override
    public void load() {
        if (this.result == null) {
            this.result = new BinaryData();
        }
        // this.site must be a StarObject2, or the cast throws ClassCastException before anything
        // is loaded.
        StarObject2 starObject2 = (StarObject2) this.site;
        // Set when at least one entry matches the star in the first pass, and chooses between the
        // physical and non-physical description strings.
        boolean physical = false;
        ((BinaryData) this.result).components = StarDatabaseHelper.Companion.getInstance(this.context).getDoubleStarsForStar(starObject2);
        ((BinaryData) this.result).physicalCount = 0;
        // Distinct magnitudes count the component stars; -99.999 marks a missing magnitude.
        ArraySet<Float> arraySet = new ArraySet<>();
        // First pass: only visible entries whose hourOfPass, minuteOfPass or secondOfPass equals
        // the star's HIP, HD or HR number contribute, and the set size becomes physicalCount.
        // Azimuth and elevation share one set, so equal values count once; an entry with azimuth
        // 5.1 and elevation 5.1 adds a single element.
        Iterator<SatelliteDisplayData> connectionHelper = ((BinaryData) this.result).components.iterator();
        while (connectionHelper.hasNext()) {
            SatelliteDisplayData satelliteDisplayData = connectionHelper.next();
            if (satelliteDisplayData.isVisible() && (satelliteDisplayData.getHourOfPass() == starObject2.getHipNumber() || satelliteDisplayData.getMinuteOfPass() == starObject2.getHdNumber() || satelliteDisplayData.getSecondOfPass() == starObject2.getHrNumber())) {
                if (satelliteDisplayData.getAzimuth() != -99.999f) {
                    arraySet.add(satelliteDisplayData.getAzimuth());
                }
                if (satelliteDisplayData.getElevation() != -99.999f) {
                    arraySet.add(satelliteDisplayData.getElevation());
                }
                physical = true;
            }
        }
        ((BinaryData) this.result).physicalCount = arraySet.size();
        // Cleared so the second pass counts every entry afresh rather than adding to the matched
        // values.
        arraySet.clear();
        // Second pass over all entries gives distinctCount. It is a superset of the first pass, so
        // distinctCount is never below physicalCount.
        Iterator<SatelliteDisplayData> connectionHelper2 = ((BinaryData) this.result).components.iterator();
        while (connectionHelper2.hasNext()) {
            SatelliteDisplayData next = connectionHelper2.next();
            if (next.getAzimuth() != -99.999f) {
                arraySet.add(next.getAzimuth());
            }
            if (next.getElevation() != -99.999f) {
                arraySet.add(next.getElevation());
            }
        }
        ((BinaryData) this.result).distinctCount = arraySet.size();
        ((BinaryData) this.result).componentCount = ((BinaryData) this.result).components.size();
        // With no entries, description and the first* fields are left as they were.
        if (((BinaryData) this.result).componentCount > 0) {
            String str;
            // Exactly two distinct values gives a one-star sentence, physical or not. With zero or
            // one distinct value no description is written.
            if (((BinaryData) this.result).distinctCount == 2) {
                BinaryData binaryData = (BinaryData) this.result;
                if (physical) {
                    str = this.context.getString(R.string.BinaryDescriptionPhysical, new Object[]{starObject2.getDisplayName(this.context)});
                } else {
                    str = this.context.getString(R.string.BinaryDescriptionNotPhysical, new Object[]{starObject2.getDisplayName(this.context)});
                }
                // Html.fromHtml turns the formatted resource string into plain text with its
                // markup removed.
                binaryData.description = Html.fromHtml(str).toString();
            } else if (((BinaryData) this.result).distinctCount > 2) {
                if (physical) {
                    BinaryData binaryData2 = (BinaryData) this.result;
                    // The difference is the number of distinct values outside the matched entries.
                    // For example, distinct 4 and physical 2 passes 2 as the third format argument
                    // and picks the mixed wording; a difference of 0 picks the physical-only
                    // string.
                    if (((BinaryData) this.result).distinctCount - ((BinaryData) this.result).physicalCount > 0) {
                        str = this.context.getString(R.string.BinaryDescriptionMultiplePhysical, new Object[]{starObject2.getDisplayName(this.context), Integer.valueOf(((BinaryData) this.result).physicalCount), Integer.valueOf(((BinaryData) this.result).distinctCount - ((BinaryData) this.result).physicalCount)});
                    } else {
                        str = this.context.getString(R.string.BinaryDescriptionMultipleOnlyPhysical, new Object[]{starObject2.getDisplayName(this.context), Integer.valueOf(((BinaryData) this.result).physicalCount)});
                    }
                    binaryData2.description = Html.fromHtml(str).toString();
                } else {
                    ((BinaryData) this.result).description = Html.fromHtml(this.context.getString(R.string.BinaryDescriptionMultipleNotPhysical, new Object[]{starObject2.getDisplayName(this.context), Integer.valueOf(((BinaryData) this.result).distinctCount)})).toString();
                }
            }
            ((BinaryData) this.result).firstName = ((BinaryData) this.result).components.get(0).getEpoch();
            ((BinaryData) this.result).firstAngle = ((BinaryData) this.result).components.get(0).getAltitude() / 3600.0f;
            ((BinaryData) this.result).firstValue = ((BinaryData) this.result).components.get(0).getBrightness();
        }
    }

    @Override
    public void updateTime(DatePosition datePosition) {
        // Only the first call loads. The date is copied into currentTime before load, and later
        // dates leave the result unchanged.
        if (this.result == null) {
            this.currentTime = datePosition.copy();
            load();
        }
    }
}
