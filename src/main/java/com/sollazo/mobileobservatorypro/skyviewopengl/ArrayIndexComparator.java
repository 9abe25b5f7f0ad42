/*
 * Orders array indices by the float values they point to. Sorting indices() with this comparator
 * gives a permutation from smallest to largest value without reordering the array itself.
 */
package com.sollazo.mobileobservatorypro.skyviewopengl;

import java.util.Comparator;

public final class ArrayIndexComparator implements Comparator<Integer> {

    private final float[] array;

    public ArrayIndexComparator(float[] array) {
        this.array = array;
    }

    @Override
    public int compare(Integer index1, Integer index2) {
        // Float.compare puts NaN after every other value and -0.0 before 0.0.
        return Float.compare(array[index1], array[index2]);
    }

    /**
     * Returns 0 through length-1, boxed, ready for Arrays.sort with this comparator.
     */
    public final Integer[] indices() {
        Integer[] indices = new Integer[array.length];
        int i = 0;

        for(int length = indices.length; i < length; ++i) {
            indices[i] = i;
        }

        return indices;
    }
}
