package me.isaac.dropcrate;

import java.util.NavigableMap;
import java.util.Random;
import java.util.TreeMap;

/**
 * Items drawn at random by weight: each added item comes with the chance weight / sum of weights,
 * so an item of weight 0 is never drawn.
 */
public class RandomCollection<E> {
	private final NavigableMap<Double, E> map = new TreeMap<Double, E>();
	private final Random random = new Random();
	private double total = 0;

	public void add(double weight, E item) {
		if (weight <= 0) {
			return;
		}
		total += weight;
		map.put(total, item);
	}

	public E next() {
		double value = random.nextDouble() * total;
		return map.higherEntry(value).getValue();
	}

	public void clear() {
		map.clear();
		total = 0;
	}
}
