/*
 * Holds one process-wide registry, created lazily by double-checked locking on a volatile field.
 * b() exposes its set as a read-only view taken under the set's lock.
 */
package com.google.firebase.r;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class e_2 {
    private static volatile e_2 a;
    private final Set<g> b = new HashSet<g>();

    e_2() {
    }

    public static e_2 a() {
        e_2 registry = a;
        if (registry == null) {
            synchronized (e_2.class) {
                // Re-reads the field under the lock so two threads racing past the first null
                // check create only one instance.
                registry = a;
                if (registry == null) {
                    a = registry = new e_2();
                }
                return registry;
            }
        }
        return registry;
    }

    Set<g> b() {
        Set<g> set = this.b;
        synchronized (set) {
            return Collections.unmodifiableSet(this.b);
        }
    }
}
