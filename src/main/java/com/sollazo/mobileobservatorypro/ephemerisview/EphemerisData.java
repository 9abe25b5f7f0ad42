package com.sollazo.mobileobservatorypro.ephemerisview;

/**
 * The base class for data provided for an ephemeris page.
 */
public class EphemerisData {
}
