/*
 * Sorts numeric keys in place and keeps a companion list or array aligned by repeating every key
 * swap on the companion at the same positions. All four methods use the same cocktail-shaker
 * scheme: a backward pass carries the smallest remaining key to the front, a forward pass carries
 * the largest to the back, and the positions of the last swaps shrink the unsorted window. The
 * companion must be at least as long as the keys. Only strictly greater neighbours are swapped, so
 * equal keys keep their relative order.
 */
package com.sollazo.mobileobservatorypro.astronomy;

import java.util.Collections;
import java.util.List;

// Cocktail sorts that apply every swap of the key list to the companion list as well
public class ParallelSorter {
    /**
     * lo and hi bound the window that is still unsorted; last records where the latest swap
     * happened. With zero or one element, hi starts below lo and the loop ends after one empty
     * pass.
     */
    public static <T> void sortPairs(List<Double> listD, List<T> listT) {
        int hi, last, lo;
        lo = 1;
        last = hi = listD.size() - 1;
        do {
            for (int j = hi; j >= lo; --j) {
                if (listD.get(j - 1).doubleValue() > listD.get(j).doubleValue()) {
                    Collections.swap(listD, j - 1, j);
                    Collections.swap(listT, j - 1, j);
                    last = j;
                }
            }
            // Everything before the last backward-pass swap is already in final order, so the
            // forward pass starts just after it; with no swaps at all, lo passes hi and the loop
            // stops.
            lo = last + 1;
            for (int k = lo; k <= hi; ++k) {
                if (listD.get(k - 1).doubleValue() > listD.get(k).doubleValue()) {
                    Collections.swap(listD, k - 1, k);
                    Collections.swap(listT, k - 1, k);
                    last = k;
                }
            }
        } while (lo <= (hi = last - 1));
    }

    public static <T> void sortPairsDirectional(List<Double> listD, List<T> listT, int dir) {
        int j, hi, last, lo;
        lo = 1;
        last = hi = listD.size() - 1;
        // dir 2 sorts descending by comparing negated keys; any other value sorts ascending. For
        // keys 3, 1, 2 with dir 2 the result is 3, 2, 1, and the companions move in step.
        int a = dir == 2 ? -1 : 1;
        do {
            for (j = hi; j >= lo; --j) {
                // Keys are unboxed here, so a null key throws NullPointerException.
                if ((double)a * listD.get(j - 1) > (double)a * listD.get(j)) {
                    Collections.swap(listD, j - 1, j);
                    Collections.swap(listT, j - 1, j);
                    last = j;
                }
            }
            lo = last + 1;
            j = lo;
            while (j <= hi) {
                if ((double)a * listD.get(j - 1) > (double)a * listD.get(j)) {
                    Collections.swap(listD, j - 1, j);
                    Collections.swap(listT, j - 1, j);
                    last = j;
                }
                ++j;
            }
        } while (lo <= (hi = last - 1));
    }

    public static <T> void sortFloatPairsDirectional(List<Float> listF, List<T> listT, int dir) {
        int j, hi, last, lo;
        lo = 1;
        last = hi = listF.size() - 1;
        // Same scheme on Float keys, with the direction multiplier applied in float arithmetic.
        int a = dir == 2 ? -1 : 1;
        do {
            for (j = hi; j >= lo; --j) {
                if ((float)a * listF.get(j - 1) > (float)a * listF.get(j)) {
                    Collections.swap(listF, j - 1, j);
                    Collections.swap(listT, j - 1, j);
                    last = j;
                }
            }
            lo = last + 1;
            j = lo;
            while (j <= hi) {
                if ((float)a * listF.get(j - 1) > (float)a * listF.get(j)) {
                    Collections.swap(listF, j - 1, j);
                    Collections.swap(listT, j - 1, j);
                    last = j;
                }
                ++j;
            }
        } while (lo <= (hi = last - 1));
    }

    /**
     * Array variant that swaps through a temporary; listT must be at least listF.length long or
     * the indexing throws.
     */
    public static void sortFloatArraysDirectional(float[] listF, float[] listT, int dir) {
        int j, hi, last, lo;
        lo = 1;
        last = hi = listF.length - 1;
        int a = dir == 2 ? -1 : 1;
        do {
            float tmp;
            for (j = hi; j >= lo; --j) {
                if ((float)a * listF[j - 1] > (float)a * listF[j]) {
                    tmp = listF[j];
                    listF[j] = listF[j - 1];
                    listF[j - 1] = tmp;
                    tmp = listT[j];
                    listT[j] = listT[j - 1];
                    listT[j - 1] = tmp;
                    last = j;
                }
            }
            lo = last + 1;
            j = lo;
            while (j <= hi) {
                if ((float)a * listF[j - 1] > (float)a * listF[j]) {
                    tmp = listF[j];
                    listF[j] = listF[j - 1];
                    listF[j - 1] = tmp;
                    tmp = listT[j];
                    listT[j] = listT[j - 1];
                    listT[j - 1] = tmp;
                    last = j;
                }
                ++j;
            }
        } while (lo <= (hi = last - 1));
    }
}
