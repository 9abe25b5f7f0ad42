/*
 * Shortens label text so it fits a fixed number of characters.
 */
package com.sollazo.mobileobservatorypro.tools;

/**
 * String helpers for labels.
 */
public final class StringUtils {

    private StringUtils() {
    }

    /**
     * Cuts text to at most maxLength characters, ending with "…" when it was cut. Null and short
     * texts are returned unchanged.
     */
    public static String truncate(String text, int maxLength) {
        if (text == null || text.length() <= maxLength) {
            return text;
        }
        // Keeps maxLength - 1 characters plus the ellipsis: ("Andromeda", 5) gives "Andr…", five
        // characters.
        return text.substring(0, Math.max(0, maxLength - 1)) + "…";
    }
}
