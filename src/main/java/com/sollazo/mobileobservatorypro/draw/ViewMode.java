/*
 * Enumerates six named view modes, from Map to a catch-all Other.
 */
package com.sollazo.mobileobservatorypro.draw;

public enum ViewMode {
    Map, Events, ObjectList, Object, Earth, Other
}
