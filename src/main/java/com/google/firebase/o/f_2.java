/*
 * Declares a lookup by SDK name that returns a_2, whose four constants carry the int codes 0 to 3
 * that b() returns.
 */
package com.google.firebase.o;

public interface f_2 {
    public a_2 a(String sdkName);

    public static enum a_2 {
        NONE(0),
        SDK(1),
        GLOBAL(2),
        COMBINED(3);

        private final int o;

        private a_2(int code) {
            this.o = code;
        }

        public int b() {
            return this.o;
        }
    }
}
