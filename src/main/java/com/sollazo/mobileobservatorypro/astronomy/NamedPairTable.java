package com.sollazo.mobileobservatorypro.astronomy;

import java.util.HashMap;

public class NamedPairTable extends StarBuffer {

    private final HashMap<String, Integer[]> values = new HashMap<>();

    /**
     * Dodaj parę wartości
     *
     * @param name  nazwa,
     * @param min   pierwsza wartość,
     * @param sec   druga wartość.
     */
    public void setPair(String name, int min, int sec) {
        // Keys are stored as given, but both getters look them up upper-cased, so a name must be
        // stored upper-case to be found again.
        values.put(name, new Integer[]{min, sec});
    }

    /**
     * Odzyskaj pierwszą wartość pary
     *
     * @param name  nazwa (szukana wielkimi literami).
     * @return pierwsza wartość lub -1
     */
    public int getFirstValue(final String name) {
        // The first value is looked up upper-cased; -1 is the result when no pair is stored under
        // that name or the stored first element is null.
        if (values.get(name.toUpperCase()) != null && values.get(name.toUpperCase())[0] != null) {
            // Jeśli znaleziono
            return values.get(name.toUpperCase())[0];
        } else {
            // zwróć -1
            return -1;
        }
    }

    /**
     * Odzyskaj drugą wartość pary
     *
     * @param name  nazwa (szukana wielkimi literami).
     * @return druga wartość
     */
    public int getSecondValue(final String name) {
        // Same upper-case lookup as getFirstValue, with no -1 fallback.
        return values.get(name.toUpperCase())[1];
    }
}
