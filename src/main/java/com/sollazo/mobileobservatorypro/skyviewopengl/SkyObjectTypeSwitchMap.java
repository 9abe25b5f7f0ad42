/*
 * Holds five lookup tables indexed by ObjectFactory.ObjectType ordinal, all filled once in the
 * static initializer when the class is first used. Four of them mark only Constellation, with case
 * 1. The table declared fourth gives each of nine types its own case from 1 to 9, in the order
 * Comet, SolarSystem, MinorPlanet, ArtificialSatellite, Moon, Star, DeepSky, MeteorShower,
 * Constellation.
 */
package com.sollazo.mobileobservatorypro.skyviewopengl;

import com.sollazo.mobileobservatorypro.astronomy.ObjectFactory;

/**
 * Each array maps a ObjectFactory.ObjectType ordinal to a small case number; an ordinal left at 0
 * means no case matches, so a switch on it falls to its default.
 */
public final class SkyObjectTypeSwitchMap {
    /**
     * Every table is sized to the number of ObjectType constants, so any ordinal is a valid index
     * and a constant with no entry reads 0.
     */
    public static final int[] $SwitchMap$com$zima$mobileobservatorypro$astronomy$CelestialObject$Type = new int[ObjectFactory.ObjectType.values().length];
    public static final int[] $SwitchMap$com$zima$mobileobservatorypro$astronomy$CelestialObject$Type$;
    public static final int[] $SwitchMap$com$zima$mobileobservatorypro$astronomy$CelestialObject$Type$$;
    /**
     * The only table with more than one case; its values are distinct, so a switch can tell all
     * nine types apart, e.g. DeepSky reads 7 and Star reads 6.
     */
    public static final int[] $SwitchMap$com$zima$mobileobservatorypro$astronomy$CelestialObject$Type$$$;
    public static final int[] $SwitchMap$com$zima$mobileobservatorypro$astronomy$CelestialObject$Type$$$$;

    static {
        // Read once and reused for the Constellation entry of every table.
        ObjectFactory.ObjectType constellation = ObjectFactory.ObjectType.Constellation;
        $SwitchMap$com$zima$mobileobservatorypro$astronomy$CelestialObject$Type[constellation.ordinal()] = 1;
        // The later tables are allocated inside this block rather than at their declarations, so
        // each allocation must stay above that table's first write or the write throws a
        // NullPointerException.
        $SwitchMap$com$zima$mobileobservatorypro$astronomy$CelestialObject$Type$ = new int[ObjectFactory.ObjectType.values().length];
        $SwitchMap$com$zima$mobileobservatorypro$astronomy$CelestialObject$Type$[constellation.ordinal()] = 1;
        $SwitchMap$com$zima$mobileobservatorypro$astronomy$CelestialObject$Type$$ = new int[ObjectFactory.ObjectType.values().length];
        $SwitchMap$com$zima$mobileobservatorypro$astronomy$CelestialObject$Type$$[constellation.ordinal()] = 1;
        $SwitchMap$com$zima$mobileobservatorypro$astronomy$CelestialObject$Type$$$ = new int[ObjectFactory.ObjectType.values().length];
        $SwitchMap$com$zima$mobileobservatorypro$astronomy$CelestialObject$Type$$$[ObjectFactory.ObjectType.Comet.ordinal()] = 1;
        $SwitchMap$com$zima$mobileobservatorypro$astronomy$CelestialObject$Type$$$[ObjectFactory.ObjectType.SolarSystem.ordinal()] = 2;
        $SwitchMap$com$zima$mobileobservatorypro$astronomy$CelestialObject$Type$$$[ObjectFactory.ObjectType.MinorPlanet.ordinal()] = 3;
        $SwitchMap$com$zima$mobileobservatorypro$astronomy$CelestialObject$Type$$$[ObjectFactory.ObjectType.ArtificialSatellite.ordinal()] = 4;
        $SwitchMap$com$zima$mobileobservatorypro$astronomy$CelestialObject$Type$$$[ObjectFactory.ObjectType.Moon.ordinal()] = 5;
        $SwitchMap$com$zima$mobileobservatorypro$astronomy$CelestialObject$Type$$$[ObjectFactory.ObjectType.Star.ordinal()] = 6;
        $SwitchMap$com$zima$mobileobservatorypro$astronomy$CelestialObject$Type$$$[ObjectFactory.ObjectType.DeepSky.ordinal()] = 7;
        $SwitchMap$com$zima$mobileobservatorypro$astronomy$CelestialObject$Type$$$[ObjectFactory.ObjectType.MeteorShower.ordinal()] = 8;
        $SwitchMap$com$zima$mobileobservatorypro$astronomy$CelestialObject$Type$$$[constellation.ordinal()] = 9;
        $SwitchMap$com$zima$mobileobservatorypro$astronomy$CelestialObject$Type$$$$ = new int[ObjectFactory.ObjectType.values().length];
        $SwitchMap$com$zima$mobileobservatorypro$astronomy$CelestialObject$Type$$$$[constellation.ordinal()] = 1;
    }
}
