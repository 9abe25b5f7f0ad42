/*
 * Orders kotlin Pair elements ascending by their second component via compareValues, so smaller
 * magnitudes sort first; non-Pair elements throw ClassCastException.
 */
package com.sollazo.mobileobservatorypro.skyviewopengl;

import kotlin.Pair;
import kotlin.comparisons.ComparisonsKt;

import java.util.Comparator;

public final class MagnitudeComparator<T> implements Comparator<T> {
   @Override
   public final int compare(T t, T t1) {
      return ComparisonsKt.compareValues(((Comparable)((Pair)t).getSecond()), (Comparable)((Pair)t1).getSecond());
   }
}
