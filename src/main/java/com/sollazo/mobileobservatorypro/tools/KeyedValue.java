/*
 * Sorts values by a parallel list of keys: each key/value pair is wrapped, the wrappers are sorted
 * by the key's natural order, and the values are written back into target in that order.
 */
package com.sollazo.mobileobservatorypro.tools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class KeyedValue<K extends Comparable<K>, V> implements Comparable<KeyedValue<K, ?>> {
	private final K key;
	private final V value;

	private KeyedValue(K key, V value) {
		this.key = key;
		this.value = value;
	}

	public static <K extends Comparable<K>, V> void sortValuesByKeys(List<K> keys, List<V> values,
			List<V> target) {
		List<KeyedValue<K, V>> pairs = new ArrayList<>(values.size());
		for (int i = 0; i < values.size(); i++)
			pairs.add(new KeyedValue<K, V>(keys.get(i), values.get(i)));
		// Collections.sort is stable, so values with equal keys keep their input order.
		Collections.sort(pairs);
		// Uses set, not add, so target must already hold at least values.size() elements, and keys
		// needs at least as many entries as values.
		for (int i = 0; i < pairs.size(); i++)
			target.set(i, pairs.get(i).value);
	}

	public int compareTo(KeyedValue<K, ?> other) {
		return key.compareTo(other.key);
	}
}
