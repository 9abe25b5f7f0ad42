package com.sollazo.mobileobservatorypro.skyviewopengl;

import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;

/**
 * Each array maps a CelestialObject.Type ordinal to a small case number; an ordinal left at 0
 * means no case matches, so a switch on it falls to its default.
 */
public final class SkyObjectTypeSwitchMap {
    /**
     * Sized from Type.values() at class load, so adding enum constants keeps every index in range.
     */
    public static final int[] $SwitchMap$com$zima$mobileobservatorypro$astronomy$CelestialObject$Type = new int[CelestialObject.Type.values().length];
    public static final int[] $SwitchMap$com$zima$mobileobservatorypro$astronomy$CelestialObject$Type$;
    public static final int[] $SwitchMap$com$zima$mobileobservatorypro$astronomy$CelestialObject$Type$$;
    public static final int[] $SwitchMap$com$zima$mobileobservatorypro$astronomy$CelestialObject$Type$$$;
    public static final int[] $SwitchMap$com$zima$mobileobservatorypro$astronomy$CelestialObject$Type$$$$;

    static {
        CelestialObject.Type constellation = CelestialObject.Type.Constellation;
        $SwitchMap$com$zima$mobileobservatorypro$astronomy$CelestialObject$Type[constellation.ordinal()] = 1;
        $SwitchMap$com$zima$mobileobservatorypro$astronomy$CelestialObject$Type$ = new int[CelestialObject.Type.values().length];
        $SwitchMap$com$zima$mobileobservatorypro$astronomy$CelestialObject$Type$[constellation.ordinal()] = 1;
        $SwitchMap$com$zima$mobileobservatorypro$astronomy$CelestialObject$Type$$ = new int[CelestialObject.Type.values().length];
        $SwitchMap$com$zima$mobileobservatorypro$astronomy$CelestialObject$Type$$[constellation.ordinal()] = 1;
        $SwitchMap$com$zima$mobileobservatorypro$astronomy$CelestialObject$Type$$$ = new int[CelestialObject.Type.values().length];
        // This table alone covers nine types, numbered 1 to 9; any type not listed here keeps 0.
        $SwitchMap$com$zima$mobileobservatorypro$astronomy$CelestialObject$Type$$$[CelestialObject.Type.Comet.ordinal()] = 1;
        $SwitchMap$com$zima$mobileobservatorypro$astronomy$CelestialObject$Type$$$[CelestialObject.Type.SolarSystem.ordinal()] = 2;
        $SwitchMap$com$zima$mobileobservatorypro$astronomy$CelestialObject$Type$$$[CelestialObject.Type.MinorPlanet.ordinal()] = 3;
        $SwitchMap$com$zima$mobileobservatorypro$astronomy$CelestialObject$Type$$$[CelestialObject.Type.ArtificialSatellite.ordinal()] = 4;
        $SwitchMap$com$zima$mobileobservatorypro$astronomy$CelestialObject$Type$$$[CelestialObject.Type.Moon.ordinal()] = 5;
        $SwitchMap$com$zima$mobileobservatorypro$astronomy$CelestialObject$Type$$$[CelestialObject.Type.Star.ordinal()] = 6;
        $SwitchMap$com$zima$mobileobservatorypro$astronomy$CelestialObject$Type$$$[CelestialObject.Type.DeepSky.ordinal()] = 7;
        $SwitchMap$com$zima$mobileobservatorypro$astronomy$CelestialObject$Type$$$[CelestialObject.Type.MeteorShower.ordinal()] = 8;
        // Constellation is case 9 in this table but case 1 in every other table, so case numbers
        // are only meaningful within one array.
        $SwitchMap$com$zima$mobileobservatorypro$astronomy$CelestialObject$Type$$$[constellation.ordinal()] = 9;
        $SwitchMap$com$zima$mobileobservatorypro$astronomy$CelestialObject$Type$$$$ = new int[CelestialObject.Type.values().length];
        $SwitchMap$com$zima$mobileobservatorypro$astronomy$CelestialObject$Type$$$$[constellation.ordinal()] = 1;
    }
}
