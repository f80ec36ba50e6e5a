/*
 * Small list helpers that map each item through a one-method interface, either into an int array
 * or into a new list.
 */
package com.telmezo.data.util;

import java.util.ArrayList;
import java.util.List;

public class FunctionalUtil {
	public interface IntMapper<T> {
		Integer getValue(T source);
	}

	public interface ObjectMapper<S, T> {
		T getValue(S source);
	}

	/**
	 * The mapper returns an Integer, so a null value fails with NullPointerException when it is
	 * unboxed.
	 */
	public static <T> int[] mapToArray(List<T> items, IntMapper<T> mapper) {
		int[] values = new int[items.size()];
		for(int i = 0; i < values.length; i++) {
			values[i] = mapper.getValue(items.get(i));
		}
		return values;
	}

	/**
	 * Maps each item; null values are left out
	 */
	public static <S, T> List<T> map(List<S> items, ObjectMapper<S, T> mapper) {
		List<T> values = new ArrayList<>();
		for(S item : items) {
			T value = mapper.getValue(item);
			if(value != null) {
				values.add(value);
			}
		}
		return values;
	}
}
