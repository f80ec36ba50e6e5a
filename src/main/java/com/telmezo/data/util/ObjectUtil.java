package com.telmezo.data.util;

import java.util.HashMap;

public class ObjectUtil {
	/**
	 * Maps keys to their values as strings, given as key, value...; a null value is left out
	 */
	public static HashMap<String, String> mapStrings(Object... keysAndValues) {
		HashMap<String, String> map = new HashMap<>();
		for(int i = 0; i < keysAndValues.length; i += 2) {
			if(keysAndValues[i + 1] != null) {
				map.put(String.valueOf(keysAndValues[i]), String.valueOf(keysAndValues[i + 1]));
			}
		}
		return map;
	}
}
