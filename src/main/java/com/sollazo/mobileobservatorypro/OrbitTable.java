/*
 * Keeps a list of orbit points that is either computed by stepping a solar system body forward in
 * time or read from a raw text resource. Both ways clear and refill the same list, and getOrbits
 * returns that live list.
 */
package com.sollazo.mobileobservatorypro;

import android.content.Context;

import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;
import com.sollazo.mobileobservatorypro.astronomy.Coordinates;
import com.sollazo.mobileobservatorypro.astronomy.Moon2;
import com.sollazo.mobileobservatorypro.astronomy.ObjectFactory;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DurationFieldType;

public class OrbitTable {
    private List<Coordinates> orbits;

    public OrbitTable() {
        orbits = new ArrayList<>();
    }

    public void computeOrbit(CelestialObject object, DatePosition datePosition) {
        // A null object returns before the list is cleared, so the previous orbit stays. Every
        // later early return leaves the list empty.
        if (object == null) return;

        orbits.clear();

        CelestialObject object2 = object.copy();
        if (object2 == null) return;
        if (!ObjectFactory.isSolarSystemBodyId(object2.getIdentifier())) return;

        DatePosition seedDatePosition = datePosition.copy();
        // Sampling starts 500 days before the requested date, on a copy so the caller's
        // DatePosition is not moved.
        seedDatePosition.addField(DurationFieldType.days(), -500);
        object2.getPosition(seedDatePosition);
        double seedPreviousLongitude = object2.getBasePosition().getLongitude();
        int passNumber = 0;
        object2.getDirectionSign(datePosition);

        float totalAngleChange = 0;

        // Step along the orbit until about one full revolution in longitude is covered
        do {
            if (!object2.getIdentifier().equals("ID10SolarSystem1")) {
                object2.onPrepare(seedDatePosition);
            } else {
                ((Moon2) object2).prepareMoon(seedDatePosition, 50.0);
            }

            Coordinates coordinates = object2.getBasePosition();
            // The longitude is reduced modulo 2π before it is stored.
            orbits.add(new Coordinates(coordinates.getLongitude() % 6.2831854820251465, coordinates.getLatitude(), coordinates.getRadius()));

            // The step length in minutes is inversely proportional to the body's speed and is held
            // between 1 and 100000. A speed of 2 gives 500 minutes, and a speed of 0.001 would
            // give 1,000,000, which is cut to 100000.
            final int stepMinutes = Math.min(100000, Math.max(1, (int) (1000 / object2.getSpeed(seedDatePosition))));
            double diff = coordinates.getLongitude() - seedPreviousLongitude;
            // Wraps the change into the range -π to π, so crossing zero is not counted as a
            // near-full turn. For example, going from 6.2 to 0.1 gives -6.1, which becomes about
            // 0.18.
            if (diff < -3.1415927410125732) diff += 6.2831854820251465;
            else if (diff > 3.1415927410125732) diff -= 6.2831854820251465;
            totalAngleChange += Math.abs(diff);
            seedPreviousLongitude = coordinates.getLongitude();

            seedDatePosition.addField(DurationFieldType.minutes(), stepMinutes);
        } while (++passNumber < 10000 && object2.getSunDistance() < 100 && totalAngleChange <= 6.2831855f);
    }

    public List<Coordinates> getOrbits() {
        return orbits;
    }

    public void loadOrbits(Context context, int resourceId) {
        try {
            InputStream inputStream = context.getResources().openRawResource(resourceId);
            DataInputStream dataInputStream = new DataInputStream(inputStream);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(dataInputStream));
            orbits.clear();

            for (String strLine = bufferedReader.readLine(); strLine != null; strLine = bufferedReader.readLine()) {
                String[] splits = strLine.split("\\s+");
                // Uses whitespace-separated columns 4, 5 and 6 (counting from zero). The first two
                // are converted from degrees to radians and the third is kept as the radius.
                orbits.add(new Coordinates(Double.parseDouble(splits[4]) * 0.017453292519943295, Double.parseDouble(splits[5]) * 0.017453292519943295, Double.parseDouble(splits[6])));
            }
            bufferedReader.close();
            dataInputStream.close();
            inputStream.close();
        } catch (Exception e) {
            // Any read or parse failure becomes an Error. Points already added stay in the list,
            // since it was cleared before reading began.
            throw new Error("Could not read PlanetOrbit file");
        }
    }
}
