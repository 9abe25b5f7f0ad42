/*
 * a() passes a fixed version to g.a. b() defers g.a into a lambda that derives the version by
 * applying extractor to the container's Context.
 */
package com.google.firebase.r;

import android.content.Context;

import com.google.firebase.components.n;
import com.google.firebase.components.u;

public class h {
    public static n<?> a(String libraryName, String version) {
        return n.g(g.a(libraryName, version), g.class);
    }

    public static n<?> b(String libraryName, a_2<Context> extractor) {
        return n.h(g.class).b(u.j(Context.class)).f(container -> g.a(libraryName, extractor.a(container.a(Context.class)))).d();
    }

    public static interface a_2<T> {
        public String a(T value);
    }
}
