/*
 * Produces a space-separated list of name/version tokens. The injected set is joined once at
 * construction, and a() appends the shared registry's entries on each call.
 */
package com.google.firebase.r;

import com.google.firebase.components.n;
import com.google.firebase.components.u;

import java.util.Iterator;
import java.util.Set;

public class d_2
implements i {
    private final String a;
    private final e_2 b;

    d_2(Set<g> set, e_2 registry) {
        this.a = d_2.d(set);
        this.b = registry;
    }

    public static n<i> b() {
        return n.a(i.class).b(u.k(g.class)).f(container -> new d_2(container.c(g.class), e_2.a())).d();
    }

    /**
     * Example: entries (x, 1) and (y, 2) give "x/1 y/2" in the set's iteration order, and an empty
     * set gives an empty string.
     */
    private static String d(Set<g> set) {
        StringBuilder stringBuilder = new StringBuilder();
        Iterator<g> iterator = set.iterator();
        while (iterator.hasNext()) {
            g libraryVersion = iterator.next();
            stringBuilder.append(libraryVersion.b()).append('/').append(libraryVersion.c());
            // Skips the separator after the last entry so the string has no trailing space.
            if (!iterator.hasNext()) continue;
            stringBuilder.append(' ');
        }
        return stringBuilder.toString();
    }

    @Override
    public String a() {
        if (this.b.b().isEmpty()) {
            return this.a;
        }
        return this.a + ' ' + d_2.d(this.b.b());
    }
}
