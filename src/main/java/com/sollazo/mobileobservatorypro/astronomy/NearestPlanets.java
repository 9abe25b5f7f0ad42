/*
 * Ranks the entries of a ConstellationList by angular distance from a given position and keeps the
 * labels of the ten nearest. The constructor copies each entry's RA, dec and localized name once.
 * update recomputes every distance, sorts the shared list in place and refreshes the ten names.
 * Before the first update, getNearest returns an empty string.
 */
package com.sollazo.mobileobservatorypro.astronomy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class NearestPlanets
{
    private final ArrayList<Entry> entries = new ArrayList<>();
    private final ArrayList<String> names = new ArrayList<>();

    public NearestPlanets(ConstellationList l)
    {
        int count = l.getCount();
        for (int i = 0; i < count; i++)
        {
            String name = l.getLocalizedName(i, 1);

            float rightAscension = l.getRa(i);
            float declination = l.getDec(i);
            entries.add(new Entry(rightAscension, declination, name));
        }
        // Ten placeholder names, so that names.set in update has slots to write into.
        for (int i = 0; i < 10; i++)
        {
            names.add("");
        }
    }

    public String getNearest()
    {
        return names.get(0);
    }

    /**
     * Needs at least ten entries, because entries.get(i) runs up to index 9. Collections.sort is
     * stable, so entries at equal distance keep their previous relative order.
     */
    public void update(Coordinates location)
    {
        for (Entry e : entries)
        {
            e.computeDistance(location.getRightAscension(), location.getDeclination());
        }
        Collections.sort(entries, new DistanceComparator());
        for (int i = 0; i < 10; i++)
        {
            names.set(i, this.entries.get(i).label);
        }
    }

    private class DistanceComparator implements Comparator<Entry>
    {
        final int ascending = 1;
        final int descending = -1;

        DistanceComparator()
        {
            this.scratchX = scratchX;
            this.scratchY = scratchY;
        }

        private float scratchX;
        private float scratchY;

        /**
         * Orders entries by ascending distance using Double.compare.
         */
        @Override
        public int compare(Entry o1, Entry o2)
        {
            double distance1 = o1.distance;
            double distance2 = o2.distance;

            return Double.compare(distance1, distance2);
        }
    }

    private class Entry
    {
        final float declination;

        double distance;
        final float rightAscension;
        final String label;

        Entry(float rightAscension, float declination, String label)
        {
            this.rightAscension = rightAscension;
            this.declination = declination;
            this.label = label;
            distance = 0;
        }

        void computeDistance(double cameraRa, double cameraDec)
        {
            // Distance from this entry to the given camera RA/dec, stored for the next sort.
            distance = CoordinateMath.sphericalAngularDistance(rightAscension, declination, cameraRa, cameraDec);
        }
    }
}
