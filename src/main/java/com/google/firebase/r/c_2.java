/*
 * Immutable pair of library name and version that rejects nulls at construction and compares by
 * value against any g through its b() and c() accessors.
 */
package com.google.firebase.r;

import java.util.Objects;

import javax.annotation.Nonnull;

final class c_2
extends g {
    private final String a;
    private final String b;

    c_2(String libraryName, String version) {
        this.a = Objects.requireNonNull(libraryName, "Null libraryName");
        this.b = Objects.requireNonNull(version, "Null version");
    }

    @Override
    @Nonnull
    public String b() {
        return this.a;
    }

    @Override
    @Nonnull
    public String c() {
        return this.b;
    }

    public boolean equals(Object object) {
        boolean result = true;
        if (object == this) {
            return true;
        }
        if (object instanceof g) {
            g other = (g)object;
            // Equality is by content, so an instance equals any other g with the same name and
            // version, not only another c_2.
            if (!(this.a.equals(other.b()) && this.b.equals(other.c()))) {
                result = false;
            }
            return result;
        }
        return false;
    }

    public int hashCode() {
        int hash = this.a.hashCode();
        // Multiplication binds tighter than XOR, so the result is ((hash(a) ^ 1000003) * 1000003)
        // ^ hash(b), with int overflow wrapping.
        return (hash ^ 1000003) * 1000003 ^ this.b.hashCode();
    }

    public String toString() {
        return "LibraryVersion{libraryName=" + this.a + ", version=" + this.b + "}";
    }
}
