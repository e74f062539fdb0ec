/*
 * Groups items into lists stored under integer keys, and picks one list using the cursor inherited
 * from SubtitleSystem. addItem appends to the list under a key, creating that list on first use.
 * getList(), getFirst(), isFirst() and isLast() all read the inherited getIndex(), so moving the
 * cursor with next() or previous() changes which list they see.
 */
package org.welletra.net.utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class ItemsCollection<T> extends SubtitleSystem implements Serializable {

	private static final long serialVersionUID = -1701504168258856376L;

	private HashMap<Integer, ArrayList<T>> list = null;

	public ItemsCollection() {
		list = new HashMap<Integer, ArrayList<T>>();
	}

	public void addItem(int index, T item) {
		ArrayList<T> items = null;
		try {
			items = list.get(index);
		} catch (Exception e) {

		}
		if (items == null)
			items = new ArrayList<T>();
		items.add(item);
		list.put(index, items);
	}

	public void clear() {
		list.clear();
	}

	public ArrayList<T> getList() {
		return list.get(super.getIndex());
	}

	public ArrayList<T> getList(int index) {
		return list.containsKey(index) ? list.get(index) : null;
	}

	public T getFirst() {
		// Throws NullPointerException if no list is stored under the current index, and
		// IndexOutOfBoundsException if that list is empty.
		return list.get(super.getIndex()).get(0);
	}

	public boolean isFirst() {
		return super.getIndex() == 0;
	}

	public boolean isLast() {
		// Compares against the number of keys, so it matches the highest key only when the keys
		// run 0 to n-1 without gaps.
		return super.getIndex() == list.size() - 1;
	}

	public void setArrayList(ArrayList<T> array) {
		// Replaces whatever list is already stored under key 0.
		list.put(0, array);
	}
}
