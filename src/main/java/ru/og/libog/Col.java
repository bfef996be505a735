package ru.og.libog;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Collections utility class
 * 
 */
public abstract class Col {
	/**
	 * Create copy of map in safe synchronized manner
	 * @param map - map to copy
	 */
	public static <T, V> Map<T, V> copy(final Map<T, V> map) {
		// LinkedHashMap keeps the iteration order of the source map, so callers see entries in the
		// same order.
		final Map<T, V> result = new LinkedHashMap<T, V>();
		// Locks on the map itself, so this only excludes writers that also synchronize on the same
		// map object.
		synchronized (map) {
			result.putAll(map);
		}
		return result;
	}

	/**
	 * Get object from collection by its order
	 * @param list - list to get from
	 * @param order - object order
	 * @return - object
	 */
	public static <T> T getByNum(final Collection<T> list, final int order) {
		T result = null;
		int i = -1;
		final Iterator<T> iter = list.iterator();
		// Index is zero-based; iterating advances order+1 times, so an order past the end throws
		// NoSuchElementException and a negative order never stops looping.
		while (i != order) {
			result = iter.next();
			++i;
		}
		return result;
	}

	/**
	 * Get last object in collection
	 * @param list - list to get from
	 * @return - object
	 */
	public static <T> T getLast(final Collection<T> list) {
		// Returns null for an empty collection, which cannot be told apart from a null last
		// element.
		T result = null;
		final Iterator<T> iter = list.iterator();
		while (iter.hasNext()) {
			result = iter.next();
		}
		return result;
	}

	public static <T> T[] insertFirst(final T value, final T[] values) {
		final T[] result = Arrays.copyOf(values, values.length + 1);
		// Shifts from the end toward the start so no element is overwritten before it is moved.
		for (int i = values.length; i > 0; --i) {
			result[i] = result[i - 1];
		}
		result[0] = value;
		return result;
	}
}
