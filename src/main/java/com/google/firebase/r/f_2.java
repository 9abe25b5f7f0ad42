/*
 * Returns the text of a_2.j, or null when that class cannot be loaded at run time.
 */
package com.google.firebase.r;

import e.a_2;

public final class f_2 {
    public static String a() {
        try {
            String version = a_2.j.toString();
            return version;
        }
        catch (NoClassDefFoundError noClassDefFoundError) {
            return null;
        }
    }
}
