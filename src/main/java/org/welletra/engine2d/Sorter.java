package org.welletra.engine2d;

import java.util.Comparator;

/**
 * Allows us to try different sort algorithms that fit the same interface.
 *
 */
public abstract class Sorter<Type> {
	/**
	 * numItems counts the leading entries of list that take part.
	 */
	public abstract void sort(Type[] list, int numItems, Comparator<Type> aComparator);
}
