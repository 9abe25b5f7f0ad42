/*
 * Reports which heartbeat kinds are due for an SDK name. a() asks the storage from b for a
 * per-name answer and a global answer at one timestamp, then maps the pair to an f_2.a_2 value.
 * b() supplies a factory that builds the instance from a Context and a set of e_2.
 */
package com.google.firebase.o;

import android.content.Context;

import com.google.firebase.components.n;
import com.google.firebase.components.u;
import com.google.firebase.components.z;
import com.google.firebase.p.b_2;

import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class d_2 implements f_2 {
    private static final ThreadFactory a = runnable -> new Thread(runnable, "heartbeat-information-executor");
    private b_2<g> b;
    private final Set<e_2> c;
    private final Executor d;

    private d_2(Context context, Set<e_2> set) {
        // Core size 0, maximum 1 and an unbounded queue keep at most one worker thread, which ends
        // after 30 idle seconds.
        this(new z(() -> g.a(context)), set, new ThreadPoolExecutor(0, 1, 30L, TimeUnit.SECONDS, new LinkedBlockingQueue(), a));
    }

    d_2(b_2<g> storageProvider, Set<e_2> subscribers, Executor executor) {
        this.b = storageProvider;
        this.c = subscribers;
        this.d = executor;
    }

    public static n<f_2> b() {
        return n.a(f_2.class).b(u.j(Context.class)).b(u.k(e_2.class)).f(container -> new d_2(container.a(Context.class), container.c(e_2.class))).d();
    }

    @Override
    public f_2.a_2 a(String sdkName) {
        long now = System.currentTimeMillis();
        boolean sdkHeartBeat = this.b.get().d(sdkName, now);
        boolean globalHeartBeat = this.b.get().c(now);
        // Both true gives COMBINED (3), only global gives GLOBAL (2), only sdk gives SDK (1), and
        // neither gives NONE (0).
        if (sdkHeartBeat && globalHeartBeat) {
            return f_2.a_2.COMBINED;
        }
        if (globalHeartBeat) {
            return f_2.a_2.GLOBAL;
        }
        if (sdkHeartBeat) {
            return f_2.a_2.SDK;
        }
        return f_2.a_2.NONE;
    }
}
